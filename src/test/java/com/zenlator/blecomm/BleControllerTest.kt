/*
 * Drives a real BleController through a fake BleAdapter under Robolectric. The fake records the
 * address it is asked to connect to and decodes each written command into a CgmProtocol frame. Its
 * helpers feed scan, connect, data and disconnect events into the adapter's callbacks. setUp
 * installs the fake and collects each (operation, success) report, so the tests check the exact
 * order of writes and reports.
 */
package com.zenlator.blecomm

import android.app.Application
import android.os.Looper
import com.zenlator.blecomm.controller.BleController
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BleControllerTest {

    private val address = "00:11:22:33:44:55"
    private val written = mutableListOf<CgmProtocol.Frame>()
    private val messages = mutableListOf<Pair<Int, Boolean>>()
    private var connecting: String? = null

    private val adapter = object : BleAdapter() {
        override fun executeStartScan() {}
        override fun executeStopScan() {}
        override fun isReadyToConnect(id: String) = true
        override fun executeConnect(id: String) { connecting = id }
        override fun executeDisconnect() = onDisconnected()
        // A write that does not unpack into a whole frame fails the test through the non-null
        // assertion.
        override fun executeWrite(data: ByteArray) { written += CgmProtocol.unpack(data)!! }
        fun scanned(record: ByteArray) { onScanRespond(address, 60, record); onAdvertise(address, 60, record) }
        fun connected() = onConnectSuccess()
        fun received(data: ByteArray) = onReceiveData(data)
        fun disconnected() = onDisconnected()
    }
    private val controller = BleController()

    @Before
    fun setUp() {
        BleController.setBleAdapter(adapter)
        controller.sn = "A1B2C3"
        controller.setMessageCallback { operation, success, _ -> messages += operation to success }
        controller.register()
    }

    private fun scanRecord(): ByteArray {
        val broadcast = ByteArray(CgmProtocol.BROADCAST_LENGTH)
        // Each AD structure starts with a length that counts its type byte plus its data, e.g. 7
        // is the type byte plus six name bytes. The name equals the sn set in setUp.
        return byteArrayOf(3, CgmProtocol.AD_TYPE_SERVICE_UUIDS.toByte(), 0, 0xF0.toByte()) +
                byteArrayOf(25, 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte()) + broadcast +
                byteArrayOf(7, CgmProtocol.AD_TYPE_COMPLETE_NAME.toByte()) + "A1B2C3".toByteArray()
    }

    private fun reply(operation: Int, payload: ByteArray = ByteArray(0)) =
        adapter.received(CgmProtocol.pack(operation, CgmProtocol.STATUS_DONE, payload))

    @Test
    fun pairingBondsWithTheGivenKeyThenSendsTheNextCommand() {
        // Before pairing, getHistories returns 0 rather than HISTORIES.
        assertEquals(0, controller.getHistories(1))
        assertEquals(CgmProtocol.PAIR, controller.pair())
        adapter.scanned(scanRecord())
        assertEquals(address, connecting)
        adapter.connected()
        assertEquals(CgmProtocol.PAIR, written.last().operation)
        assertArrayEquals(controller.id, written.last().payload)

        val key = ByteArray(CgmProtocol.KEY_LENGTH) { it.toByte() }
        // a reply split over two notifications
        val frame = CgmProtocol.pack(CgmProtocol.PAIR, CgmProtocol.STATUS_DONE, key)
        // The frame is cut after 20 bytes; the BOND write that follows shows the controller joined
        // both parts before acting.
        adapter.received(frame.copyOf(20))
        adapter.received(frame.copyOfRange(20, frame.size))
        assertEquals(CgmProtocol.BOND, written.last().operation)
        assertArrayEquals(key + controller.id, written.last().payload)

        reply(CgmProtocol.BOND)
        assertEquals(CgmProtocol.HISTORIES, controller.getHistories(1))
        assertEquals(CgmProtocol.HISTORIES, written.last().operation)
        // The report list must equal this one exactly, order included, so an extra or failed
        // report breaks it.
        assertEquals(listOf(1 to true, 2 to true, 4 to true, 6 to true), messages)
    }

    @Test
    fun aCommandFailsWhenTheTransmitterIsNotSeenOrTheLinkDrops() {
        // With id and key set beforehand, the command sent after connecting ends with a BOND
        // write, as asserted below.
        controller.id = "HOST".toByteArray()
        controller.key = ByteArray(CgmProtocol.KEY_LENGTH)
        controller.newSensor(true, 1_700_000_000)
        // No scan arrives while 20 seconds of main-looper time pass, so the pending command fails
        // with a single report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertEquals(listOf(1 to false), messages)

        controller.newSensor(true, 1_700_000_000)
        adapter.scanned(scanRecord())
        adapter.connected()
        assertEquals(CgmProtocol.BOND, written.last().operation)
        adapter.disconnected()
        // The drop after BOND adds one failed report after the two successes from the new attempt.
        assertEquals(listOf(1 to false, 1 to true, 2 to true, 3 to false), messages)
    }
}
