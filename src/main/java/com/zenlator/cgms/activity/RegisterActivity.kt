/*
 * Runs the phone-number sign-up screen. One button requests a verification code, another validates
 * the form and submits a registration, and a footer line links to two agreement pages. Both
 * requests are built as JSON maps with Gson and passed to UserViewModel request methods. Replies
 * arrive through the two observers set up in initVM. A code reply starts the resend countdown and
 * closes the wait dialog, while a registration reply opens the login screen with the phone number
 * and closes this one.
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
import com.kongzue.dialog.v3.WaitDialog
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.dialog.CgmConfirmDialog
import com.zenlator.cgms.util.CountDownTimerUtils
import com.zenlator.cgms.util.MD5Utils
import com.zenlator.cgms.util.NumUtils
import com.zenlator.cgms.util.toast
import com.zenlator.cgms.viewmodel.UserViewModel

class RegisterActivity : BaseActivity<UserViewModel>() {
    /**
     * Created in onCreate around the get-code button and lateinit, so it must be assigned before
     * the verification observer fires. It is started only when a code reply arrives, not when the
     * button is tapped.
     */
    private lateinit var mCountDownTimerUtils: CountDownTimerUtils
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        val getCodeButton = findViewById<TextView>(R.id.btn_get_code)
        // Passes a total of 1000 × 60 = 60,000 ms with a 1,000 ms step, which gives sixty
        // one-second ticks.
        mCountDownTimerUtils = CountDownTimerUtils(this, getCodeButton, (1000 * 60).toLong(), 1000)
        findViewById<ActionBarWidget>(R.id.action_bar).leftIcon.setOnClickListener { finish() }

        findViewById<TextView>(R.id.btn_get_code).setOnClickListener {
            val phone: String = findViewById<AppCompatEditText>(R.id.et_username).text.toString()
            // The untrimmed text is checked, so any space, including a leading or trailing one,
            // makes indexOf(" ") non-negative and the number is rejected.
            if (phone.isEmpty() || !NumUtils.isNum(phone) || phone.indexOf(" ") != -1) {
                resources.getString(R.string.phone_error).toast(this)
            } else {
                // Only this branch shows the dialog. It stays open until the verification observer
                // dismisses it.
                WaitDialog.show(this, resources.getString(R.string.loading))
                val map = linkedMapOf(
                    "phoneNumber" to phone.trim()
                )
                // Produces a one-key JSON object such as {"phoneNumber":"12345678901"}.
                val getCode = Gson().toJson(map)
                vm.registerVerificationCode(getCode)
            }
        }
        // Starts unchecked on every creation, so the user must tick it before a registration can
        // be sent.
        findViewById<CheckBox>(R.id.check_protocal).isChecked = false
        findViewById<StateButton>(R.id.button_regist).setOnClickListener {
            // All four fields are trimmed, so spaces at either end of a password are dropped
            // before validation and hashing.
            val phone = findViewById<AppCompatEditText>(R.id.et_username).text.toString().trim()
            val pwd = findViewById<AppCompatEditText>(R.id.et_pwd).text.toString().trim()
            val pwd2 = findViewById<AppCompatEditText>(R.id.et_pwd_confirm).text.toString().trim()
            val code = findViewById<AppCompatEditText>(R.id.et_code).text.toString().trim()
            val agreed = findViewById<CheckBox>(R.id.check_protocal).isChecked

            // Checks run in a fixed order and only the first failure is shown: agreement, empty
            // phone, empty password, rule or length, mismatch, then phone format.
            if (!agreed) {
                // 用户未同意协议
                CgmConfirmDialog.showAgressTip(this)
            } else {
                if (phone.isEmpty()) {
                    CgmConfirmDialog.showTip(resources.getString(R.string.phone_error), this)
                } else {
                    // 至少包含数字、小写字母和大写字母
                    val pattern =
                        "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z]).*\$".toRegex()
                    val isRule = pattern.matches(pwd)
                    if (pwd.isEmpty()) {
                        CgmConfirmDialog.showTip(resources.getString(R.string.password_null), this)
                    } else if (!isRule || pwd.length < 8) {
                        CgmConfirmDialog.showTip(resources.getString(R.string.password_error), this)
                    } else
                        if (pwd != pwd2) CgmConfirmDialog.showTip(
                            resources.getString(R.string.password_uneq),
                            this
                        ) else {
                            if (phone.isEmpty() || !NumUtils.isNum(phone) || phone.indexOf(" ") != -1) {
                                CgmConfirmDialog.showTip(resources.getString(R.string.phone_error), this)
                            } else {
                                // The password is sent only as its MD5Utils.md5 digest. The code
                                // is sent as entered, including when it is empty.
                                val map = linkedMapOf(
                                    "phoneNumber" to phone,
                                    "password" to MD5Utils.md5(pwd),
                                    "verificationCode" to code
                                )
                                val register = Gson().toJson(map)
                                vm.register(register)
                            }
                        }
                }
            }
        }
        // Builds the footer in order: lead-in text, the clickable agreement title, a joining text,
        // then the clickable privacy title.
        val style = SpannableStringBuilder()
        style.append(resources.getString(R.string.txt_protocal_1))
        // 设置部分文字点击事件
        val ss = SpannableString(resources.getString(R.string.User_Agreement))
        // 获取当前主题的颜色
        val accentColor =
            theme.obtainStyledAttributes(intArrayOf(R.attr.appColorAccent)).getColor(0, Color.WHITE)
        // Span offsets are local to ss and cover the whole title. They move with it when ss is
        // appended to style.
        ss.setSpan(
            ForegroundColorSpan(accentColor), 0, resources.getString(R.string.User_Agreement).length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Opens WebActivity with "title" and "url" extras taken from string resources.
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                val intent = Intent(this@RegisterActivity, WebActivity::class.java)
                intent.putExtra("title", resources.getString(R.string.User_Agreement))
                intent.putExtra("url", resources.getString(R.string.Terms_of_Service_url))
                startActivity(intent)
            }

            // Replaces the default link paint so the title shows in the accent colour with an
            // underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = accentColor //设置文字颜色
                ds.isUnderlineText = true
            }
        }
        ss.setSpan(
            clickableSpan,
            0,
            resources.getString(R.string.User_Agreement).length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        style.append(ss)
        style.append(resources.getString(R.string.txt_protocal_and))
        val tipStyle = SpannableString(resources.getString(R.string.Privacy_Policy2))
        tipStyle.setSpan(
            ForegroundColorSpan(accentColor), 0,
            resources.getString(R.string.Privacy_Policy2).length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Works the same way as the agreement span, but uses the privacy title and URL.
        val clickableSpan1: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                val intent = Intent(this@RegisterActivity, WebActivity::class.java)
                intent.putExtra("title", resources.getString(R.string.Privacy_Policy2))
                intent.putExtra("url", resources.getString(R.string.Privacy_Policy_url))
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = accentColor //设置文字颜色
                ds.isUnderlineText = true
            }
        }
        tipStyle.setSpan(
            clickableSpan1, 0, resources.getString(R.string.Privacy_Policy2).length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        style.append(tipStyle)
        findViewById<TextView>(R.id.txt_user_protocal).text = style
        //配置给TextView
        findViewById<TextView>(R.id.txt_user_protocal).movementMethod = LinkMovementMethod.getInstance()

    }

    override fun initVM() {
        super.initVM()
        // Each emission starts the countdown and closes the wait dialog after 200 ms. The emitted
        // value itself is not read.
        vm.verificationData.observe(this, {
            mCountDownTimerUtils.start()
            // 200毫秒后关闭等待框
            Handler().postDelayed({ WaitDialog.dismiss() }, 200)
        })
        // Reads the phone field at the moment the reply arrives and passes it to LoginActivity as
        // the "intentid" extra.
        vm.registerData.observe(this, {
            val i = Intent(this@RegisterActivity, LoginActivity::class.java)
            i.putExtra(
                "intentid",
                findViewById<AppCompatEditText>(R.id.et_username).text.toString()
                    .trim()
            )
            startActivity(i)
            // Finishing removes this screen, so pressing Back on the login screen does not return
            // to the filled form.
            finish()
        })
    }
}
