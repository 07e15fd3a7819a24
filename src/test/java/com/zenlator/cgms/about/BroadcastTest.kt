/*
 * Logs in, turns on Bluetooth, GPS and location permission, starts MainService and opens pairing
 * with a simulated transmitter, then waits for an explicit broadcast that carries a reading's time
 * and glucose value. All of the setup comes before the service and the pairing screen start. The
 * transmitter is stopped in the finally block, so it does not outlive a failed assertion.
 */
package com.zenlator.cgms.about

import android.bluetooth.BluetoothAdapter
import android.location.LocationManager
import cgms.transmitter.Transmitter
import com.zenlator.cgms.AppTest
import com.zenlator.cgms.activity.pair.PairActivity
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.util.permission.PermissionListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Job 46: of the public calls, the broadcast to other apps (com.brisafen): each new reading the app
// hears goes to AndroidAPS
class BroadcastTest : AppTest() {

    @Test
    fun eachNewReadingIsBroadcastToAndroidAps() {
        logIn()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(app).grantPermissions(*PermissionListener.location)
        // The start time is in whole seconds, 30 minutes back plus 10 s. Readings for minutes 0 to
        // 29 already exist, and the minute-30 reading falls due 10 s from now.
        val start = System.currentTimeMillis() / 1000 * 1000 - 30 * 60_000 + 10_000
        val transmitter = Transmitter.start("A1B2C3", start) { minute -> 5f + minute / 10f }
        try {
            startMainService()
            TransmitterManager.instance().getModel("A1B2C3")
            launch<PairActivity>()
            // Each poll moves the transmitter's clock on 1 s. Polling stops once an intent with
            // this action has been broadcast.
            waitFor(30) { transmitter.advance(Duration.ofSeconds(1)); shadowOf(app).broadcastIntents.any { it.action == "com.zenlator.cgms.EXTRA_BG" } }
            val bg = shadowOf(app).broadcastIntents.first { it.action == "com.zenlator.cgms.EXTRA_BG" }
            assertEquals("info.nightscout.androidaps.receivers.DataReceiver", bg.component!!.className)
            // The first broadcast is the minute-30 reading, the one that arrives live. None of the
            // earlier readings is broadcast ahead of it.
            assertEquals(start + 30 * 60_000, bg.getLongExtra("time", 0))
            // The value curve gives 5 + 30/10 = 8.0 at minute 30. The comparison allows a
            // tolerance of 0.01.
            assertEquals(5.0 + 30 / 10.0, bg.getDoubleExtra("bg", 0.0), 0.01)
        } finally {
            transmitter.stop()
        }
    }
}
