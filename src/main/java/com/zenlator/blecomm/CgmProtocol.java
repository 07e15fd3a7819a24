package com.zenlator.blecomm;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The byte layout spoken between the app and the transmitter. Every multi-byte field is
 * little-endian; times are epoch seconds (u32); glucose and thresholds are mmol/L.
 *
 * Advertising (legacy, 31 bytes each part):
 *   advertisement: the 16-bit service UUID list (AD type 0x03) = 0xF000, which the app's scan
 *     filters on, then Manufacturer Specific Data (AD type 0xFF): company id 0xFFFF (u16), then
 *     the broadcast payload below.
 *   scan response: Complete Local Name (AD type 0x09) = the 6-character serial number.
 * Broadcast payload (22 bytes, BleMessage op 1 data):
 *   0  u32 datetime: the transmitter's clock now
 *   4  13-byte brief history record: the latest event
 *   17 u8  state: 0 normal, 1 transmitter stabilising, 2 sensor error
 *   18 u16 bonded host: CRC-16 of the host id bonded to the transmitter, 0 = none
 *   20 u8  hypo threshold, 0.1 mmol/L
 *   21 u8  hyper threshold, 0.1 mmol/L
 * Brief history record (13 bytes): u32 datetime, u16 eventIndex, u16 sensorIndex, u8 eventType,
 *   f32 eventValue (glucose in mmol/L; minutes of warm-up left, or -1 = new sensor needed, for
 *   eventType 4). Full history record (49 bytes): a brief record, then 9 x f32 raw values.
 *
 * GATT: service 0xF000, characteristic 0xF001; the app writes request frames to it and the
 * transmitter notifies reply frames. A reply frame may come split over several notifications
 * (20 bytes each at the default MTU); the length field joins them.
 * Frame: 0 u8 0x5A, 1 u16 operation, 3 u8 status (requests 0; replies 1 = done, 0 = failed),
 *   4 u16 payload length N, 6 N bytes payload, 6+N u16 CRC-16/CCITT-FALSE (poly 0x1021,
 *   init 0xFFFF) of bytes 0 .. 5+N.
 *
 * Operations (request payload -> reply payload):
 *   4 PAIR: host id (ASCII) -> 16-byte key
 *   6 BOND: 16-byte key + host id -> none. Sent first on every connection of a paired host.
 *   5 UNPAIR: none -> none
 *   7 END_SESSION: sent by the transmitter (status 1), the app disconnects
 *   9 HISTORIES: u16 first eventIndex -> brief records from it (none = nothing newer)
 *   10 FULL_HISTORIES: u16 first eventIndex -> full records from it
 *   11 NEW_SENSOR: u8 1 = new sensor / 0 = keep the old one, u32 datetime -> none
 *   17 CALIBRATION: f32 reference glucose, u32 datetime -> u8 1 = accepted / 0 = refused
 *   18 SET_HYPO, 19 SET_HYPER: f32 threshold -> none
 *   20 INITIAL_SETTINGS: f32 hypo, f32 hyper -> none
 *   4096 DEVICE_INFO: none -> 6 bytes serial number (ASCII), u8 endian (0 = little-endian),
 *     u8 deviceType, u8 model, u16 capacity, u8 length + that many bytes of edition (ASCII)
 *   4877 DEFAULT_PARAM: none -> 41 x f32 in the order of CgmConfigEntity's setters (et, cf, ofs,
 *     cf1-5, cfh2-4, ofs1-5, ofsh2-4, ib, ird, inl1, inl0, cfls, cfus, sfl, sfu, rl, ru, rns, rr,
 *     rrf, rrcsh, rrcph, rrsc, il, iu, ir, irf, irsc), then imagRefOffset
 *   4878 SET_DEFAULT_PARAM: 41 x f32 in the same order -> none
 * Operations 1 (advertisement seen; failure = not seen in time), 2 (connect) and 3 (disconnected)
 * are not frames: BleAdapter reports them.
 */
public final class CgmProtocol {

    public static final int DISCOVER = 1;
    public static final int CONNECT = 2;
    public static final int DISCONNECTED = 3;
    public static final int PAIR = 4;
    public static final int UNPAIR = 5;
    public static final int BOND = 6;
    public static final int END_SESSION = 7;
    public static final int HISTORIES = 9;
    public static final int FULL_HISTORIES = 10;
    public static final int NEW_SENSOR = 11;
    public static final int CALIBRATION = 17;
    public static final int SET_HYPO = 18;
    public static final int SET_HYPER = 19;
    public static final int INITIAL_SETTINGS = 20;
    public static final int DEVICE_INFO = 0x1000;
    public static final int DEFAULT_PARAM = 0x130D;
    public static final int SET_DEFAULT_PARAM = 0x130E;

