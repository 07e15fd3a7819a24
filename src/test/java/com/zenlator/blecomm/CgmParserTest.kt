/*
 * Checks the byte layouts CgmParser decodes and the frames CgmProtocol packs and unpacks. Each
 * test builds a buffer field by field with CgmProtocol.allocate, runs it through a parser getter
 * and compares the filled entity. It then feeds a cut or altered buffer and expects null. The
 * entity classes are registered once in the companion before any test calls the parser, and the
 * 13-byte buffer from record is reused inside the broadcast, the history list and the full
 * history.
 */
package com.zenlator.blecomm

import com.zenlator.blecomm.parser.CgmParser
import com.zenlator.cgms.entity.BroadcastEntity
import com.zenlator.cgms.entity.CgmDeviceEntity
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import com.zenlator.cgms.entity.objectbox.event.CgmConfEntity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test

class CgmParserTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun registerClasses() {
            CgmParser.setDeviceInfoClass(CgmDeviceEntity::class.java)
            CgmParser.setDeviceConfigClass(CgmConfEntity::class.java)
            CgmParser.setHistoryClass(CgmHistoryEntity::class.java)
            CgmParser.setBroadcastClass(BroadcastEntity::class.java)
        }
    }

    /**
     * The header is 12 bytes: 6 of serial, three single bytes, a 2-byte capacity and a length
     * byte, then the edition. The buffer is sized from the real edition, so passing editionLength
     * 9 with the 5-byte "1.2.7" declares 4 more bytes than the buffer holds.
     */
    private fun deviceInfo(edition: String, editionLength: Int = edition.length) =
        CgmProtocol.allocate(12 + edition.length).put("A1B2C3".toByteArray()).put(0).put(2).put(3)
            .putShort(20160).put(editionLength.toByte()).put(edition.toByteArray()).array()

    @Test
    fun deviceInfoIsDecodedAndAWrongLengthRejected() {
        val entity = CgmParser.getDeviceInfo<CgmDeviceEntity>(deviceInfo("1.2.7"))
        assertEquals("A1B2C3", entity.sn)
        assertEquals(0, entity.endian)
        assertEquals(2, entity.deviceType)
        assertEquals(3, entity.model)
        assertEquals(20160, entity.capacity)
        assertEquals("1.2.7", entity.edition)
        // A length byte of 9 against 5 edition bytes must give null.
        assertNull(CgmParser.getDeviceInfo<CgmDeviceEntity>(deviceInfo("1.2.7", 9)))
    }

    @Test
    fun configFillsTheEntityInTheOrderItExports() {
        // Parameter i holds i + 1, so a shifted or swapped float shows up as a wrong value at its
        // position in the export.
        val values = FloatArray(CgmProtocol.PARAM_COUNT) { it + 1f }
        val payload = CgmProtocol.allocate(values.size * 4).apply { values.forEach { putFloat(it) } }.array()
        val entity = CgmParser.getDeviceConfig<CgmConfEntity>(payload)
        assertEquals(1f, entity.expirationTime)
        // every parameter but the last (imagRefOffset, which has no setter) comes back in place
        assertArrayEquals(values.copyOf(40) + 0f, entity.toByteArray(), 0f)
        // A payload cut to forty floats (160 bytes) must be rejected with null.
        assertNull(CgmParser.getDeviceConfig<CgmConfEntity>(payload.copyOf(40 * 4)))
    }

    /**
     * The 13 bytes are a seconds timestamp that grows 60 s per event index, a 2-byte event index,
     * sensor index 2, one type byte and a float value.
     */
    private fun record(eventIndex: Int, eventType: Int, value: Float) = CgmProtocol.allocate(13)
        .putInt(1_700_000_000 + eventIndex * 60).putShort(eventIndex.toShort()).putShort(2)
        .put(eventType.toByte()).putFloat(value).array()

    @Test
    fun broadcastAndHistoriesFillTheHistoryEntities() {
        // The 4-byte time and a 13-byte record are followed by a state byte, a short that no
        // assertion reads and the limit bytes 39 and 133. These come back as tenths, 3.9 and 13.3,
        // which shows 133 is read unsigned even though it is negative as a signed byte.
        val payload = CgmProtocol.allocate(CgmProtocol.BROADCAST_LENGTH).putInt(1_700_000_900)
            .put(record(12, 7, 6.5f)).put(1).putShort(0x1234).put(39).put(133.toByte()).array()
        val broadcast = CgmParser.getBroadcast<BroadcastEntity>(payload)
        assertEquals(1_700_000_900L, broadcast.datetime)
        assertEquals(1, broadcast.state)
        assertEquals(3.9f, broadcast.hypo)
        assertEquals(13.3f, broadcast.hyper)
        val latest = broadcast.cgmHistory!!
        assertEquals(12, latest.eventIndex)
        assertEquals(2, latest.sensorIndex)
        assertEquals(7, latest.eventType)
        assertEquals(6.5f, latest.eventData)
        // Event 12 is stamped 1_700_000_000 + 12 x 60 = 1_700_000_720 s, which deviceTime holds in
        // milliseconds.
        assertEquals(1_700_000_720_000L, latest.deviceTime.time)

        val histories = CgmParser.getHistories<CgmHistoryEntity>(record(1, 4, -1f) + record(2, 7, 5.5f))
        assertEquals(listOf(1, 2), histories.map { it.eventIndex })
        assertEquals(listOf(-1f, 5.5f), histories.map { it.eventData })
        // A single record cut to 12 bytes must give null.
        assertNull(CgmParser.getHistories<CgmHistoryEntity>(record(1, 7, 5f).copyOf(12)))

        // Nine floats, 0.5 to 8.5, follow the record as raw data; the first lands in rawData1 and
        // the last in rawData9.
        val raw = CgmProtocol.allocate(36).apply { repeat(9) { putFloat(it + 0.5f) } }.array()
        val full = CgmParser.getFullHistories<CgmHistoryEntity>(record(3, 7, 6f) + raw).single()
        assertEquals(listOf(0.5f, 8.5f), listOf(full.rawData1, full.rawData9))
    }

    @Test
    fun framesWithAWrongCrcOrLengthAreRejected() {
        val frame = CgmProtocol.pack(CgmProtocol.CALIBRATION, CgmProtocol.STATUS_DONE, byteArrayOf(1))
        val unpacked = CgmProtocol.unpack(frame)!!
        assertEquals(CgmProtocol.CALIBRATION, unpacked.operation)
        assertEquals(CgmProtocol.STATUS_DONE, unpacked.status)
        assertArrayEquals(byteArrayOf(1), unpacked.payload)

        // Each damaged copy must fail to unpack: one with byte 6 zeroed, one a byte short and one
        // with byte 4 set to 2.
        assertNull(CgmProtocol.unpack(frame.copyOf().also { it[6] = 0 }))
        assertNull(CgmProtocol.unpack(frame.copyOf(frame.size - 1)))
        assertNull(CgmProtocol.unpack(frame.copyOf().also { it[4] = 2 }))
    }
}
