/*
 * Logs a returning user in by SMS code and checks the routing that follows; it also checks that
 * empty fields never reach the server. The first test builds server-side state while logged in:
 * guidance marked done and one uploaded insulin record. It then logs out and deletes the local
 * record, so the single record found after logging in again must have come back from the server.
 */
package com.zenlator.cgms.account

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import cgms.server.Backend
import com.zenlator.cgms.AppTest
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.LoginActivity
import com.zenlator.cgms.activity.MainActivity
import com.zenlator.cgms.entity.objectbox.event.InsulinEntity
import com.zenlator.cgms.manager.UserManager
import com.zenlator.cgms.util.EventUploadUtils
import com.zenlator.cgms.viewmodel.UserViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

// Job 3: log in by SMS code (by password: RegisterTest) and the routing after it
class LoginTest : AppTest() {

    @Test
    fun aUserWhoFinishedTheGuidanceGetsTheRecordsAndMain() {
        logIn()
        // Storing guidanceDone on the server is what sends this login to Main. RegisterTest shows
        // a new user going to guidance instead.
        UserViewModel().postUserPrefence("{\"guidanceDone\":true}")
        val insulin = CgmsApplication.boxStore.boxFor(InsulinEntity::class.java)
        // The record is tagged with the logged-in user's id before the upload runs.
        insulin.put(InsulinEntity("Rapid", 4f).apply { authorizationId = UserManager.instance().userID })
        EventUploadUtils.upLocalLoadData()
        // Waits until the server holds exactly one insulin record for PHONE, then lets pending
        // requests finish before logging out.
        waitFor { Backend.recordCount(PHONE, "insulin-record") == 1 }
        waitForHttp()
        UserManager.instance().onUserExit()
        // Clearing the local box means the Rapid record asserted at the end can only have come
        // from the server.
        insulin.removeAll()

        val login = launch<LoginActivity>()
        login.findViewById<EditText>(R.id.et_username).setText(PHONE)
        // The code seen before the click is remembered, so the wait below accepts only a code that
        // changed after it.
        val before = Backend.lastCode(PHONE)
        login.findViewById<View>(R.id.btn_login_code).performClick()
        waitFor { Backend.lastCode(PHONE) != before }
        login.findViewById<EditText>(R.id.et_code).setText(Backend.lastCode(PHONE))
        login.findViewById<CheckBox>(R.id.check_protocal).isChecked = true
        login.findViewById<View>(R.id.button_login).performClick()

        val main = started()
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("from_login_page", main.getStringExtra("from_begin_login"))
        assertTrue(UserManager.instance().isLogin)
        assertEquals("Rapid", insulin.all.single().insulinName)
    }

    @Test
    fun anEmptyCodeOrPasswordIsNotSent() {
        val login = launch<LoginActivity>()
        login.findViewById<EditText>(R.id.et_username).setText(PHONE)
        login.findViewById<CheckBox>(R.id.check_protocal).isChecked = true
        login.findViewById<View>(R.id.button_login).performClick()
        // With no code typed, the click stops at code_empty.
        assertTrue(shows(R.string.code_empty))

        // tv_exchange switches to password login. An empty password then stops at
        // email_password_empty.
        login.findViewById<View>(R.id.tv_exchange).performClick()
        login.findViewById<View>(R.id.button_login).performClick()
        assertTrue(shows(R.string.email_password_empty))
        // Any stray request is allowed to finish before the server is checked for an account.
        waitForHttp()
        assertFalse(Backend.hasAccount(PHONE))
    }
}
