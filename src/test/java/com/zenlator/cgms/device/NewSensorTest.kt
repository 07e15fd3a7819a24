/*
 * Drives the new-sensor flow on the home screen against the simulated transmitter. sensorEnded
 * pairs, ends the sensor and advances time until the home panel switches to NewSensorFragment. It
 * then stops 10 s before an advertisement, so the command a button sends goes out at the next one.
 * Each test then advances 20 s and checks the result: sensor index 2 after starting a new sensor,
 * 1 after keeping the old one.
 */
package com.zenlator.cgms.device

import android.view.View
import com.zenlator.blecomm.CgmProtocol
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.MainActivity
import com.zenlator.cgms.fragment.HomeFragment
import com.zenlator.cgms.fragment.home.GlucosePanelFragment
import com.zenlator.cgms.fragment.home.NewSensorFragment
import com.zenlator.cgms.fragment.home.WarmingUpFragment
import com.zenlator.cgms.manager.ActivityManager
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.Duration

// Job 14: the transmitter asks for a new sensor; a new one is started and warms up, or the old one is kept
class NewSensorTest : DeviceTest() {

    private lateinit var main: MainActivity

    /**
     * The panel is the child fragment in layoutPanel of the single HomeFragment.
     */
    private fun panel() = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        .childFragmentManager.findFragmentById(R.id.layoutPanel)

    /**
     * Paired; the sensor ends, and the home screen, scanning again (30 s of every 90), hears it at
     * an advertisement.
     */
    private fun sensorEnded() {
        pair()
        transmitter.endSensor()
        main = launch()
        // Time moves on in 5-second steps until a scan hears the ended sensor.
        waitFor(60) {
            transmitter.advance(Duration.ofSeconds(5))
            panel() is NewSensorFragment
        }
        shortlyBeforeTheNextAdvertisement()
    }

    /**
     * These are the running threads whose names start with Timer-, used to see whether the warm-up
     * panels' timers stop.
     */
    private fun timers() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") }.toSet()

    @Test
    fun aNewSensorIsStartedAndWarmsUp() {
        sensorEnded()
        // Timers already running before the click are excluded, so only timers started afterwards
        // count.
        val timers = timers()
        panel()!!.requireView().findViewById<View>(R.id.button_new_sensor).performClick()
        waitForHttp()
        transmitter.advance(Duration.ofSeconds(20))
        assertEquals(2, transmitter.sensorIndex)

        waitFor(60) {
            transmitter.advance(Duration.ofSeconds(5))
            panel() is WarmingUpFragment
        }
        // leaving the screens stops the warm-up panels' minute timers
        ActivityManager.getActivityManager().popAllActivity()
        destroyFinished()
        // After the screens are destroyed, no Timer thread remains beyond the set that existed
        // before.
        waitFor { (timers() - timers).isEmpty() }
    }

    @Test
    fun withoutANetworkTheNewSensorIsStartedWithoutItsConfig() {
        sensorEnded()
        // With no network, the sensor config cannot be fetched, yet the new sensor is still
        // started.
        networkOff()
        panel()!!.requireView().findViewById<View>(R.id.button_new_sensor).performClick()
        transmitter.advance(Duration.ofSeconds(20))
        assertEquals(2, transmitter.sensorIndex)
    }

    @Test
    fun keepingTheOldSensorResumesItsReadings() {
        sensorEnded()
        panel()!!.requireView().findViewById<View>(R.id.button_old_sensor).performClick()
        confirm(main)
        transmitter.advance(Duration.ofSeconds(20))
        // When the old sensor is kept, the NEW_SENSOR request carries 0 in its first payload byte.
        assertEquals(0, transmitter.requests.last { it.operation == CgmProtocol.NEW_SENSOR }.payload[0].toInt())
        assertEquals(1, transmitter.sensorIndex)
        waitFor { panel() is GlucosePanelFragment }
    }
}
