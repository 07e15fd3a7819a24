/*
 * Covers the launch screen: the first-run agreement, where its answer is stored and where each
 * launch goes next. Declining finishes the screen without starting anything. Accepting stores
 * firstOpen as false and routes to Login, or to Main when a user is already logged in. The Login
 * and Register buttons ignore a second tap within a second.
 */
package com.zenlator.cgms.activity

import android.view.View
import com.tencent.mmkv.MMKV
import com.zenlator.cgms.AppTest
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.R
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import com.zenlator.cgms.manager.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

// Job 1: launch, first-run agreement and routing
class WelcomeActivityTest : AppTest() {

    private fun agreement(welcome: WelcomeActivity) = welcome.findViewById<View>(R.id.view_agree_protocal)

    /**
     * Each call removes one started intent from the queue. It returns null when nothing was
     * started.
     */
    private fun startedScreen() = nextStarted()?.component?.className

    @Test
    fun decliningClosesTheAppAndTheAgreementShowsAgainAtTheNextLaunch() {
        val welcome = launch<WelcomeActivity>()
        assertEquals(View.VISIBLE, agreement(welcome).visibility)

        welcome.findViewById<View>(R.id.bt_cancel).performClick()
        assertTrue(welcome.isFinishing)
        assertNull(startedScreen())

        // Declining stored nothing, so a fresh launch shows the agreement again.
        assertEquals(View.VISIBLE, agreement(launch<WelcomeActivity>()).visibility)
    }

    @Test
    fun acceptingOpensLoginAndLaterLaunchesGoStraightThere() {
        val welcome = launch<WelcomeActivity>()
        welcome.findViewById<View>(R.id.bt_ok).performClick()

        // The default true is returned only when the key is absent, so false proves that accepting
        // wrote it.
        assertFalse(MMKV.defaultMMKV().decodeBool("firstOpen", true))
        assertTrue(welcome.isFinishing)
        assertEquals(LoginActivity::class.java.name, startedScreen())

        val next = launch<WelcomeActivity>()
        // Once the agreement is accepted, later launches hide it and go straight to Login.
        assertEquals(View.GONE, agreement(next).visibility)
        assertTrue(next.isFinishing)
        assertEquals(LoginActivity::class.java.name, startedScreen())
    }

    @Test
    fun acceptingWhileLoggedInMigratesTheRecordsAndOpensMain() {
        logIn()
        val box = CgmsApplication.boxStore.boxFor(CgmHistoryEntity::class.java)
        // A history record is saved with no user id before the agreement is accepted.
        val id = box.put(CgmHistoryEntity())

        launch<WelcomeActivity>().findViewById<View>(R.id.bt_ok).performClick()

        val main = nextStarted()!!
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.getBooleanExtra("from_begin", false))
        assertNotNull(UserManager.instance().userID)
        // Accepting while logged in stamps stored records with the user's id and sets
        // updateDateBase.
        assertEquals(UserManager.instance().userID, box.get(id).authorizationId)
        assertTrue(UserManager.instance().updateDateBase)
    }

    @Test
    fun theButtonsOpenLoginAndRegisterButNotTwiceInASecond() {
        val welcome = launch<WelcomeActivity>()

        welcome.findViewById<View>(R.id.button_login).performClick()
        // The second tap comes within a second and is ignored. Only Login starts, and the queue is
        // then empty.
        welcome.findViewById<View>(R.id.button_regist).performClick()
        assertEquals(LoginActivity::class.java.name, startedScreen())
        assertNull(startedScreen())

        // After a full second, a tap is accepted again.
        Thread.sleep(1000)
        welcome.findViewById<View>(R.id.button_regist).performClick()
        assertEquals(RegisterActivity::class.java.name, startedScreen())
    }
}
