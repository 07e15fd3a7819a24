/*
 * Decodes device-info, configuration, broadcast and history payloads into objects of classes the
 * app registers, creating each by its no-argument constructor and filling it through the parser
 * interfaces. The four class fields are static and shared by every caller, so each setter must run
 * before its matching get method, or newInstance throws NullPointerException on the null class.
 * Each get method checks the payload length first and returns null for a null or mis-sized array.
 */
package com.zenlator.blecomm.parser;

import com.zenlator.blecomm.CgmProtocol;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns reply and broadcast payloads (layout in CgmProtocol) into instances of the classes the app
 * registers, filled through their parser interfaces. A payload of the wrong length gives null.
 */
@SuppressWarnings("unchecked")
public class CgmParser {

    /**
     * Each must name a class with a no-argument constructor that implements the matching parser
     * interface, or parsing throws.
     */
    private static Class<?> deviceInfoClass;
    private static Class<?> deviceConfigClass;
    private static Class<?> historyClass;
    private static Class<?> broadcastClass;

    public static void setDeviceInfoClass(Class<?> deviceInfoClass) {
        CgmParser.deviceInfoClass = deviceInfoClass;
    }

    public static void setDeviceConfigClass(Class<?> deviceConfigClass) {
        CgmParser.deviceConfigClass = deviceConfigClass;
    }

    public static void setHistoryClass(Class<?> historyClass) {
        CgmParser.historyClass = historyClass;
    }

    public static void setBroadcastClass(Class<?> broadcastClass) {
        CgmParser.broadcastClass = broadcastClass;
    }

