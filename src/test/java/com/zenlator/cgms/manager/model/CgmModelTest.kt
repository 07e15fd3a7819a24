/*
 * Runs CgmModel against a real ObjectBox store and checks how transmitter history blocks become
 * CgmHistoryEntity rows. openStore gives each test a fresh store in a temporary directory and
 * tells CgmParser which class to build records as. It also logs user-1 into MMKV with
 * UserManager's cached id cleared. closeStore closes the store and deletes it. The test saves one
 * block three times, including a truncated copy, and expects no duplicate rows. It then merges raw
 * values into one stored reading with saveFullHistoriesAndContinueSync.
 */
package com.zenlator.cgms.manager.model

import android.app.Application
import com.tencent.mmkv.MMKV
import com.zenlator.blecomm.CgmProtocol
import com.zenlator.blecomm.parser.CgmParser
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.entity.objectbox.MyObjectBox
import com.zenlator.cgms.entity.objectbox.TransmitterEntity
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity_
import com.zenlator.cgms.manager.UserManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.nio.file.Files
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CgmModelTest {
    /**
     * Temporary ObjectBox directory, deleted after each test.
     */
    private lateinit var dir: File

    @Before
    fun openStore() {
        dir = Files.createTempDirectory("objectbox").toFile()
        // The model under test and the assertions both read this shared store.
        CgmsApplication.boxStore = MyObjectBox.builder().directory(dir).build()
        CgmParser.setHistoryClass(CgmHistoryEntity::class.java)
        MMKV.defaultMMKV().encode("userId", "user-1")
        // UserManager keeps the id of a user an earlier test in this JVM logged in
        UserManager::class.java.getDeclaredField("userId").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun closeStore() {
        // Closed before deletion so no open store still uses the directory.
        CgmsApplication.boxStore.close()
        dir.deleteRecursively()
    }

    // a record as the transmitter sends it (CgmProtocol): time, eventIndex, sensorIndex, type, value
    private fun record(second: Long, eventIndex: Int, sensorIndex: Int, type: Int, value: Float, raw: Float? = null) =
        CgmProtocol.allocate(if (raw == null) 13 else 49).putInt(second.toInt()).putShort(eventIndex.toShort())
            .putShort(sensorIndex.toShort()).put(type.toByte()).putFloat(value)
            .apply { if (raw != null) repeat(9) { putFloat(raw + it) } }.array()

    @Test
    fun aHistoryBlockIsStoredOnceForTheUserAndItsRawValuesMergedLater() {
        // deviceSn and id reappear on each stored reading as deviceSn and deviceId.
        val entity = TransmitterEntity().apply { deviceSn = "A1B2C3"; id = "device-1"; accessId = "0000BEEF".toByteArray() }
        val model = CgmModel(entity)
        val t = 1_700_000_000L
        // Three 13-byte records, five minutes apart: event 1 of type 4 with 60, then type 7
        // readings of 5.5 and 6.0.
        val block = record(t, 1, 1, 4, 60f) + record(t + 300, 2, 1, 7, 5.5f) + record(t + 600, 3, 1, 7, 6.0f)

        model.saveHistoriesAndContinueSync(block)
        model.saveHistoriesAndContinueSync(block)
        // 20 bytes hold one whole record and 7 bytes of the next. Like the repeated block, they
        // add no row.
        model.saveHistoriesAndContinueSync(block.copyOf(20))

        val box = CgmsApplication.boxStore.boxFor(CgmHistoryEntity::class.java)
        val stored = box.query().order(CgmHistoryEntity_.eventIndex).build().find()
        // Three rows after three saves: event indexes already stored are not stored again.
        assertEquals(listOf(1, 2, 3), stored.map { it.eventIndex })
        val reading = stored[1]
        assertEquals(listOf("A1B2C3", "device-1", "user-1"), listOf(reading.deviceSn, reading.deviceId, reading.authorizationId))
        // deviceTime is the record's seconds times 1000 ms.
        assertEquals(Date((t + 300) * 1000), reading.deviceTime)
        assertEquals(5.5f, reading.eventData)
        // Each row has its own 32-character recordUuid.
        assertEquals(3, stored.map { it.recordUuid }.filter { it.length == 32 }.toSet().size)
        // the sync position and the sensor start are kept with the transmitter
        val saved = CgmsApplication.boxStore.boxFor(TransmitterEntity::class.java).get(entity.idx!!)
        // eventIndex is the last saved index, 3, and sensorStartTime equals the first record's
        // time t.
        assertEquals(3, saved.eventIndex)
        assertEquals(Date(t * 1000), saved.sensorStartTime)

        // A 49-byte record with event 2's header followed by nine raw floats, 100 through 108.
        model.saveFullHistoriesAndContinueSync(record(t + 300, 2, 1, 7, 5.5f, 100f))
        val merged = box.get(reading.idx!!)
        // The values merge into the existing event 2 row rather than a new one: rawData1 is 100,
        // rawData9 is 108, and dataStatus becomes 1.
        assertEquals(listOf(100f, 108f), listOf(merged.rawData1, merged.rawData9))
        assertEquals(1, merged.dataStatus)
        // Event 3 received no raw values, and the row count stays 3.
        assertNull(box.get(stored[2].idx!!).rawData1)
        assertEquals(3, box.count())
    }
}
