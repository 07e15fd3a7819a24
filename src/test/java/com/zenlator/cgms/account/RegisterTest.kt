/*
 * Registers PHONE through RegisterActivity, then logs in with the new password. It also checks
 * that each check on the form stops registration with its own message. fill types every field and
 * clicks register in one step, so the code must be typed before it is called. Its defaults repeat
 * the password as the confirmation and tick the agreement.
 */
package com.zenlator.cgms.account

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import cgms.server.Backend
import com.tencent.mmkv.MMKV
import com.zenlator.cgms.AppTest
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.GuidanceActivity
import com.zenlator.cgms.activity.LoginActivity
import com.zenlator.cgms.activity.RegisterActivity
import com.zenlator.cgms.manager.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

// Job 2: register, then job 3: log in with the new password
class RegisterTest : AppTest() {

    private fun RegisterActivity.fill(phone: String, password: String, confirm: String = password, agree: Boolean = true) {
        findViewById<EditText>(R.id.et_username).setText(phone)
        findViewById<EditText>(R.id.et_pwd).setText(password)
        findViewById<EditText>(R.id.et_pwd_confirm).setText(confirm)
        findViewById<CheckBox>(R.id.check_protocal).isChecked = agree
        findViewById<View>(R.id.button_regist).performClick()
    }

    @Test
    fun aNewUserRegistersAndLogsInWithThePassword() {
        val register = launch<RegisterActivity>()
        register.findViewById<EditText>(R.id.et_username).setText(PHONE)
        register.findViewById<View>(R.id.btn_get_code).performClick()
        // Registration needs an SMS code, which is read back from Backend once it has been sent.
        waitFor { Backend.lastCode(PHONE) != null }
        register.findViewById<EditText>(R.id.et_code).setText(Backend.lastCode(PHONE))
        register.fill(PHONE, "Secret123")
        // The next started intent is used below to launch Login, so whatever register passes to it
        // reaches that screen.
        val next = started()
        assertTrue(Backend.hasAccount(PHONE))
        assertTrue(register.isFinishing)

        val login = launch(LoginActivity::class.java, next)
        // The login screen opens with the registered phone already filled in.
        assertEquals(PHONE, login.findViewById<EditText>(R.id.et_username).text.toString())
        login.findViewById<View>(R.id.tv_exchange).performClick()
        login.findViewById<EditText>(R.id.et_pwd).setText("Secret123")
        login.findViewById<View>(R.id.button_login).performClick()
        waitFor { UserManager.instance().isLogin }
        waitForHttp()
        // A new user, with guidance not yet done, is routed to GuidanceActivity.
        assertEquals(GuidanceActivity::class.java.name, started().component!!.className)
        // Login stores the user name and a non-empty token in the default MMKV.
        assertEquals(PHONE, MMKV.defaultMMKV().decodeString("user_name"))
        assertTrue(MMKV.defaultMMKV().decodeString("token")!!.isNotEmpty())
    }

    @Test
    fun checksStopTheRegistrationWithTheirMessage() {
        val register = launch<RegisterActivity>()
        // Each check gives its own message: an unticked agreement gives user_check, an empty phone
        // gives phone_error, an all-lowercase password gives password_error, and a mismatched
        // confirmation gives password_uneq.
        register.fill(PHONE, "Secret123", agree = false)
        assertTrue(shows(R.string.user_check))
        register.fill("", "Secret123")
        assertTrue(shows(R.string.phone_error))
        register.fill(PHONE, "abc12345")
        assertTrue(shows(R.string.password_error))
        register.fill(PHONE, "Secret123", "Secret124")
        assertTrue(shows(R.string.password_uneq))
        waitForHttp()
        // None of the failed attempts created the account.
        assertFalse(Backend.hasAccount(PHONE))
    }
}
