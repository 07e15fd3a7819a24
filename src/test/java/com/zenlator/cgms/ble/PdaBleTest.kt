/*
 * Runs the app's BLE controller against the simulated transmitter with no activities involved. The
 * test records every operation the controller reports through its message callback. The callback
 * copies what the app does: after a successful bond it reads histories from index 20, and on
 * END_SESSION it disconnects. Each test advances the transmitter 30 s, which covers the
 * advertisement due 10 s in and the whole exchange after it.
 */
package com.zenlator.cgms.ble

import android.bluetooth.BluetoothAdapter
import cgms.transmitter.Transmitter
import com.zenlator.blecomm.CgmProtocol
import com.zenlator.blecomm.controller.BleController
import com.zenlator.blecomm.entity.BleMessage
import com.zenlator.blecomm.parser.CgmParser
import com.zenlator.cgms.entity.BroadcastEntity
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// The app's BLE stack as CgmsApplication installs it (PdaBle on the ViseBle stand-in, BleController,
// CgmParser) against the simulated transmitter.
@RunWith(RobolectricTestRunner::class)
class PdaBleTest {

    private val sn = "A1B2C3"
    /**
     * The callback appends to this list in the order the operations complete.
     */
    private val messages = mutableListOf<BleMessage>()
    private val controller = BleController()
    // 30 readings so far; its next minute (a reading, then an advertisement) is 10 s away
    private val start = System.currentTimeMillis() / 1000 * 1000 - 30 * 60_000 + 10_000
    private lateinit var transmitter: Transmitter

    @Before
    fun setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // The reading at minute m is 5 + m/10.
        transmitter = Transmitter.start(sn, start) { minute -> 5f + minute / 10f }
        controller.sn = sn
        controller.setMessageCallback { operation, success, data ->
            messages += BleMessage(operation, success, data)
            // as PairActivity and MainService do
            if (operation == CgmProtocol.BOND && success) controller.getHistories(20)
            if (operation == CgmProtocol.END_SESSION) controller.disconnect()
        }
        controller.register()
    }

    @After
    fun tearDown() {
        // The controller is unregistered before the transmitter stops.
        controller.unregister()
        transmitter.stop()
    }

    private fun operations() = messages.map { it.operation to it.isSuccess }

    @Test
    fun pairsThroughTheScanAndReadsTheHistoriesFromAnEventIndex() {
        controller.pair()
        transmitter.advance(Duration.ofSeconds(30))

        // This is the full sequence of operation codes with their success flags, in order; every
        // one succeeds.
        assertEquals(listOf(1 to true, 2 to true, 4 to true, 6 to true, 9 to true, 7 to true, 3 to true), operations())
        assertEquals(transmitter.address, controller.mac)
        assertArrayEquals(controller.id, transmitter.bondedHost)
        // The first message is the advertisement. Its event index 31 is the minute-30 reading,
        // because indexes here run one ahead of minutes.
        val advertised = CgmParser.getBroadcast<BroadcastEntity>(messages[0].data).cgmHistory!!
        assertEquals(31, advertised.eventIndex)

        // The fifth message carries the histories: indexes 20 to 31, twelve readings. Index 20 is
        // minute 19, so its value is 5 + 19/10 = 6.9 at start + 19 min.
        val histories = CgmParser.getHistories<CgmHistoryEntity>(messages[4].data)
        assertEquals((20..31).toList(), histories.map { it.eventIndex })
        assertEquals(5f + 19 / 10f, histories[0].eventData)
        assertEquals(start + 19 * 60_000, histories[0].deviceTime.time)
    }

    @Test
    fun aHostWithoutTheTransmittersKeyIsRefusedAtBond() {
        // This id and key are not ones the transmitter bonded with.
        controller.id = "0000BEEF".toByteArray()
        controller.key = ByteArray(CgmProtocol.KEY_LENGTH)
        controller.getHistories(1)
        transmitter.advance(Duration.ofSeconds(30))

        // Bond fails and the session ends. Bond was the only request the transmitter received, so
        // no histories were read.
        assertEquals(listOf(1 to true, 2 to true, 6 to false, 3 to true), operations())
        assertEquals(CgmProtocol.BOND, transmitter.requests.single().operation)
    }
}
