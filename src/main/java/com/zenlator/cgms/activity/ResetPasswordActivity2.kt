/*
 * Resets a password through a phone verification code. The number comes from the MMKV value
 * "user_name", or, when that is blank, from the account fetched by me(), and is shown masked. The
 * code button sends the number as JSON to changePasswordVerificationCode. The submit button checks
 * the passwords, then sends the number, the MD5Utils result and the code to changePassword. The
 * observers in initVM finish the flow: a code answer starts the countdown, and a reset answer
 * signs the user out and opens login.
 */
package com.zenlator.cgms.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.deadline.statebutton.StateButton
import com.google.gson.Gson
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.dialog.CgmConfirmDialog
import com.zenlator.cgms.entity.objectbox.user.UserEntity
import com.zenlator.cgms.manager.ActivityManager
import com.zenlator.cgms.manager.UserManager
import com.zenlator.cgms.util.CountDownTimerUtils
import com.zenlator.cgms.util.MD5Utils
import com.zenlator.cgms.util.NumUtils
import com.zenlator.cgms.util.toast
import com.zenlator.cgms.viewmodel.UserViewModel
import com.tencent.mmkv.MMKV
import kotlin.text.Regex

class ResetPasswordActivity2: BaseActivity<UserViewModel>() {
    private lateinit var mCountDownTimerUtils: CountDownTimerUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password2)
        // Kept as a var because both button listeners read it at click time, so a number delivered
        // later by meData is the one that gets sent.
        var phone =MMKV.defaultMMKV().decodeString("user_name")
        //username赋值
        // A name shorter than seven characters cannot be masked, so it is not shown.
        phone?.takeIf { it.length > 6 }?.let {
            // Characters 3 to 6 become four stars, so "13812345678" shows as "138****5678"; a
            // seven-character name shows only its first three characters and the stars.
            findViewById<TextView>(R.id.et_username).text =
                it.substring(0, 3) + "****" + it.substring(7, it.length)
        }
        // No stored user name: load the phone number from the account instead
        if (phone.isNullOrBlank()) {
            getVm().me()
            getVm().meData.observe(this){ user: UserEntity ->
                user.phoneNumber?.let {
                    if(!it.isNullOrBlank()&&it.length>10){
                        phone=it
                        findViewById<TextView>(R.id.et_username).text =
                            it.substring(0, 3) + "****" + it.substring(7, it.length)
                    }
                }

            }
        }


        // This must be assigned before the resetVerificationData observer or onDestroy use it.
        mCountDownTimerUtils = CountDownTimerUtils(this, findViewById(R.id.btn_get_code), 60000, 1000)

        findViewById<ActionBarWidget>(R.id.action_bar).leftIcon.setOnClickListener {
            finish()
        }

        //发送验证码
        findViewById<TextView>(R.id.btn_get_code).setOnClickListener {
            val phoneNumber = phone
            // Rejects a missing number, one that NumUtils.isNum refuses, or one containing a
            // space, before any request goes out.
            if (phoneNumber.isNullOrEmpty() || !NumUtils.isNum(phoneNumber) || phoneNumber.indexOf(" ") != -1) {
                this.resources.getString(R.string.phone_error).toast(this)
            } else {
                var param = linkedMapOf(
                    "phoneNumber" to phoneNumber
                )
                val json = Gson().toJson(param)
                //网络请求
                getVm().changePasswordVerificationCode(json)
            }


        }

        //reset密码
        findViewById<StateButton>(R.id.button_regist).setOnClickListener {

            val phoneNumber = phone
            val password = findViewById<AppCompatEditText>(R.id.et_pwd).text.toString()
            val passwordConfirm = findViewById<AppCompatEditText>(R.id.et_pwd_confirm).text.toString()
            val code = findViewById<AppCompatEditText>(R.id.et_code).text.toString()


            if (password.isEmpty()) {
                CgmConfirmDialog.showTip(this.resources.getString(R.string.password_null),this)
                return@setOnClickListener
            } else if (!Regex("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z]).*$").matches(password) || password.length < 8) {
                CgmConfirmDialog.showTip(this.resources.getString(R.string.password_error),this)
                return@setOnClickListener
            } else if (password != passwordConfirm) {
                CgmConfirmDialog.showTip(this.resources.getString(R.string.password_uneq),this)
                return@setOnClickListener
            }

            // This runs only after the password checks pass, so a bad password is reported first
            // in a dialog, and a bad number afterwards in a toast.
            if (phoneNumber.isNullOrEmpty() || !NumUtils.isNum(phoneNumber) || phoneNumber.indexOf(" ") != -1) {
                this.resources.getString(R.string.phone_error).toast(this)
            } else {
                var param = linkedMapOf(
                    "phoneNumber" to phoneNumber,
                    "password" to MD5Utils.md5(password),
                    "verificationCode" to code
                )
                val json = Gson().toJson(param)
                //网络请求
                getVm().changePassword(json)
            }

        }

    }


    override fun initVM() {
        super.initVM()
        // The countdown starts on each emission rather than on the click, so it runs only once the
        // view model reports a code result.
        getVm().resetVerificationData.observe(this) {
            mCountDownTimerUtils.start()
        }

        getVm().resetPwdData.observe(this) {
            // After a reset, the stored user is cleared and the tracked screens are closed before
            // login opens, so the user must sign in with the new password.
            UserManager.instance().onUserExit()

            ActivityManager.getActivityManager().popAllActivity()

            val intent = Intent(this, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            this.finish()
        }



    }

    override fun onDestroy() {
        // A countdown still running would go on updating this closed screen's button.
        mCountDownTimerUtils.cancel()
        super.onDestroy()
    }




}
