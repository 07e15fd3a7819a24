/*
 * Drives the account screens as a logged-in user against the Backend test server: changing the
 * phone number, logging out through a confirm dialog, being thrown out when the server expires the
 * session, and deleting the account. The first, second and fourth tests end with assertLoggedOut,
 * and the third checks the logout toast before it. assertLoggedOut consumes the next started
 * intent, so any earlier start, such as the change-phone screen, must be taken off the queue
 * before it is called.
 */
package com.zenlator.cgms.account

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cgms.server.Backend
import com.zenlator.cgms.AppTest
import com.zenlator.settingsitem.SettingItemWidget
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.LoginActivity
import com.zenlator.cgms.activity.MainActivity
import com.zenlator.cgms.activity.SetPasswordActivity
import com.zenlator.cgms.activity.settings.ChangePhoneActivity
import com.zenlator.cgms.activity.settings.OtherSettingsActivity
import com.zenlator.cgms.activity.settings.ProfileSettingsActivity
import com.zenlator.cgms.entity.objectbox.TransmitterEntity
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.manager.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

// Jobs 8 change phone number, 9 log out (and on session expiry), 10 delete account
class AccountSettingsTest : AppTest() {

    /** The app went back to Login in a new task, logged out. */
    private fun assertLoggedOut() {
        // started waits for the next started intent and removes it from the queue, so that intent
        // must be the one for Login.
        val login = started()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertFalse(UserManager.instance().isLogin)
    }

    @Test
    fun theNewPhoneNumberIsConfirmedByItsCodeAndLogsOut() {
        logIn()
        val profile = launch<ProfileSettingsActivity>()
        waitForHttp()
        profile.findViewById<SettingItemWidget>(R.id.siw_email).secondTextView.performClick()
        // The click on the profile's phone row started ChangePhoneActivity. Launching it from that
        // intent gives the screen whatever extras it was sent.
        val change = launch(ChangePhoneActivity::class.java, started())
        // This number has ten digits, so it is rejected with phone_error, which the next assertion
        // checks.
        change.findViewById<EditText>(R.id.et_username).setText("1380000002")
        change.findViewById<View>(R.id.btn_get_code).performClick()
        assertTrue(shows(R.string.phone_error))
        change.findViewById<EditText>(R.id.et_username).setText("13800000002")
        change.findViewById<View>(R.id.btn_get_code).performClick()
        // The code is sent asynchronously, and Backend keeps the last code for each number.
        waitFor { Backend.lastCode("13800000002") != null }
        change.findViewById<EditText>(R.id.et_code).setText(Backend.lastCode("13800000002"))
        change.findViewById<View>(R.id.button_regist).performClick()
        assertLoggedOut()
        // The account now exists under the new number and no longer under PHONE.
        assertTrue(Backend.hasAccount("13800000002"))
        assertFalse(Backend.hasAccount(PHONE))
    }

    @Test
    fun loggingOutAsksFirstAndClosesTheScreens() {
        logIn()
        val settings = launch<OtherSettingsActivity>()
        settings.findViewById<View>(R.id.setting_logout).performClick()
        // The user is still logged in, because the first click only opens the confirm dialog.
        assertTrue(UserManager.instance().isLogin)
        inDialog<View> { it.id == R.id.bt_ok }.performClick()
        assertLoggedOut()
        assertTrue(settings.isFinishing)
    }

    @Test
    fun anExpiredSessionLogsOut() {
        logIn()
        val main = launch<MainActivity>()
        waitForHttp()
        // Only the server's sessions are expired here. The app finds out on its next request,
        // which the profile screen below makes.
        Backend.expireSessions(PHONE)
        val profile = launch<ProfileSettingsActivity>()
        waitFor { ShadowToast.getTextOfLatestToast() == "Your login has expired. Please log in again." }
        assertLoggedOut()
        // Both open activities close, not only the one whose request failed.
        assertTrue(main.isFinishing && profile.isFinishing)
    }

    @Test
    fun deletingTheAccountTakesItsPasswordAndNoPairedTransmitter() {
        logIn()
        val set = launch<SetPasswordActivity>()
        set.findViewById<EditText>(R.id.et_password).setText("Secret123")
        set.findViewById<EditText>(R.id.et_repassword).setText("Secret123")
        set.findViewById<View>(R.id.button_set).performClick()
        waitFor { set.isFinishing }
        // A paired transmitter is written straight into ObjectBox. loadTransmitter then loads it
        // into the manager, so the first deletion attempt has a transmitter to refuse on.
        CgmsApplication.boxStore.boxFor(TransmitterEntity::class.java)
            .put(TransmitterEntity().apply { deviceSn = "X0001"; accessId = byteArrayOf(1) })
        TransmitterManager.instance().loadTransmitter()

        val settings = launch<OtherSettingsActivity>()
        settings.findViewById<View>(R.id.setting_clearmsg).performClick()
        // With a transmitter present, deletion stops at content_pair_tip. Clearing the manager
        // lets the second attempt reach the password dialog.
        assertTrue(shows(R.string.content_pair_tip))
        TransmitterManager.instance().clear()

        settings.findViewById<View>(R.id.setting_clearmsg).performClick()
        inDialog<EditText>().setText("Secret123")
        // The password typed in the dialog is the one set above. OK is found by its label text,
        // not by an id.
        inDialog<TextView> { it.text == app.getString(R.string.btn_ok) }.performClick()
        assertLoggedOut()
        assertFalse(Backend.hasAccount(PHONE))
    }
}