    public static final int STATUS_FAILED = 0;
    public static final int STATUS_DONE = 1;

    public static final int FRAME_START = 0x5A;
    public static final int FRAME_HEADER_LENGTH = 6;
    public static final int FRAME_CRC_LENGTH = 2;

    public static final int COMPANY_ID = 0xFFFF;
    public static final int AD_TYPE_SERVICE_UUIDS = 0x03;
    public static final int AD_TYPE_COMPLETE_NAME = 0x09;
    public static final int AD_TYPE_MANUFACTURER = 0xFF;

    public static final int BROADCAST_LENGTH = 22;
    public static final int BROADCAST_RECORD = 4;
    public static final int BROADCAST_STATE = 17;
    public static final int BROADCAST_BONDED_HOST = 18;
    public static final int BROADCAST_HYPO = 20;
    public static final int BROADCAST_HYPER = 21;
    public static final int HISTORY_LENGTH = 13;
    public static final int RAW_VALUE_COUNT = 9;
    public static final int FULL_HISTORY_LENGTH = HISTORY_LENGTH + RAW_VALUE_COUNT * 4;
    public static final int KEY_LENGTH = 16;
    public static final int PARAM_COUNT = 41;
    public static final int DEVICE_INFO_MIN_LENGTH = 12;

    private CgmProtocol() {
    }

    /**
     * A frame whose start byte, length and CRC were checked.
     */
    public static final class Frame {
        public final int operation;
        public final int status;
        public final byte[] payload;

        public Frame(int operation, int status, byte[] payload) {
            this.operation = operation;
            this.status = status;
            this.payload = payload;
        }
    }

    public static ByteBuffer buffer(byte[] data) {
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static ByteBuffer allocate(int length) {
        return ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static byte[] pack(int operation, int status, byte[] payload) {
        ByteBuffer frame = allocate(FRAME_HEADER_LENGTH + payload.length + FRAME_CRC_LENGTH);
        frame.put((byte) FRAME_START)
                .putShort((short) operation)
                .put((byte) status)
                .putShort((short) payload.length)
                .put(payload);
        frame.putShort((short) crc16(frame.array(), 0, frame.position()));
        return frame.array();
    }

    /**
     * The length of the whole frame that starts at data[0], or -1 while its header is incomplete.
     */
    public static int frameLength(byte[] data, int length) {
        if (length < FRAME_HEADER_LENGTH) {
            return -1;
        }
        return FRAME_HEADER_LENGTH + (buffer(data).getShort(4) & 0xFFFF) + FRAME_CRC_LENGTH;
    }

    /**
     * Returns null for a frame with a wrong start byte, length or CRC.
     */
    public static Frame unpack(byte[] frame) {
        if (frame.length < FRAME_HEADER_LENGTH + FRAME_CRC_LENGTH
                || (frame[0] & 0xFF) != FRAME_START
                || frameLength(frame, frame.length) != frame.length) {
            return null;
        }
        ByteBuffer buffer = buffer(frame);
        int crcOffset = frame.length - FRAME_CRC_LENGTH;
        if ((buffer.getShort(crcOffset) & 0xFFFF) != crc16(frame, 0, crcOffset)) {
            return null;
        }
        byte[] payload = new byte[crcOffset - FRAME_HEADER_LENGTH];
        System.arraycopy(frame, FRAME_HEADER_LENGTH, payload, 0, payload.length);
        return new Frame(buffer.getShort(1) & 0xFFFF, frame[3] & 0xFF, payload);
    }

    public static int crc16(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    /**
     * The data of the first AD structure of the given type in a scan record, or null.
     */
    public static byte[] findAdField(byte[] scanRecord, int type) {
        int i = 0;
        while (scanRecord != null && i + 1 < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0 || i + 1 + length > scanRecord.length) {
                break;
            }
            if ((scanRecord[i + 1] & 0xFF) == type) {
                byte[] field = new byte[length - 1];
                System.arraycopy(scanRecord, i + 2, field, 0, field.length);
                return field;
            }
            i += 1 + length;
        }
        return null;
    }

    /**
     * The broadcast payload of an advertisement, or null when it carries none.
     */
    public static byte[] findBroadcast(byte[] scanRecord) {
        byte[] manufacturer = findAdField(scanRecord, AD_TYPE_MANUFACTURER);
        if (manufacturer == null || manufacturer.length != 2 + BROADCAST_LENGTH
                || (buffer(manufacturer).getShort(0) & 0xFFFF) != COMPANY_ID) {
            return null;
        }
        byte[] broadcast = new byte[BROADCAST_LENGTH];
        System.arraycopy(manufacturer, 2, broadcast, 0, BROADCAST_LENGTH);
        return broadcast;
    }
}
