/*
 * Checks the home panel and chart against a simulated transmitter. pairedTransmitter starts the
 * device with a glucose curve, pairs it through a bare BleController and stores the resulting
 * TransmitterEntity, so the app opens already paired. openMain then starts the service and
 * activity, and advancing the device's clock lets scanning and syncing run. One test compares the
 * panel texts, the chart's entry count and its x-axis span with the stored readings. The other
 * checks which child fragment the panel shows with no transmitter and with an ended sensor.
 */
package com.zenlator.cgms.display

import android.bluetooth.BluetoothAdapter
import android.content.res.Configuration
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import cgms.transmitter.Transmitter
import com.zenlator.blecomm.CgmProtocol
import com.zenlator.blecomm.controller.BleController
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.R
import com.zenlator.cgms.chart.GlucoseChart
import com.zenlator.cgms.chart.uitl.XAxisUtils
import com.zenlator.cgms.entity.objectbox.TransmitterEntity
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity_
import com.zenlator.cgms.fragment.HomeFragment
import com.zenlator.cgms.fragment.home.NewSensorFragment
import com.zenlator.cgms.fragment.home.NoTransmitterFragment
import com.zenlator.cgms.manager.ChartManager
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.util.TimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

// Jobs 17 and 18: the home status panel and chart, on readings of the simulated transmitter
class HomeTest : DisplayTest() {
    private var transmitter: Transmitter? = null

    @After
    fun switchOff() {
        transmitter?.stop()
    }

    /** A transmitter whose sensor started 3 hours ago (steady 6 mmol/L, rising 0.08 a minute for the last half hour), paired as PairActivity pairs it. */
    private fun pairedTransmitter(): Transmitter {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // Now, cut to whole seconds, minus 180 minutes plus 10 s: the sensor is 2 h 59 min 50 s
        // old when the test runs.
        val start = System.currentTimeMillis() / 1000 * 1000 - 180 * MINUTE + 10_000
        // Minute 150 is 30 minutes before now, so the last half hour rises by 0.08 a minute, 2.4
        // in all, ending near 8.4.
        val transmitter = Transmitter.start(SN, start) { minute -> if (minute < 150) 6f else 6f + (minute - 150) * 0.08f }
        this.transmitter = transmitter
        val controller = BleController()
        controller.sn = SN
        // The controller disconnects itself when the device ends the session, which closes the
        // pairing exchange.
        controller.setMessageCallback { operation, _, _ -> if (operation == CgmProtocol.END_SESSION) controller.disconnect() }
        controller.register()
        controller.pair()
        // Thirty seconds of device time let the pairing exchange finish before the controller is
        // unregistered.
        transmitter.advance(Duration.ofSeconds(30))
        controller.unregister()
        CgmsApplication.boxStore.boxFor(TransmitterEntity::class.java).put(TransmitterEntity().apply {
            // The id, key and MAC come from the controller after pairing, so the stored entity
            // matches the bond the device holds. The expirationTime of 14 is the number the
            // expiring-in-days text is later expected to show.
            deviceSn = SN; accessId = controller.id; encryptionKey = controller.key; deviceMac = controller.mac
            hypoThreshold = 3.9f; hyperThreshold = 10f; expirationTime = 14; sensorIndex = 1; sensorStartTime = java.util.Date(start)
        })
        return transmitter
    }

    private fun panel(home: HomeFragment): Fragment? = home.childFragmentManager.findFragmentById(R.id.layoutPanel)

