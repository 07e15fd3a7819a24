/*
 * Walks the first-run guidance wizard as a user would. drag moves a RulerWidget by whole ticks by
 * sending down, move and up events to its last child; page returns the wizard's fragment
 * container. The first test chooses mg/dL, raises the low threshold, lowers the high one, and
 * enters a serial number. It then finishes and checks the thresholds kept in mmol/L, the server's
 * guidanceDone flag, the pairing screen that follows, and the stored unit. The second test
 * recreates the activity on its second page and checks that it keeps that page and its title and
 * can still move on.
 */
package com.zenlator.cgms.settings

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import cgms.server.Backend
import com.tuo.customview.VerificationCodeView
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.cgms.AppTest
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.GuidanceActivity
import com.zenlator.cgms.activity.SetPasswordActivity
import com.zenlator.cgms.activity.pair.InputTransmitterActivity
import com.zenlator.cgms.activity.pair.PairActivity
import com.zenlator.cgms.constants.Constant
import com.zenlator.cgms.constants.LocalPreference
import com.zenlator.cgms.fragment.guidance.NotificationFragment
import com.tencent.mmkv.MMKV
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.manager.UnitManager
import com.zenlator.cgms.widget.RulerWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

// Job 5: the first-run guidance wizard
class GuidanceTest : AppTest() {

    /** Drags the ruler by the given number of ticks (to the left: the value grows). */
    private fun drag(ruler: RulerWidget, ticks: Int) {
        val view = ruler.getChildAt(ruler.childCount - 1)
        // One tick is 10 dp, so ticks = 10 drags 100 dp; a negative count drags right and lowers
        // the value.
        val x = 10 * ruler.resources.displayMetrics.density * ticks
        val now = SystemClock.uptimeMillis()
        // Starting at x = 300 leaves room to drag either way.
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 300f - x, MotionEvent.ACTION_UP to 300f - x)) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at, 10f, 0))
        }
    }

    private fun page(guidance: GuidanceActivity) = (guidance.findViewById<ViewGroup>(R.id.page))

    @Test
    fun theChosenUnitThresholdsAndSerialNumberAreKeptAndTheServerToldTheGuidanceIsDone() {
        logIn()
        val guidance = launch<GuidanceActivity>()
        // The wizard first starts the password screen, which is only checked, not opened.
        assertEquals(SetPasswordActivity::class.java.name, nextStarted()!!.component!!.className)
        val next = guidance.findViewById<View>(R.id.button_next)
        // Five Next clicks reach the unit page.
        repeat(5) { next.performClick(); waitFor { true } }
        page(guidance).findViewById<RadioButton>(R.id.rb_mg).performClick()
        next.performClick(); waitFor { true }
        val hypo = page(guidance).findViewById<RulerWidget>(R.id.rw_number)
        // In mg/dL the low ruler starts at 70; ten ticks take it to 80.
        assertEquals(70f, hypo.currentValue)
        drag(hypo, 10)
        next.performClick(); waitFor { true }
        drag(page(guidance).findViewById(R.id.rw_number), -10) // 239 mg/dL (13.3 mmol/L) to 229
        next.performClick(); waitFor { true }
        // Thresholds are kept in mmol/L as the mg/dL values divided by 18: 80 / 18 ≈ 4.44 and 229
        // / 18 ≈ 12.72.
        assertEquals(80f / 18, Constant.hypo_value, 0.001f)
        assertEquals(229f / 18, Constant.hyper_value, 0.001f)

        val input = launchNext() as InputTransmitterActivity
        input.findViewById<VerificationCodeView>(R.id.icv).editText.setText("X12345")
        input.findViewById<View>(R.id.bt_confirm).performClick()
        // Confirming the serial number gives the default transmitter model the low threshold
        // chosen earlier.
        assertEquals(80f / 18, TransmitterManager.instance().defaultModel.entity.hypoThreshold, 0.001f)

        // The last Next must write guidanceDone to the server and start the pairing screen.
        next.performClick()
        waitFor { Backend.record(PHONE, "user-preference") != null }
        assertEquals(true, Backend.record(PHONE, "user-preference")!!["guidanceDone"])
        assertEquals(PairActivity::class.java.name, nextStarted()!!.component!!.className)

        // what a new start of the app reads as its unit
        assertEquals(UnitManager.GlucoseUnit.MG_PER_DL,
            UnitManager.glucoseUnitByIndex(MMKV.defaultMMKV().decodeInt(LocalPreference.GLUCOSE_UNIT, 0)))
    }

    @Test
    fun aRecreatedGuidanceStaysOnItsPageWithItsTitle() {
        logIn()
        // the location prompts are showing: recreated, they close
        val controller = Robolectric.buildActivity(GuidanceActivity::class.java).setup()
        // Takes the password screen's start off the queue, so the later assertNull sees only
        // starts after recreation.
        nextStarted() // the password screen
        controller.get().findViewById<View>(R.id.button_next).performClick()
        // Recreated on the Bluetooth page: it must return with that page's title and start
        // nothing.
        controller.recreate()
        val guidance = controller.get()
        assertNull(nextStarted())
        val title = guidance.findViewById<ActionBarWidget>(R.id.action_bar).title
        assertEquals(app.getString(R.string.Bluetooth), title.text.toString())
        // Next still works after recreation and moves on to the notification page.
        guidance.findViewById<View>(R.id.button_next).performClick()
        waitFor { true }
        assertEquals(app.getString(R.string.Recieving_Cmgs_alerts), title.text.toString())
        assertTrue(guidance.supportFragmentManager.findFragmentById(R.id.page) is NotificationFragment)
        controller.close()
    }
}
