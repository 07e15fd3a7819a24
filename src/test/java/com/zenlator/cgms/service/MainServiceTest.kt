/*
 * Drives MainService end to end under Robolectric with a simulated Transmitter and Backend.
 * startPaired logs in and starts a transmitter whose sensor began a given number of minutes ago.
 * It binds PairActivity to a created MainService and waits for pairing, then launches MainActivity
 * and delivers the service's start command. Each test then advances the transmitter's clock in
 * small steps until a condition holds. The tests check stored records and their upload, the
 * foreground notification, low and high glucose alerts, the signal-loss alarm, and calibration
 * with its lock. stopTransmitter stops the transmitter and destroys the service for every test
 * that got that far.
 */
package com.zenlator.cgms.service

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cgms.server.Backend
import cgms.transmitter.Transmitter
import com.zenlator.blecomm.CgmProtocol
import com.zenlator.cgms.AppTest
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.MainActivity
import com.zenlator.cgms.activity.pair.PairActivity
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import com.zenlator.cgms.fragment.BgFragment
import com.zenlator.cgms.manager.TransmitterManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Locale

// Jobs 15, 19, 28, 31, 32: MainService as MainActivity starts it, with a transmitter paired
// through PairActivity, sending its readings.
class MainServiceTest : AppTest() {

    private val sn = "C4D5E6"
    /**
     * Started in startPaired and stopped after each test. Tests advance its clock to make time
     * pass for the app.
     */
    private lateinit var transmitter: Transmitter
    /**
     * Created in startPaired and bound to the pairing screen; tests reach the running service
     * through it.
     */
    private lateinit var service: ServiceController<MainService>

