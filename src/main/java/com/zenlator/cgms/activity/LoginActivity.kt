/*
 * Signs a user in either by phone number plus SMS code or by username plus MD5-hashed password,
 * sending the fields as JSON through UserViewModel. When loginData reports success, getConfig
 * fetches the user's preference records and opens MainActivity or GuidanceActivity depending on
 * the first record's guidanceDone flag, downloading data along the way. Asking for a code posts to
 * loginVerificationCode; its loginCodeData reply starts a 60-second countdown on the code button,
 * which onDestroy cancels. The agreement line under the form is built from styled, clickable spans
 * that open the agreement and privacy pages in WebActivity.
 */
package com.zenlator.cgms.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.deadline.statebutton.StateButton
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.kongzue.dialog.v3.WaitDialog
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.dialog.CgmConfirmDialog
import com.zenlator.cgms.manager.UserManager
import com.zenlator.cgms.util.CountDownTimerUtils
import com.zenlator.cgms.util.EventUploadUtils
import com.zenlator.cgms.util.MD5Utils
import com.zenlator.cgms.util.NumUtils
import com.zenlator.cgms.util.ToastUtil
import com.zenlator.cgms.util.toast
import com.zenlator.cgms.viewmodel.UserViewModel

class LoginActivity : BaseActivity<UserViewModel>(),
        View.OnClickListener {


    /**
     * False means SMS-code mode, the starting state; tv_exchange flips it and the login button
     * branches on it.
     */
    var mIsPasswordLogin = false

    /**
     * Created in onCreate and cancelled in onDestroy, so onDestroy depends on onCreate having
     * reached this assignment.
     */
    private lateinit var mCountDownTimerUtils: CountDownTimerUtils


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_v2)
        // Bound to the code button with a 60000 ms total and a 1000 ms interval, which gives sixty
        // one-second steps.
        mCountDownTimerUtils = CountDownTimerUtils(this@LoginActivity, findViewById<TextView>(R.id.btn_login_code), 60000, 1000);

        findViewById<TextView>(R.id.btn_login_code).setOnClickListener(this)
        findViewById<ActionBarWidget>(R.id.action_bar).leftIcon.setOnClickListener { finish() }
        // Prefills the username field from the "intentid" extra passed by the caller.
        findViewById<AppCompatEditText>(R.id.et_username).setText(intent.getStringExtra("intentid"))
        findViewById<TextView>(R.id.tv_exchange).setOnClickListener(this)
        findViewById<StateButton>(R.id.button_login).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_forget).setOnClickListener {
            startActivity(Intent(this@LoginActivity, ForgetPsdActivity::class.java))
        }


        val sb = SpannableStringBuilder()
        sb.append(resources.getString(R.string.txt_protocal_1))

        val sp1 = SpannableString(resources.getString(R.string.User_Agreement))
        // Reads the theme's appColorAccent. White is used when the theme gives no value, and
        // recycle releases the TypedArray once the colour is read.
        val colors = theme.obtainStyledAttributes(
                intArrayOf(
                        R.attr.appColorAccent,
                )
        )
        val color = colors.getColor(
                0,
                Color.WHITE
        )
        colors.recycle()
        sp1.setSpan(ForegroundColorSpan(color), 0, resources.getString(R.string.User_Agreement).length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Opens WebActivity with the agreement title and URL. updateDrawState replaces the default
        // link colour with the accent and keeps the underline, so the link matches the
        // ForegroundColorSpan above.
        sp1.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@LoginActivity, WebActivity::class.java)
                intent.putExtra("title", resources.getString(R.string.User_Agreement))
                intent.putExtra("url", resources.getString(R.string.Terms_of_Service_url))
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.setColor(color);
                ds.setUnderlineText(true);
            }
        }, 0, resources.getString(R.string.User_Agreement).length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        sb.append(sp1)
        sb.append(resources.getString(R.string.txt_protocal_and))

        val sp2 = SpannableString(resources.getString(R.string.Privacy_Policy2))
        sp2.setSpan(ForegroundColorSpan(color), 0, resources.getString(R.string.Privacy_Policy2).length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Same pattern as the agreement span, but for the privacy policy title and URL.
        sp2.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@LoginActivity, WebActivity::class.java)
                intent.putExtra("title", resources.getString(R.string.Privacy_Policy2))
                intent.putExtra("url", resources.getString(R.string.Privacy_Policy_url))
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.setColor(color);
                ds.setUnderlineText(true);
            }
        }, 0, resources.getString(R.string.Privacy_Policy2).length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        sb.append(sp2)


        findViewById<TextView>(R.id.txt_user_protocal).text = sb
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, so
        // neither link would open.
        findViewById<TextView>(R.id.txt_user_protocal).movementMethod = LinkMovementMethod.getInstance();


    }

    override fun initVM() {
        super.initVM()
        // Every successful login runs the same steps: load config and route onward, tell the
        // welcome screen to close through the "welcomeclose" event, and refresh the user and
        // preferences.
        vm.loginData.observe(this) {
            getConfig()
            LiveEventBus.get<String>("welcomeclose").post("login")
            UserManager.instance().onUserLogin(this, {})
            vm.getUserPrefence()
        }
        vm.loginCodeData.observe(this) {
            mCountDownTimerUtils.start()
            // Handler() binds to this thread's looper. The wait dialog shown when the code was
            // requested closes 200 ms after the countdown begins.
            Handler().postDelayed({
                WaitDialog.dismiss()
            }, 200)
        }
    }

    /**
     * Requests the background setting, then observes preferenData. The observer reads the first
     * record to pick the next screen, and every branch calls UserManager.login with the current
     * username and then finishes this screen.
     */
    fun getConfig() {
        vm.getUserBgSetting()
        vm.preferenData.observe(this) { list ->
            val resultList = list.records
            // The username is read when the preference result arrives, not when login was pressed.
            val username = findViewById<AppCompatEditText>(R.id.et_username).text.toString().trim();
            // With no preference records the user goes to GuidanceActivity without an id.
            if (resultList.size > 0) {
                if (resultList[0].guidanceDone) {
                    // A user who finished guidance waits for the full download. The progress
                    // dialog appears after 100 ms, and the download callback dismisses it, records
                    // the login and opens MainActivity with the "from_login_page" marker.
                    Handler().postDelayed({
                        runOnUiThread {
                            WaitDialog.show(this, resources.getString(R.string.download_data))
                        }
                    }, 100)
                    EventUploadUtils.downloadAllData {
                        WaitDialog.dismiss()
                        UserManager.instance().login(username)
                        finish()
                        val intent = Intent(this@LoginActivity, MainActivity::class.java)
                        intent.putExtra("from_begin_login", "from_login_page")
                        startActivity(intent)
                    }
                } else {
                    // Here the download is started but not awaited, so guidance opens at once.
                    EventUploadUtils.downloadAllData {}
                    UserManager.instance().login(username)
                    val intent = Intent(this, GuidanceActivity::class.java)
                    // The first record's id is passed to guidance under the same "intentid" key
                    // this screen reads for its username.
                    intent.putExtra("intentid", resultList[0].id)
                    startActivity(intent)
                    finish()
                }
            } else {
                EventUploadUtils.downloadAllData {}
                UserManager.instance().login(username)
                val intent = Intent(this, GuidanceActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.button_login -> {
                val username = findViewById<AppCompatEditText>(R.id.et_username).text.toString().trim();
                val pwd = findViewById<AppCompatEditText>(R.id.et_pwd).text.toString().trim();
                val code = findViewById<AppCompatEditText>(R.id.et_code).text.toString().trim();
                if (mIsPasswordLogin) {

                    // linkedMapOf keeps insertion order, so Gson writes
                    // {"username":…,"password":…} in that order. The password is hashed before the
                    // emptiness check, which still tests the raw text.
                    val paramMap: MutableMap<String, String> = linkedMapOf()
                    paramMap.put("username", username)
                    paramMap.put("password", MD5Utils.md5(pwd))


                    if (username.isNotEmpty() && pwd.isNotEmpty()) {
                        WaitDialog.show(this, resources.getString(R.string.Login_loging))
                        vm.login(Gson().toJson(paramMap))
                    } else {
                        ToastUtil.show(resources.getString(R.string.email_password_empty))
                    }
                } else {
                    // The agreement checkbox is enforced only in code mode. Password login skips
                    // it.
                    if (!findViewById<CheckBox>(R.id.check_protocal).isChecked) {
                        CgmConfirmDialog.showAgressTip(this)

                        return
                    }

                    val paramMap: MutableMap<String, String> = linkedMapOf()
                    paramMap.put("phoneNumber", username)
                    paramMap.put("verificationCode", code)
                    // A blank code stops with a toast. An empty phone number with a filled code
                    // passes this check, then the check below fails silently, with no request and
                    // no message.
                    if (code.isBlank()) {
                        ToastUtil.show(resources.getString(R.string.code_empty))
                        return
                    }
                    if (username.isNotEmpty()) {
                        WaitDialog.show(this, resources.getString(R.string.Login_loging))
                        vm.login(Gson().toJson(paramMap))
                    }
                }
            }
            R.id.btn_login_code -> {
                // The field is not trimmed before the check, so a space anywhere fails it. For
                // example, "138 0013" shows phone_error.
                val username = findViewById<AppCompatEditText>(R.id.et_username).text.toString();
                if (username.isNotEmpty() && NumUtils.isNum(username) && !username.contains(" ")) {
                    // This dialog stays up until the loginCodeData observer dismisses it. Nothing
                    // in the shown code closes it if that reply never comes.
                    WaitDialog.show(this, resources.getString(R.string.loading))
                    val paramMap: MutableMap<String, String> = linkedMapOf()
                    paramMap.put("phoneNumber", username.trim())
                    vm.loginVerificationCode(Gson().toJson(paramMap))

                } else {
                    resources.getString(R.string.phone_error).toast(this)
                }
            }
            R.id.tv_exchange -> {
                // Each tap flips the mode, swaps which input layout is visible, and sets the label
                // to the other mode's text.
                mIsPasswordLogin = !mIsPasswordLogin
                if (mIsPasswordLogin) {
                    findViewById<View>(R.id.layout_code).visibility = View.GONE
                    findViewById<View>(R.id.layout_passward).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_exchange).text = getString(R.string.login_content_2)
                } else {
                    findViewById<View>(R.id.layout_code).visibility = View.VISIBLE
                    findViewById<View>(R.id.layout_passward).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_exchange).text = getString(R.string.login_content_1)
                }
            }
        }
    }

    override fun onDestroy() {
        // A countdown still running would go on updating this closed screen's button.
        mCountDownTimerUtils.cancel()
        super.onDestroy()
    }

}
