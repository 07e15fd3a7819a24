/*
 * Lets the user request a verification code for a new phone number and then submit that number
 * with the code. Both buttons run the same phone check and send a JSON body through vm. When
 * resetVerificationData emits, the countdown on the get-code button starts. When resetPwdData
 * emits, the session is ended, every tracked activity is popped and the login screen opens.
 */
package com.zenlator.cgms.activity.settings

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.LoginActivity
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.manager.ActivityManager
import com.zenlator.cgms.manager.UserManager
import com.zenlator.cgms.util.CountDownTimerUtils
import com.zenlator.cgms.util.NumUtils
import com.zenlator.cgms.util.toast
import com.zenlator.cgms.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_change_phone.*

/**
 * 修改手机号
 */
class ChangePhoneActivity : BaseActivity<UserViewModel>() {

    private lateinit var mCountDownTimerUtils: CountDownTimerUtils

    //初始化view设置监听事件等
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_phone)

        // The timer is given btn_get_code along with a total of 60000 and a step of 1000, and
        // onDestroy cancels it.
        mCountDownTimerUtils = CountDownTimerUtils(this, btn_get_code, 60000, 1000)
        action_bar.leftIcon.setOnClickListener {
            finish()
        }
        btn_get_code.setOnClickListener {
            //手机号验证
            val phone: String = et_username.text.toString()
            // The number must be non-empty, pass NumUtils.isNum, contain no space and be exactly
            // 11 characters long, so a 10-digit entry like 1380013800 is rejected with a toast and
            // no request is sent.
            if (TextUtils.isEmpty(phone) || !NumUtils.isNum(phone)|| phone.contains(" ") || phone.length != 11) {
                resources.getString(R.string.phone_error).toast(this)
                return@setOnClickListener
            }
            //为手机号则获取验证码
            vm.changePhoneVerificationCode(Gson().toJson(linkedMapOf("phoneNumber" to phone)))
        }
        button_regist.setOnClickListener {
            val phone: String = et_username.text.toString()
            val verificationCode: String = et_code.text.toString()
            // This repeats the get-code check, so a number changed after requesting a code is
            // still validated here.
            if (TextUtils.isEmpty(phone) || !NumUtils.isNum(phone) || phone.contains(" ") || phone.length != 11) {
                resources.getString(R.string.phone_error).toast(this)
                return@setOnClickListener
            }
            // linkedMapOf keeps insertion order, so phoneNumber is serialized before
            // verificationCode. The code is sent as typed, even if it is empty.
            vm.changePhone(
                Gson().toJson(
                    linkedMapOf(
                        "phoneNumber" to phone,
                        "verificationCode" to verificationCode
                    )
                )
            )
        }
    }

    override fun initVM() {
        super.initVM()
        // The emitted value is ignored, so any emission restarts the countdown.
        vm.resetVerificationData.observe(this, Observer {
            mCountDownTimerUtils.start()
        })
        vm.resetPwdData.observe(this, Observer {
            // The user session is cleared before the activities are popped, so the login screen
            // opens with no user logged in.
            UserManager.instance().onUserExit()
            ActivityManager.getActivityManager().popAllActivity()
            val intent = Intent(this, LoginActivity::class.java)
            // NEW_TASK lets login start in its own task after the rest of the back stack has been
            // popped, and finish then closes this screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        })
    }

    override fun onDestroy() {
        // A countdown still running would go on updating this closed screen's button.
        mCountDownTimerUtils.cancel()
        super.onDestroy()
    }
}
