/*
 * Queues request frames for one transmitter and hands them to the shared BleAdapter one at a time.
 * A request goes out only while connected and no earlier reply is outstanding, which awaiting
 * tracks. Each connection starts with bonded false, so sendNext puts BOND ahead of the first
 * request that is not PAIR or BOND. A successful PAIR reply stores the key and queues BOND itself.
 * The adapter's callbacks update the queue and device role and pass each event to the message
 * callback, and onConnected and onFrame end with sendNext to keep the queue moving.
 */
package com.zenlator.blecomm.controller;

import com.zenlator.blecomm.BleAdapter;
import com.zenlator.blecomm.CgmProtocol;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedList;

/**
 * One transmitter, known by its serial number (and, once seen, its address). A paired controller
 * holds the host id it paired with and the key the transmitter gave it. Commands are queued as
 * request frames (CgmProtocol) and sent one at a time once connected, after BOND; each command
 * method returns the operation its reply will carry, or 0 when it is not started. Every event
 * reaches the message callback as (operation, success, payload).
 */
public class BleController {

    /**
     * The operation is a CgmProtocol code, including DISCOVER, CONNECT and DISCONNECTED, which are
     * events rather than frames.
     */
    public interface MessageCallback {
        void onMessage(int operation, boolean success, byte[] data);
    }

    public static final int DEVICE_NULL = 0;
    public static final int DEVICE_OTHER = 1;
    public static final int DEVICE_MAIN = 2;

    private static final byte[] EMPTY = new byte[0];

    /**
     * Shared by every controller. While it is null, every command returns 0 and the scan calls do
     * nothing.
     */
    private static BleAdapter bleAdapter;

    private String sn;
    private String mac;
    private byte[] id;
    private byte[] key;
    private float[] defaultParamData;
    private int deviceRole = DEVICE_NULL;
    private MessageCallback messageCallback;
    /**
     * First in, first out, except that BOND is pushed onto the head.
     */
    private final LinkedList<Request> requests = new LinkedList<>();
    /**
     * Operation of the frame sent and not yet answered, or 0 when none. No operation code is 0, so
     * 0 can mean none.
     */
    private int awaiting;
    /**
     * Reset on every connection and disconnection, so each connection bonds again.
     */
    private boolean bonded;

    private static class Request {
        final int operation;
        final byte[] payload;

        Request(int operation, byte[] payload) {
            this.operation = operation;
            this.payload = payload;
        }
    }

    public static void setBleAdapter(BleAdapter bleAdapter) {
        BleController.bleAdapter = bleAdapter;
    }

    public static void startScan() {
        if (bleAdapter != null) {
            bleAdapter.startScan();
        }
    }

