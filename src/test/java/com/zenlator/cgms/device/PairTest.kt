/*
 * Checks pairing from three entry points: the pair() helper for a typed serial number, the scan
 * screen given a QR result, and the input screen confirmed empty. Each test reads its outcome from
 * several places at once: TransmitterManager's default model, the simulated transmitter's state
 * and requests, the Backend's list for PHONE and the dialog texts. Together these cover the app,
 * the device and the server.
 */
package com.zenlator.cgms.device

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import cgms.server.Backend
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.ml.scan.HmsScan
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.pair.InputTransmitterActivity
import com.zenlator.cgms.activity.pair.PairActivity
import com.zenlator.cgms.activity.pair.ScanTransmitterActivity
import com.zenlator.cgms.manager.TransmitterManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Jobs 11 and 12: a serial number typed or scanned, pairing over BLE and registering with the server
class PairTest : DeviceTest() {

    @Test
    fun aTypedSerialNumberIsPairedAndRegistered() {
        pair()

        // The stored MAC must be the simulated device's address, and the access id must be the
        // exact bytes the device recorded as its bonded host, so both sides agree on the bond.
        val entity = TransmitterManager.instance().defaultModel!!.entity
        assertEquals(transmitter.address, entity.deviceMac)
        assertArrayEquals(transmitter.bondedHost, entity.accessId)
        // The server must hold exactly one transmitter for this phone, and it must be the paired
        // one.
        assertEquals(listOf(SN), Backend.transmitters(PHONE))
        assertFalse(app.getString(R.string.net_error) in dialogTexts())
    }

    @Test
    fun withoutANetworkNetErrorShowsAndNothingIsSearched() {
        logIn()
        startMainService()
        switchOn()
        // The network goes off only after the service and the switch are up, so any failure comes
        // from the serial number step and not from startup.
        networkOff()
        enterSerialNumber()
        // Thirty simulated seconds give a scan time to run; even so, the device must have seen no
        // request.
        transmitter.advance(Duration.ofSeconds(30))

        assertTrue(app.getString(R.string.net_error) in dialogTexts())
        assertTrue(transmitter.requests.isEmpty())
        assertFalse(transmitter.isConnected)
    }

    private fun scanned(code: String): ScanTransmitterActivity {
        val scan = launch<ScanTransmitterActivity>(Intent().putExtra("immediately", true))
        // The scanner view is the frame's first child, and a QR result is delivered to it
        // directly.
        val frame = scan.findViewById<FrameLayout>(R.id.fra_scan)
        (frame.getChildAt(0) as RemoteView).deliverResults(HmsScan(HmsScan.QRCODE_SCAN_TYPE, code))
        return scan
    }

    @Test
    fun aScannedCodeGivesItsLastSixCharactersAndAShortOrBlankOneNothing() {
        assertTrue(scanned("https://t.example/sn/c4d5e6").isFinishing)
        assertEquals(SN, TransmitterManager.instance().defaultModel!!.entity.deviceSn)
        // A recognised serial number must lead on to PairActivity.
        assertEquals(PairActivity::class.java.name, nextStarted()!!.component!!.className)

        TransmitterManager.instance().removeDefaultModel()
        // A four-character code is shorter than six, so the screen must finish without setting a
        // default model.
        assertTrue(scanned("C4D5").isFinishing)
        assertNull(TransmitterManager.instance().defaultModel)
        // The queue is cleared so that the later null check concerns only what the empty confirm
        // starts.
        shadowOf(app).clearNextStartedActivities()
        val input = launch<InputTransmitterActivity>(Intent().putExtra("immediately", true))
        input.findViewById<View>(R.id.bt_confirm).performClick()
        assertTrue(input.isFinishing)
        assertNull(TransmitterManager.instance().defaultModel)
        assertNull(nextStarted())
    }
}