    @Test
    fun thePanelShowsTheLatestReadingAndTheChartTheDayOfReadings() {
        // The 200 earlier records start 1439 minutes back and run every 5 minutes, so the last one
        // falls 444 minutes (7 h 24 min) before now and none overlaps the sensor's 3 hours.
        logIn()
        // and the day before it, of an earlier sensor, downloaded at login
        store(7, (0 until 200).map { System.currentTimeMillis() - 24 * 60 * MINUTE + MINUTE + it * 5 * MINUTE }, sensor = 0, fromServer = true) { 6f }
        val transmitter = pairedTransmitter()
        val main = openMain()
        // the app scans 30 s of every 90 s: it catches an advertisement within 3 minutes, then syncs
        transmitter.advance(Duration.ofMinutes(6))
        waitForHttp()

        val readings = CgmsApplication.boxStore.boxFor(CgmHistoryEntity::class.java).query()
            .equal(CgmHistoryEntity_.eventType, 7).order(CgmHistoryEntity_.deviceTime).build().find()
        // Only records with sensor index 1 come from the simulated device; the downloaded ones
        // carry sensor 0.
        val fromTransmitter = readings.count { it.sensorIndex == 1 }
        val model = TransmitterManager.instance().defaultModel
        assertTrue(fromTransmitter >= 180)
        val panel = main.page<HomeFragment>().requireView()
        // The panel must show the reading whose time equals the model's last history time; last()
        // takes the final match in time order.
        val shown = readings.last { it.deviceTime == model!!.lastHistoryDatetime }
        assertEquals(String.format("%.1f", shown.eventData), panel.findViewById<TextView>(R.id.glucoseTextView).text.toString())
        // Whole minutes since that reading, clamped at 0. A reading 150 s old gives 2, so the text
        // is "2" followed by min_ago; one under a minute old shows the now text instead.
        val minutes = maxOf(0L, (System.currentTimeMillis() - shown.deviceTime.time) / MINUTE)
        assertEquals(if (minutes == 0L) app.getString(R.string.now) else minutes.toString() + app.getString(R.string.min_ago),
            panel.findViewById<TextView>(R.id.timeTextView).text.toString())
        assertEquals(app.getString(R.string.Rising_slow), panel.findViewById<TextView>(R.id.tv_rising).text.toString())
        assertEquals(String.format(app.getString(R.string.expiring_in_days), 14), panel.findViewById<TextView>(R.id.tv_expired).text.toString())
        // Every type-7 record from both sensors must appear as an entry, counted across all
        // glucose sets.
        assertEquals(readings.size, ChartManager.instance().getGlucoseSets().sumOf { it.entryCount })
        screenshot(main, "home")

        // 6, 12 and 24 hours up to now; then the day picked in the date dialog
        val chart = panel.findViewById<GlucoseChart>(R.id.chart)
        for ((button, hours) in listOf(R.id.btn_1 to 12f, R.id.btn_2 to 24f, R.id.btn_0 to 6f)) {
            panel.findViewById<View>(button).performClick()
            // The x axis is in hours, so each button counts as done once the span is within 0.01
            // of 12, 24 or 6.
            waitFor { Math.abs(chart.xAxis.axisMaximum - chart.xAxis.axisMinimum - hours) < 0.01f }
        }
        panel.findViewById<View>(R.id.dateImageView).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_ok).performClick()
        val today = TimeUtils.zeroOfDay(System.currentTimeMillis() / 1000)
        // the 6 h window starts at that day's midnight, but ends no later than now
        val now = XAxisUtils.secondToX(System.currentTimeMillis() / 1000) + 0.5f
        // For example, at 14:00 the maximum is midnight plus 6, the x of 06:00; at 03:00 it is
        // now's x plus 0.5.
        assertEquals(minOf(XAxisUtils.secondToX(today) + 6f, now), chart.xAxis.axisMaximum, 0.01f)

        // landscape: the chart alone
        main.onConfigurationChanged(Configuration(main.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        // In landscape the bottom navigation, both panel containers and the action bar must be
        // gone.
        for (id in listOf(R.id.nav_view, R.id.layoutPanel, R.id.rl_panel, R.id.action_bar)) assertEquals(View.GONE, main.findViewById<View>(id).visibility)
        assertEquals(View.VISIBLE, chart.visibility)
    }

    @Test
    fun withoutATransmitterThePanelAsksForOneAndAnEndedSensorForANewOne() {
        logIn()
        val home = openMain().page<HomeFragment>()
        assertTrue(panel(home) is NoTransmitterFragment)

        val transmitter = pairedTransmitter()
        // The sensor is ended before MainActivity opens again; within two minutes of device time
        // the panel must switch to NewSensorFragment.
        transmitter.endSensor()
        val main = openMain()
        transmitter.advance(Duration.ofMinutes(2))
        assertTrue(panel(main.page<HomeFragment>()) is NewSensorFragment)
    }
}
