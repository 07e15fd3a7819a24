/*
 * Checks removing a paired transmitter from its settings screen, with and without a network. Both
 * tests pair first, then press a button in the list's first row, then check three stores with
 * assertForgotten. The simulated device's bondedHost tells whether the device itself was released.
 */
package com.zenlator.cgms.device

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cgms.server.Backend
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.settings.TransmitterSettingsActivity
import com.zenlator.cgms.entity.objectbox.TransmitterEntity
import com.zenlator.cgms.manager.TransmitterManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Duration

// Job 13: unpair and force delete from the transmitter settings
class TransmitterSettingsTest : DeviceTest() {

    /**
     * The buttons live in the row at adapter position 0; the !! fails the test if that row is not
     * bound.
     */
    private fun button(settings: Activity, id: Int): View =
        settings.findViewById<RecyclerView>(R.id.recycler).findViewHolderForAdapterPosition(0)!!.itemView.findViewById(id)

    /**
     * Forgotten means gone from the server's list for PHONE, from TransmitterManager and from the
     * TransmitterEntity box.
     */
    private fun assertForgotten() {
        assertTrue(Backend.transmitters(PHONE).isEmpty())
        assertTrue(TransmitterManager.instance().transmitters.isEmpty())
        assertEquals(0, CgmsApplication.boxStore.boxFor(TransmitterEntity::class.java).count())
    }

    @Test
    fun unpairingFreesTheTransmitterAndTheServerForgetsIt() {
        pair()
        // its next advertisement is a minute after the one it was paired on
        transmitter.advance(Duration.ofSeconds(45))
        val settings = launch<TransmitterSettingsActivity>()
        button(settings, R.id.button_unpair).performClick()
        waitFor(40) { settings.isFinishing }

        // A null bonded host means the device was unpaired over BLE, not just deleted locally.
        assertNull(transmitter.bondedHost)
        assertForgotten()
    }

    @Test
    fun withoutANetworkUnpairingShowsNetErrorAndAForcedDeleteForgetsIt() {
        pair()
        // The request count before the network goes off; unpairing must add none to it.
        val requests = transmitter.requests.size
        networkOff()
        val settings = launch<TransmitterSettingsActivity>()
        button(settings, R.id.button_unpair).performClick()
        transmitter.advance(Duration.ofSeconds(60))
        assertTrue(app.getString(R.string.net_error) in dialogTexts())
        assertEquals(requests, transmitter.requests.size)

        button(settings, R.id.button_delete).performClick()
        confirm(settings)
        waitFor { settings.isFinishing }
        // The forced delete leaves the device bonded, yet it must still clear every record.
        assertNotNull(transmitter.bondedHost)
        assertForgotten()
    }
}
