/*
 * A settings screen that hooks each row to an action. Terms, help and privacy rows open
 * WebActivity with a "url" and "title" bundle, and other rows open the permission check, password
 * reset or transmitter screens. Logout and account deletion end the same way: the user session is
 * cleared, all activities tracked by ActivityManager are popped, login starts in a new task and
 * this screen finishes. Deletion has two steps: the click sends the hashed password through
 * vm.deleteUser, and the observer set up in onCreate acts when the view model's deleteUser value
 * emits.
 */
package com.zenlator.cgms.activity.settings

import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.LoginActivity
import com.zenlator.cgms.activity.ResetPasswordActivity2
import com.zenlator.cgms.activity.WebActivity
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.dialog.CgmConfirmDialog
import com.zenlator.cgms.dialog.ConfirmDialog
import com.zenlator.cgms.manager.ActivityManager
import com.zenlator.cgms.manager.AppUpdateManager
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.manager.UserManager
import com.zenlator.cgms.util.MD5Utils
import com.zenlator.cgms.util.permission.PermissionListener
import com.zenlator.cgms.viewmodel.SettingsViewModel
import com.zenlator.settingsitem.SettingItemWidget
import com.tencent.mars.xlog.Log

class OtherSettingsActivity : BaseActivity<SettingsViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_other)

        val actionBarWidget = findViewById<ActionBarWidget>(R.id.action_bar)
        // The action bar's left icon only closes this screen and goes back to whatever is under
        // it.
        actionBarWidget.leftIcon.setOnClickListener { finish() }

        findViewById<SettingItemWidget>(R.id.setting_service).setOnClickListener {
            val bundle = Bundle()
            // WebActivity reads the "url" and "title" keys, and the help and privacy rows pass the
            // same two keys.
            bundle.putString("url", resources.getString(R.string.Terms_of_Service_url))
            bundle.putString("title", resources.getString(R.string.Terms_of_Service))
            goActivity(bundle, WebActivity::class.java)
        }

        findViewById<SettingItemWidget>(R.id.setting_help).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("url", resources.getString(R.string.txt_help_url))
            bundle.putString("title", resources.getString(R.string.txt_help_about))
            goActivity(bundle, WebActivity::class.java)
        }

        findViewById<SettingItemWidget>(R.id.setting_logout).setOnClickListener {
            ConfirmDialog.logout(this) {
                // The session is cleared before the stack is popped and login is started; finish()
                // then ends this screen as well.
                UserManager.instance().onUserExit()
                ActivityManager.getActivityManager().popAllActivity()
                val intent = Intent(this, LoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }
        }

        findViewById<SettingItemWidget>(R.id.setting_clearmsg).setOnClickListener {
            // A paired transmitter must be unpaired before the account can be deleted
            if (TransmitterManager.instance().getDefaultModel() != null) {
                val string = getString(R.string.content_pair_tip)
                // The second argument is an empty string, and confirming sends the user to
                // TransmitterSettingsActivity to unpair first.
                ConfirmDialog.show(this, string, "") {
                    goActivity(null, TransmitterSettingsActivity::class.java)
                }
            } else {
                CgmConfirmDialog.showDeleteUser(this) { password ->
                    val map: MutableMap<String, String?> = HashMap()
                    // Only an MD5 hash of the password is sent, so the request body has the form
                    // {"password": hash}.
                    map["password"] = MD5Utils.md5(password)
                    val json = Gson().toJson(map)
                    // Nothing happens here on success; the outcome is handled by the deleteUser
                    // observer below.
                    vm.deleteUser(json)
                }
            }
        }

        // The emitted value is ignored, and any emission runs the same exit steps as logout, so a
        // deleted account leaves the app in the logged-out state.
        vm.deleteUser.observe(this) {
            UserManager.instance().onUserExit()
            ActivityManager.getActivityManager().popAllActivity()
            val intent = Intent(this, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }

        findViewById<SettingItemWidget>(R.id.setting_permission).setOnClickListener {
            goActivity(null, CheckPermissionActivity::class.java)
        }

        findViewById<SettingItemWidget>(R.id.setting_log).setOnClickListener {
            // The upload runs only from onPermissionClick of a listener set up for STORAGE.
            checkMyPermission(object : PermissionListener(PermissionListener.STORAGE) {
                override fun onPermissionClick() {
                    // The log buffer is flushed synchronously first so that the uploaded log
                    // includes entries still held in memory.
                    Log.appenderFlushSync(true)
                    AppUpdateManager.instance().uploadLog(this@OtherSettingsActivity)
                }
            })
        }

        findViewById<SettingItemWidget>(R.id.setting_resetpsd).setOnClickListener {
            val intent = Intent(this, ResetPasswordActivity2::class.java)
            startActivity(intent)
        }

        findViewById<SettingItemWidget>(R.id.setting_protocal).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("url", resources.getString(R.string.Privacy_Policy_url))
            bundle.putString("title", resources.getString(R.string.Privacy_Policy))
            goActivity(bundle, WebActivity::class.java)
        }
    }
}
