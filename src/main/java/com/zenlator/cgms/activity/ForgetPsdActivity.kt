/*
 * Lets a user reset a password by phone number in two server calls through UserViewModel. The
 * get-code button checks the phone number and asks for a verification code, and when
 * resetVerificationData emits, a countdown on that same button starts. The submit button validates
 * the password, its confirmation and the phone number, then sends the number, the hashed password
 * and the code. When resetPwdData emits, the screen closes.
 */
package com.zenlator.cgms.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import com.deadline.statebutton.StateButton
import com.google.gson.Gson
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.dialog.CgmConfirmDialog
import com.zenlator.cgms.util.CountDownTimerUtils
import com.zenlator.cgms.util.MD5Utils
import com.zenlator.cgms.util.NumUtils
import com.zenlator.cgms.util.toast
import com.zenlator.cgms.viewmodel.UserViewModel

class ForgetPsdActivity : BaseActivity<UserViewModel>() {
    private lateinit var mCountDownTimerUtils : CountDownTimerUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_psd)
        // The timer is bound to the get-code button, but it is started only from the
        // resetVerificationData observer in initVM, not by the tap itself.
        mCountDownTimerUtils =  CountDownTimerUtils(this, findViewById(R.id.btn_get_code),60000,1000)

        findViewById<ActionBarWidget>(R.id.action_bar).leftIcon.setOnClickListener { finish() }
        findViewById<TextView>(R.id.btn_get_code).setOnClickListener {
            val phoneNum = findViewById<AppCompatEditText>(R.id.et_username).text.toString()
            // The number must be non-empty, pass NumUtils.isNum and contain no space; the same
            // check runs again on submit because the field can change after a code is sent.
            if (phoneNum.isEmpty() || !NumUtils.isNum(phoneNum)|| phoneNum.indexOf(" ") != -1){
                resources.getString(R.string.phone_error).toast(
                    this
                )
                return@setOnClickListener
            }
            // linkedMapOf keeps insertion order, so Gson writes the keys in the order they are
            // put.
            var map = linkedMapOf<String, Any>()
            map["phoneNumber"] = phoneNum
            var json = Gson().toJson(map)
            vm.changePasswordVerificationCode(json)
        }

        findViewById<StateButton>(R.id.button_regist).setOnClickListener {
            val phoneNum = findViewById<AppCompatEditText>(R.id.et_username).text.toString()
            val password = findViewById<AppCompatEditText>(R.id.et_pwd).text.toString()
            val password2 = findViewById<AppCompatEditText>(R.id.et_pwd_confirm).text.toString()
            val code = findViewById<AppCompatEditText>(R.id.et_code).text.toString()
            if (password.isEmpty()) {
                CgmConfirmDialog.showTip(
                    resources.getString(R.string.password_null),
                    this
                )
                return@setOnClickListener
            }
            // The pattern needs at least one digit, one lowercase and one uppercase letter
            // anywhere, and the length must be at least 8: Abcdefg1 passes, abcdefg1 fails on
            // case, Abc1 fails on length.
            if (!password.matches("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z]).*\$".toRegex()) || password.length < 8){
                CgmConfirmDialog.showTip(
                    resources.getString(R.string.password_error),
                    this
                )
                return@setOnClickListener
            }
            if (password != password2){
                CgmConfirmDialog.showTip(
                    resources.getString(R.string.password_uneq),
                    this
                )
                return@setOnClickListener
            }

            // The password checks come before this phone check, so a user with both wrong sees the
            // password tip first.
            if (phoneNum.isEmpty() || !NumUtils.isNum(phoneNum)|| phoneNum.indexOf(" ") != -1){
                resources.getString(R.string.phone_error).toast(
                    this
                )
                return@setOnClickListener
            }
            var map = linkedMapOf<String, Any>()
            map["phoneNumber"] = phoneNum
            // Only the MD5Utils.md5 form of the password is sent, never the typed text; the code
            // field is sent exactly as typed.
            map["password"] = MD5Utils.md5(password)
            map["verificationCode"] = code
            var json = Gson().toJson(map)
            vm.changePassword(json)
        }


    }

    override fun initVM() {
        super.initVM()
        // These observers rely on mCountDownTimerUtils being assigned in onCreate; because the
        // field is lateinit, a value arriving before that assignment would throw.
        vm.resetVerificationData.observe(this, Observer {
            mCountDownTimerUtils.start()
        })

        // Any value on resetPwdData closes the screen; the emitted value itself is not read.
        vm.resetPwdData.observe(this, Observer {
            finish()
        })

    }
}