    /**
     * A missing or failing constructor surfaces as IllegalStateException wrapping the reflective
     * cause; the cast is unchecked, so a class lacking the interface fails only at the caller's
     * assignment, as ClassCastException.
     */
    private static <T> T newInstance(Class<?> clazz) {
        try {
            return (T) clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T getDeviceInfo(byte[] data) {
        // The edition length sits in byte 11, so the minimum length is checked before byte 11 is
        // read, and the total must be the minimum plus that length: a length byte of 5 needs
        // exactly minimum + 5 bytes.
        if (data == null || data.length < CgmProtocol.DEVICE_INFO_MIN_LENGTH
                || data.length != CgmProtocol.DEVICE_INFO_MIN_LENGTH + (data[11] & 0xFF)) {
            return null;
        }
        ByteBuffer buffer = CgmProtocol.buffer(data);
        CgmDeviceEntity entity = newInstance(deviceInfoClass);
        // Bytes 0 to 5 hold the serial number as ASCII; the single bytes after it are masked with
        // 0xFF so 0xC8 reads as 200, not -56.
        entity._setSn(new String(data, 0, 6, StandardCharsets.US_ASCII));
        entity._setEndian(data[6] & 0xFF);
        entity._setDeviceType(data[7] & 0xFF);
        entity._setModel(data[8] & 0xFF);
        // An absolute read of bytes 9 and 10, masked to 0..65535; it leaves the buffer position
        // untouched.
        entity._setCapacity(buffer.getShort(9) & 0xFFFF);
        entity._setEdition(new String(data, 12, data[11] & 0xFF, StandardCharsets.US_ASCII));
        return (T) entity;
    }

    public static <T> T getDeviceConfig(byte[] data) {
        // Each of the forty getFloat calls below advances four bytes, so their order must follow
        // the payload order exactly.
        if (data == null || data.length != CgmProtocol.PARAM_COUNT * 4) {
            return null;
        }
        ByteBuffer buffer = CgmProtocol.buffer(data);
        CgmConfigEntity entity = newInstance(deviceConfigClass);
        entity.setEt(buffer.getFloat());
        entity.setCf(buffer.getFloat());
        entity.setOfs(buffer.getFloat());
        entity.setCf1(buffer.getFloat());
        entity.setCf2(buffer.getFloat());
        entity.setCf3(buffer.getFloat());
        entity.setCf4(buffer.getFloat());
        entity.setCf5(buffer.getFloat());
        entity.setCfh2(buffer.getFloat());
        entity.setCfh3(buffer.getFloat());
        entity.setCfh4(buffer.getFloat());
        entity.setOfs1(buffer.getFloat());
        entity.setOfs2(buffer.getFloat());
        entity.setOfs3(buffer.getFloat());
        entity.setOfs4(buffer.getFloat());
        entity.setOfs5(buffer.getFloat());
        entity.setOfsh2(buffer.getFloat());
        entity.setOfsh3(buffer.getFloat());
        entity.setOfsh4(buffer.getFloat());
        entity.setIb(buffer.getFloat());
        entity.setIrd(buffer.getFloat());
        entity.setInl1(buffer.getFloat());
        entity.setInl0(buffer.getFloat());
        entity.setCfls(buffer.getFloat());
        entity.setCfus(buffer.getFloat());
        entity.setSfl(buffer.getFloat());
        entity.setSfu(buffer.getFloat());
        entity.setRl(buffer.getFloat());
        entity.setRu(buffer.getFloat());
        entity.setRns(buffer.getFloat());
        entity.setRr(buffer.getFloat());
        entity.setRrf(buffer.getFloat());
        entity.setRrcsh(buffer.getFloat());
        entity.setRrcph(buffer.getFloat());
        entity.setRrsc(buffer.getFloat());
        entity.setIl(buffer.getFloat());
        entity.setIu(buffer.getFloat());
        entity.setIr(buffer.getFloat());
        entity.setIrf(buffer.getFloat());
        entity.setIrsc(buffer.getFloat());
        return (T) entity;
    }

    /**
     * Reads one 13-byte record from the buffer's current position (4-byte time, two 2-byte
     * indexes, 1-byte type, 4-byte float value) and leaves the position after it, which lets
     * callers read records back to back.
     */
    private static CgmHistoryEntity readHistory(ByteBuffer buffer) {
        CgmHistoryEntity entity = newInstance(historyClass);
        // Masking into a long keeps times at or past 2^31 positive: 0x80000000 becomes 2147483648,
        // not a negative number.
        entity._setDatetime(buffer.getInt() & 0xFFFFFFFFL);
        entity._setEventIndex(buffer.getShort() & 0xFFFF);
        entity._setSensorIndex(buffer.getShort() & 0xFFFF);
        entity._setEventType(buffer.get() & 0xFF);
        entity._setEventValue(buffer.getFloat());
        return entity;
    }

    public static <T> T getBroadcast(byte[] data) {
        if (data == null || data.length != CgmProtocol.BROADCAST_LENGTH) {
            return null;
        }
        ByteBuffer buffer = CgmProtocol.buffer(data);
        CgmBroadcastEntity entity = newInstance(broadcastClass);
        entity._setDatetime(buffer.getInt() & 0xFFFFFFFFL);
        // The embedded record follows the 4-byte time, so it spans bytes 4 to 16.
        entity._setCgmHistory(readHistory(buffer));
        entity._setState(data[CgmProtocol.BROADCAST_STATE] & 0xFF);
        // Thresholds travel as tenths of mmol/L in one unsigned byte: 39 gives 3.9, and the
        // largest possible is 25.5.
        entity._setHypo((data[CgmProtocol.BROADCAST_HYPO] & 0xFF) / 10f);
        entity._setHyper((data[CgmProtocol.BROADCAST_HYPER] & 0xFF) / 10f);
        return (T) entity;
    }

    /**
     * The brief records of a HISTORIES reply, oldest first.
     */
    public static <T> List<T> getHistories(byte[] data) {
        // An empty array passes this check and yields an empty list; a length that isn't a whole
        // number of records yields null.
        if (data == null || data.length % CgmProtocol.HISTORY_LENGTH != 0) {
            return null;
        }
        ByteBuffer buffer = CgmProtocol.buffer(data);
        List<T> histories = new ArrayList<>();
        while (buffer.hasRemaining()) {
            histories.add((T) readHistory(buffer));
        }
        return histories;
    }

    /**
     * The full records of a FULL_HISTORIES reply, oldest first, each with its nine raw values.
     */
    public static <T> List<T> getFullHistories(byte[] data) {
        if (data == null || data.length % CgmProtocol.FULL_HISTORY_LENGTH != 0) {
            return null;
        }
        ByteBuffer buffer = CgmProtocol.buffer(data);
        List<T> histories = new ArrayList<>();
        while (buffer.hasRemaining()) {
            CgmHistoryEntity entity = readHistory(buffer);
            // Each full record is a brief record followed by RAW_VALUE_COUNT floats, read in that
            // order before the next record starts.
            float[] rawValue = new float[CgmProtocol.RAW_VALUE_COUNT];
            for (int i = 0; i < rawValue.length; i++) {
                rawValue[i] = buffer.getFloat();
            }
            entity._setRawValue(rawValue);
            histories.add((T) entity);
        }
        return histories;
    }
}
