/*
 * Runs the forgot, first-set and change password flows against the Backend test server. Each
 * result is checked as the server's stored password, which is the MD5 of the typed text.
 * newPassword holds the shared steps for the forgot and change screens: request a code, wait for a
 * new one, then type it and the password twice.
 */
package com.zenlator.cgms.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import cgms.server.Backend
import com.tencent.mmkv.MMKV
import com.zenlator.cgms.AppTest
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.ForgetPsdActivity
import com.zenlator.cgms.activity.LoginActivity
import com.zenlator.cgms.activity.ResetPasswordActivity2
import com.zenlator.cgms.activity.SetPasswordActivity
import com.zenlator.cgms.manager.UserManager
import com.zenlator.cgms.util.MD5Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

// Jobs 4 forgot password, 6 set an initial password, 7 change password
class PasswordTest : AppTest() {

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Asks for the code (the phone typed or taken from the account), types it and the new password twice. */
    private fun Activity.newPassword(password: String) {
        // Remembering the earlier code makes the wait need a newly sent one. Otherwise a code left
        // over from logIn could satisfy the wait at once.
        val before = Backend.lastCode(PHONE)
        findViewById<View>(R.id.btn_get_code).performClick()
        waitFor { Backend.lastCode(PHONE) != before }
        type(R.id.et_code, Backend.lastCode(PHONE)!!)
        type(R.id.et_pwd, password)
        type(R.id.et_pwd_confirm, password)
        findViewById<View>(R.id.button_regist).performClick()
    }

    @Test
    fun aForgottenPasswordIsReplacedWithACode() {
        logIn()
        // Logging out again starts the forgot flow from the login screen, with the account still
        // existing on the server.
        UserManager.instance().onUserExit()
        val login = launch<LoginActivity>()
        login.findViewById<View>(R.id.tv_forget).performClick()
        // The intent that the tv_forget click started is launched, so ForgetPsdActivity gets what
        // it was sent.
        val forget = launch(ForgetPsdActivity::class.java, started())
        forget.type(R.id.et_username, PHONE)
        forget.newPassword("Secret123")
        waitFor { forget.isFinishing }
        assertEquals(MD5Utils.md5("Secret123"), Backend.passwordOf(PHONE))
    }

    @Test
    fun aNewUserSetsAPasswordThatFollowsTheRule() {
        logIn()
        val set = launch<SetPasswordActivity>()
        // An all-lowercase password fails the rule with password_error. The capitalised one below
        // passes.
        set.type(R.id.et_password, "secret123")
        set.type(R.id.et_repassword, "secret123")
        set.findViewById<View>(R.id.button_set).performClick()
        assertTrue(shows(R.string.password_error))
        set.type(R.id.et_password, "Secret123")
        set.type(R.id.et_repassword, "Secret123")
        set.findViewById<View>(R.id.button_set).performClick()
        waitFor { set.isFinishing }
        assertEquals(MD5Utils.md5("Secret123"), Backend.passwordOf(PHONE))
    }

    @Test
    fun changingThePasswordLogsOut() {
        logIn()
        // While a user name is stored, the screen shows that number masked.
        assertEquals("138****0001", launch<ResetPasswordActivity2>().findViewById<android.widget.TextView>(R.id.et_username).text.toString())
        // with no stored name, the phone number comes from the account
        MMKV.defaultMMKV().encode("user_name", "")
        // This launch has no stored name, so the wait below allows for the account request to fill
        // in the number.
        val reset = launch<ResetPasswordActivity2>()
        waitFor { reset.findViewById<android.widget.TextView>(R.id.et_username).text.toString() == "138****0001" }
        reset.newPassword("Secret123")
        // Changing the password logs out. The next start is Login as a new task, and the stored
        // token is cleared.
        val login = started()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertEquals(MD5Utils.md5("Secret123"), Backend.passwordOf(PHONE))
        assertFalse(UserManager.instance().isLogin)
        assertNull(MMKV.defaultMMKV().decodeString("token"))
    }
}