    /**
     * Logs in and pairs a transmitter whose sensor started the given minutes ago (PairActivity,
     * bound to MainService), then starts the app's main screen, which starts the service.
     */
    private fun startPaired(minutes: Int, readings: Transmitter.Readings = Transmitter.Readings { 6f }): MainActivity {
        // Bluetooth on and both location permissions granted before the pairing screen scans.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        logIn()
        // its next minute (a reading, then an advertisement) is 10 s away
        transmitter = Transmitter.start(sn, System.currentTimeMillis() / 1000 * 1000 - minutes * 60_000L + 10_000, readings)
        service = Robolectric.buildService(MainService::class.java).create()
        // Robolectric answers every bindService for MainService with this service's binder.
        // PairActivity therefore talks to the same instance the tests later start.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MainService::class.java), service.get().onBind(Intent()))
        TransmitterManager.instance().getModel(sn)
        val pair = Robolectric.buildActivity(PairActivity::class.java).setup()
        // 30 s covers the advertisement due 10 s after the start.
        transmitter.advance(Duration.ofSeconds(30))
        waitFor { pair.get().isFinishing }
        // Pairing counts as done once the default model has a device ID.
        assertTrue(TransmitterManager.instance().defaultModel!!.deviceID != null)
        pair.pause().stop().destroy()
        val main = launch<MainActivity>()
        // Robolectric only records the start that MainActivity requests, so startCommand below
        // delivers it by hand.
        assertEquals(MainService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        service.startCommand(0, 1)
        return main
    }

    @After
    fun stopTransmitter() {
        if (::transmitter.isInitialized) transmitter.stop()
        if (::service.isInitialized) service.destroy()
    }

    /**
     * A fresh shadow of the notification manager on each read.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * Collects the text of every TextView under view, depth first.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * At most 3000 steps of 100 ms, five minutes of transmitter time, with the condition checked
     * before each step.
     */
    private fun advanceUntil(condition: () -> Boolean) {
        repeat(3000) { if (condition()) return else transmitter.advance(Duration.ofMillis(100)) }
        throw AssertionError("not so after 5 minutes")
    }

    /**
     * Texts of all dialogs still showing, used to find alert and calibration messages.
     */
    private fun shownDialogTexts() = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { texts(it.window!!.decorView) }

    @Test
    fun storesEveryRecordWithItsRawValuesAndUploadsThem() {
        startPaired(30)
        // the app scans 30 s of every 90: it sees one advertisement in three, which shows the
        // records it has not got
        transmitter.advance(Duration.ofMinutes(5))
        // Rows are counted only after the transmitter's connection has ended.
        advanceUntil { !transmitter.isConnected }

        val stored = CgmsApplication.boxStore.boxFor(CgmHistoryEntity::class.java).all
        assertTrue(stored.size > 31)
        // Event indexes run from 1 to the row count without gaps or repeats.
        assertEquals((1..stored.size).toList(), stored.map { it.eventIndex }.sorted())
        assertTrue(stored.all { it.deviceSn == sn && it.rawData1 != null })
        // The upload is checked by count: the backend must hold one cgm-record entry per stored
        // row.
        waitFor(40) { Backend.recordCount(PHONE, "cgm-record") == stored.size }
    }

    @Test
    fun theOngoingNotificationShowsTheLatestGlucose() {
        // Each minute's reading is 5 plus a tenth of its minute, so every reading differs and the
        // shown one can be matched.
        startPaired(30) { minute -> 5f + minute / 10f }
        fun shown(id: Int) = shadowOf(service.get()).lastForegroundNotification.contentView
            .apply(app, FrameLayout(app)).findViewById<TextView>(id).text.toString()

        // until it shows a reading taken after the pairing, the transmitter's latest
        advanceUntil { transmitter.eventIndex > 31 && shown(R.id.tv_glucose) == "%.1f".format(Locale.US, 5 + (transmitter.eventIndex - 1) / 10f) }
        // A fresh reading shows the "now" string as its time.
        assertEquals(app.getString(R.string.now), shown(R.id.tv_time))
    }

    @Test
    fun aLowReadingIsShownInTheAppAndAHighOneNotifiedInTheBackground() {
        var glucose = 3.5f
        // The first 30 minutes read 6; later minutes read whatever glucose holds then, so the test
        // can lower and raise the readings.
        startPaired(30) { minute -> if (minute <= 30) 6f else glucose }
        // In the foreground the low reading appears as a dialog whose text ends with the hypo
        // label, and no notification with id 10002 is posted.
        advanceUntil { shownDialogTexts().any { it.endsWith(app.getString(R.string.hypo_item)) } }
        assertNull(notifications.getNotification(10002))

        glucose = 14f
        // Once the app is in the background, the high reading posts notification 10001, whose text
        // ends with the hyper label.
        app.onBackground()
        advanceUntil { notifications.getNotification(10001) != null }
        val text = notifications.getNotification(10001).extras.getString("android.text")!!
        assertTrue(text.endsWith(app.getString(R.string.hyper_item)))
    }

    @Test
    fun aSilenceOfMoreThanFifteenMinutesRaisesTheSignalLossAlarm() {
        startPaired(30)
        val alarms = shadowOf(service.get().getSystemService(AlarmManager::class.java))
        // The service's alarm receiver, which keeps the time of the last message.
        val receiver = service.get().notityAlermReceiver!!
        // the app reads the wall clock: the last message is put 16 minutes back; the next
        // advertisement is a message again
        receiver.updateLastReceiverTime(System.currentTimeMillis() - 16 * 60_000)
        val advertisement = TransmitterManager.instance().defaultModel!!.recentAdv
        // A new advertisement object means a message arrived. The alarm fired next should find a
        // recent message, and no notification 10006 should appear.
        advanceUntil { TransmitterManager.instance().defaultModel!!.recentAdv !== advertisement }
        alarms.fireAlarm(alarms.peekNextScheduledAlarm())
        // The 10 ms advance lets the alarm's work run.
        transmitter.advance(Duration.ofMillis(10))
        assertNull(notifications.getNotification(10006))

        // With the transmitter stopped, no message overwrites the 16-minute gap, so the alarm
        // posts notification 10006.
        transmitter.stop()
        receiver.updateLastReceiverTime(System.currentTimeMillis() - 16 * 60_000)
        alarms.fireAlarm(alarms.peekNextScheduledAlarm())
        transmitter.advance(Duration.ofMillis(10))
        val text = notifications.getNotification(10006).extras.getString("android.text")!!
        assertTrue(text.endsWith(app.getString(R.string.Signal_Loss)))
    }

    /** Opens the BG page once an advertisement told it the sensor index, and asks to calibrate with the value. */
    private fun calibrate(main: MainActivity, value: String) {
        val advertisement = TransmitterManager.instance().defaultModel!!.recentAdv
        advanceUntil { TransmitterManager.instance().defaultModel!!.recentAdv !== advertisement }
        // The pager switches to the BG page, and the 100 ms advance lets its fragment appear.
        main.findViewById<ViewPager>(R.id.viewpager).currentItem = MainActivity.BG
        transmitter.advance(Duration.ofMillis(100))
        val bg = main.supportFragmentManager.fragments.filterIsInstance<BgFragment>().single()
        // The value is written straight into the text field before the calibration button is
        // pressed.
        bg.root.findViewById<TextView>(R.id.tv_number).text = value
        bg.root.findViewById<View>(R.id.button_calibration).performClick()
        transmitter.advance(Duration.ofMillis(100))
    }

    /**
     * Presses OK on the last showing dialog that has one: the calibration confirmation.
     */
    private fun confirm() = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.bt_ok) != null }
        .findViewById<View>(R.id.bt_ok).performClick()

    @Test
    fun aFingerstickValueCalibratesTheSensorSixHoursAfterItsStartAndAnImpossibleOneIsRejected() {
        // Seven hours after the sensor start, past the six-hour lock.
        val main = startPaired(7 * 60)
        calibrate(main, "6.5")
        confirm()
        advanceUntil { shownDialogTexts().contains(app.getString(R.string.calibration_success)) }
        // The calibration request's payload begins with the entered value as a float.
        val request = transmitter.requests.last { it.operation == CgmProtocol.CALIBRATION }
        assertEquals(6.5f, CgmProtocol.buffer(request.payload).getFloat(0))

        // 30.0 is the impossible value: the same steps must end with the failure text.
        calibrate(main, "30.0")
        confirm()
        advanceUntil { shownDialogTexts().contains(app.getString(R.string.calibration_fail)) }
    }

    @Test
    fun calibrationIsLockedForSixHoursAfterTheSensorStart() {
        // At five hours, inside the lock, no confirmation dialog opens, and three more minutes
        // send no calibration request to the transmitter.
        calibrate(startPaired(5 * 60), "6.5")
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.bt_ok) != null })
        transmitter.advance(Duration.ofMinutes(3))
        assertTrue(transmitter.requests.none { it.operation == CgmProtocol.CALIBRATION })
    }
}
