/*
 * Checks the alert settings screen end to end with a simulated Transmitter and Backend.
 * pairTransmitter enables Bluetooth and GPS, grants location permissions, starts a transmitter and
 * MainService, and pairs through PairActivity. It then waits on the home screen until the model is
 * the main device. openAlertSettings reaches the screen through the settings row and waits for its
 * HTTP calls. One test drags the low-threshold ruler, presses OK twice, and checks the value on
 * the transmitter, the server and the local store, and that a switch survives reopening. The other
 * shows that without a paired transmitter a threshold row only shows one toast.
 */
package com.zenlator.cgms.settings

import android.bluetooth.BluetoothAdapter
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import cgms.server.Backend
import cgms.transmitter.Transmitter
import com.zenlator.cgms.AppTest
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.pair.PairActivity
import com.zenlator.cgms.activity.settings.AlertSettingsActivity
import com.zenlator.cgms.activity.settings.SettingsActivity
import com.zenlator.cgms.dialog.DialogReceiver
import com.zenlator.cgms.entity.objectbox.TransmitterEntity
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.util.permission.PermissionListener
import com.zenlator.cgms.widget.RulerWidget
import com.zenlator.settingsitem.SettingItemWidget
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

// Job 30: the low/high thresholds and the alert switches
class AlertSettingsTest : AppTest() {
    private val sn = "A1B2C3"
    /**
     * Null in tests that never pair, so stopTransmitter then does nothing.
     */
    private var transmitter: Transmitter? = null

    @After
    fun stopTransmitter() {
        transmitter?.stop()
    }

    /** Pairs the transmitter as the pairing screen does, with the app's service bound to it. */
    private fun pairTransmitter() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(app).grantPermissions(*PermissionListener.location)
        // 30 readings so far; the next advertisement is 10 s away
        transmitter = Transmitter.start(sn, System.currentTimeMillis() / 1000 * 1000 - 30 * 60_000 + 10_000)
        startMainService()
        val model = TransmitterManager.instance().getModel(sn)
        launch<PairActivity>()
        // Each wait step advances the transmitter one second; the model gets an id once pairing
        // succeeds.
        waitFor(60) { transmitter!!.advance(Duration.ofSeconds(1)); model.entity.id != null }
        // the home screen, where the app scans for the paired transmitter
        launch<com.zenlator.cgms.activity.MainActivity>()
        // isMainDevice becomes true once the home screen has found the paired transmitter.
        waitFor(60) { transmitter!!.advance(Duration.ofSeconds(1)); model.isMainDevice }
    }

    private fun row(id: Int, alert: AlertSettingsActivity) = alert.findViewById<SettingItemWidget>(id)

    private fun openAlertSettings(): AlertSettingsActivity {
        launch<SettingsActivity>().findViewById<View>(R.id.siw_alert).performClick()
        // The settings row starts AlertSettingsActivity. launchNext opens that started activity,
        // and its HTTP calls are awaited before it is used.
        return (launchNext() as AlertSettingsActivity).also { waitForHttp() }
    }

    @Test
    fun aNewLowThresholdReachesTheTransmitterAndTheServerAndTheSwitchesStay() {
        logIn()
        pairTransmitter()
        val alert = openAlertSettings()
        row(R.id.siw_low, alert).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val ruler = dialog.findViewById<RulerWidget>(R.id.rw_number)
        // Touch events go to the ruler's last child.
        val view = ruler.getChildAt(ruler.childCount - 1)
        val now = SystemClock.uptimeMillis()
        // A drag of 50 dp to the left, scaled by density, is five 10 dp ticks as GuidanceTest's
        // drag counts them. It must end at 4.4.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 250f, MotionEvent.ACTION_UP to 250f)) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * ruler.resources.displayMetrics.density, 10f, 0))
        }
        assertEquals(4.4f, ruler.currentValue)
        dialog.findViewById<View>(R.id.bt_ok).performClick()
        dialog.findViewById<View>(R.id.bt_ok).performClick() // Retry before the reply
        waitFor(60) { transmitter!!.advance(Duration.ofSeconds(1)); !dialog.isShowing }
        waitForHttp()
        // After the double OK, no DialogReceiver is left registered once the dialog has closed.
        assertEquals(0, shadowOf(app).registeredReceivers.count { it.broadcastReceiver is DialogReceiver })

        // The new value must reach all three places: the transmitter, the server's
        // user-health-target record, and the single local TransmitterEntity.
        assertEquals(4.4f, transmitter!!.hypo, 0.01f)
        assertEquals(4.4, Backend.record(PHONE, "user-health-target")!!["glucoseLower"] as Double, 0.01)
        assertEquals(4.4f, CgmsApplication.boxStore.boxFor(TransmitterEntity::class.java).all.single().hypoThreshold, 0.01f)
        // Turned off here and expected still off when the screen is reopened.
        row(R.id.siw_raise, alert).switch.isChecked = false

        alert.finish()
        val again = openAlertSettings()
        // The reopened low row shows the new value.
        assertEquals(true, row(R.id.siw_low, again).value.contains("4.4"))
        assertFalse(row(R.id.siw_raise, again).switch.isChecked)
    }

    @Test
    fun withoutATransmitterTheThresholdsAskForOneOnce() {
        logIn()
        val alert = openAlertSettings()
        row(R.id.siw_high, alert).performClick()
        // Without a paired transmitter, the row shows the pairing prompt as a toast, exactly once,
        // and opens no ruler dialog.
        assertEquals(app.getString(R.string.bg_pair), ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToast.shownToastCount())
        assertNull(ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.rw_number))
    }
}