    public static void stopScan() {
        if (bleAdapter != null) {
            bleAdapter.stopScan();
        }
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * The host id this phone pairs and bonds with (ASCII).
     */
    public byte[] getId() {
        return id;
    }

    public void setId(byte[] id) {
        this.id = id;
    }

    /**
     * The key the transmitter gave at pairing; null while unpaired.
     */
    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    /**
     * DEVICE_MAIN when the last advertisement named this host as bonded, DEVICE_OTHER when it
     * named another, DEVICE_NULL when none.
     */
    public int getDeviceRole() {
        return deviceRole;
    }

    public void setMessageCallback(MessageCallback messageCallback) {
        this.messageCallback = messageCallback;
    }

    /**
     * Advertisements of this transmitter are reported, and its commands are carried out.
     */
    public void register() {
        if (bleAdapter != null) {
            bleAdapter.register(this);
        }
    }

    public void unregister() {
        // Clearing the queue makes hasRequests false, so the adapter will not connect for this
        // controller.
        requests.clear();
        awaiting = 0;
        if (bleAdapter != null) {
            bleAdapter.unregister(this);
        }
    }

    public void disconnect() {
        if (bleAdapter != null) {
            bleAdapter.disconnect(this);
        }
    }

    /**
     * Replies PAIR, then BOND. A new host id is made when there is none.
     */
    public int pair() {
        // Returns 0 at once when there is no serial number.
        if (sn == null) {
            return 0;
        }
        if (id == null) {
            // Formats a random int as eight uppercase hex digits. For example, 0x1A2B3C4D gives
            // "1A2B3C4D", and a negative value such as -1 gives "FFFFFFFF", so the id is always
            // eight characters.
            id = String.format("%08X", new SecureRandom().nextInt()).getBytes(StandardCharsets.US_ASCII);
        }
        // Uses submit, not command, because no key exists before pairing.
        return submit(CgmProtocol.PAIR, id);
    }

    public int unpair() {
        return command(CgmProtocol.UNPAIR, EMPTY);
    }

    public int getHistories(int fromEventIndex) {
        // The index is truncated to a little-endian u16; for example, 300 is sent as bytes 0x2C
        // 0x01.
        return command(CgmProtocol.HISTORIES, CgmProtocol.allocate(2).putShort((short) fromEventIndex).array());
    }

    public int getFullHistories(int fromEventIndex) {
        return command(CgmProtocol.FULL_HISTORIES, CgmProtocol.allocate(2).putShort((short) fromEventIndex).array());
    }

    public int getDeviceInfo() {
        return command(CgmProtocol.DEVICE_INFO, EMPTY);
    }

    /**
     * Asks the transmitter for its parameters (reply DEFAULT_PARAM) and returns the last ones known,
     * or null.
     */
    public float[] getDefaultParamData() {
        // The fresh values arrive later in onFrame. This call returns the cached array, which is
        // null until a reply or setDefaultParamData fills it.
        command(CgmProtocol.DEFAULT_PARAM, EMPTY);
        return defaultParamData;
    }

    public void setDefaultParamData(float[] defaultParamData) {
        // Four bytes per value, in array order. The array length is not checked here.
        ByteBuffer payload = CgmProtocol.allocate(defaultParamData.length * 4);
        for (float value : defaultParamData) {
            payload.putFloat(value);
        }
        // The cache changes as soon as the request is queued, before the transmitter confirms it.
        if (command(CgmProtocol.SET_DEFAULT_PARAM, payload.array()) != 0) {
            this.defaultParamData = defaultParamData;
        }
    }

    public int newSensor(boolean isNew, long datetime) {
        return command(CgmProtocol.NEW_SENSOR,
                CgmProtocol.allocate(5).put((byte) (isNew ? 1 : 0)).putInt((int) datetime).array());
    }

    public int calibration(float glucose, long datetime) {
        return command(CgmProtocol.CALIBRATION,
                CgmProtocol.allocate(8).putFloat(glucose).putInt((int) datetime).array());
    }

    public int setHypo(float hypo) {
        return command(CgmProtocol.SET_HYPO, CgmProtocol.allocate(4).putFloat(hypo).array());
    }

    public int setHyper(float hyper) {
        return command(CgmProtocol.SET_HYPER, CgmProtocol.allocate(4).putFloat(hyper).array());
    }

    public int initialSettings(float hypo, float hyper) {
        return command(CgmProtocol.INITIAL_SETTINGS,
                CgmProtocol.allocate(8).putFloat(hypo).putFloat(hyper).array());
    }

    /**
     * Commands other than PAIR need a paired controller.
     */
    private int command(int operation, byte[] payload) {
        // A key and a host id are both needed because every connection must first send BOND, whose
        // payload joins them.
        if (key == null || id == null) {
            return 0;
        }
        return submit(operation, payload);
    }

    private int submit(int operation, byte[] payload) {
        if (bleAdapter == null) {
            return 0;
        }
        requests.add(new Request(operation, payload));
        // The adapter sends at once when this controller is connected. Otherwise it scans and
        // connects on the next advertisement, or reports a discover timeout.
        bleAdapter.request(this);
        return operation;
    }

    public boolean hasRequests() {
        // A reply still outstanding counts as pending, so the adapter still connects for it and
        // onDisconnected reports incomplete.
        return !requests.isEmpty() || awaiting != 0;
    }

    /**
     * Sends the next request once the last one is answered; a paired controller bonds first.
     */
    public void sendNext() {
        // Only one request is in flight at a time; the reply's onFrame calls this again.
        if (awaiting != 0 || requests.isEmpty() || !bleAdapter.isConnected(this)) {
            return;
        }
        int next = requests.peek().operation;
        // When PAIR is at the head there is no key yet. Its successful reply queues BOND instead.
        if (!bonded && next != CgmProtocol.PAIR && next != CgmProtocol.BOND) {
            requests.addFirst(new Request(CgmProtocol.BOND, bondPayload()));
        }
        Request request = requests.poll();
        // Set before the write, so a reply that arrives during the write still matches.
        awaiting = request.operation;
        bleAdapter.write(CgmProtocol.pack(request.operation, 0, request.payload));
    }

    private byte[] bondPayload() {
        // The key followed by the host id; for example, a 16-byte key and an 8-character id give
        // 24 bytes.
        return CgmProtocol.allocate(key.length + id.length).put(key).put(id).array();
    }

    private void deliver(int operation, boolean success, byte[] data) {
        if (messageCallback != null) {
            messageCallback.onMessage(operation, success, data);
        }
    }

    public void onAdvertise(byte[] broadcast) {
        // Reads the bonded-host u16 and compares it with the CRC-16 of this controller's id.
        int bondedHost = CgmProtocol.buffer(broadcast).getShort(CgmProtocol.BROADCAST_BONDED_HOST) & 0xFFFF;
        if (bondedHost == 0) {
            deviceRole = DEVICE_NULL;
        } else if (id != null && bondedHost == CgmProtocol.crc16(id, 0, id.length)) {
            deviceRole = DEVICE_MAIN;
        } else {
            deviceRole = DEVICE_OTHER;
        }
        deliver(CgmProtocol.DISCOVER, true, broadcast);
    }

    public void onDiscoverTimeout() {
        // Only the queue is cleared; awaiting is left as it was.
        requests.clear();
        deliver(CgmProtocol.DISCOVER, false, EMPTY);
    }

    public void onConnected() {
        bonded = false;
        awaiting = 0;
        deliver(CgmProtocol.CONNECT, true, EMPTY);
        sendNext();
    }

    public void onConnectFailure() {
        requests.clear();
        awaiting = 0;
        deliver(CgmProtocol.CONNECT, false, EMPTY);
    }

    /**
     * Success when nothing was left unanswered.
     */
    public void onDisconnected() {
        // Computed before the queue is cleared, because clearing would always make it true.
        boolean complete = !hasRequests();
        requests.clear();
        awaiting = 0;
        bonded = false;
        deliver(CgmProtocol.DISCONNECTED, complete, EMPTY);
    }

    public void onFrame(CgmProtocol.Frame frame) {
        boolean success = frame.status == CgmProtocol.STATUS_DONE;
        // A frame for another operation, such as one the transmitter sends on its own, leaves the
        // outstanding request waiting.
        if (frame.operation == awaiting) {
            awaiting = 0;
        }
        switch (frame.operation) {
            case CgmProtocol.PAIR:
                if (success) {
                    key = frame.payload;
                    // Put at the head so the bond goes out before any command queued during
                    // pairing.
                    requests.addFirst(new Request(CgmProtocol.BOND, bondPayload()));
                }
                break;
            case CgmProtocol.BOND:
                bonded = success;
                break;
            case CgmProtocol.UNPAIR:
                if (success) {
                    key = null;
                    bonded = false;
                    requests.clear();
                }
                break;
            case CgmProtocol.DEFAULT_PARAM:
                // Exactly 41 floats (164 bytes) are required; any other length leaves the cached
                // array unchanged.
                if (success && frame.payload.length == CgmProtocol.PARAM_COUNT * 4) {
                    defaultParamData = new float[CgmProtocol.PARAM_COUNT];
                    CgmProtocol.buffer(frame.payload).asFloatBuffer().get(defaultParamData);
                }
                break;
        }
        // Delivered after the state changes above, so the callback already sees the new key or
        // parameters.
        deliver(frame.operation, success, frame.payload);
        // A failed pair or bond leaves the session unusable, so the queue is emptied and the link
        // closed.
        if (!success && (frame.operation == CgmProtocol.PAIR || frame.operation == CgmProtocol.BOND)) {
            requests.clear();
            disconnect();
        }
        // Sends the next queued request, which may be the BOND just queued after PAIR.
        sendNext();
    }
}
