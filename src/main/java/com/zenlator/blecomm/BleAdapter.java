package com.zenlator.blecomm;

import android.os.Handler;
import android.os.Looper;

import com.zenlator.blecomm.controller.BleController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The transport under the BleControllers: a subclass drives the Bluetooth stack and reports
 * sightings, connection changes and received bytes here. One controller is connected at a time;
 * a controller with requests waiting is connected on its next advertisement. Runs on the main
 * thread.
 */
public abstract class BleAdapter {

    protected static BleAdapter instance;

    private static final int IDLE = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BleController> controllers = new ArrayList<>();
    private final Map<BleController, Runnable> discoverTimeouts = new HashMap<>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int discoverTimeoutSeconds = 20;
    private int state = IDLE;
    private BleController current;
    private BleController advertising;

    public static BleAdapter getInstance() {
        return instance;
    }

    protected void setDiscoverTimeoutSeconds(int discoverTimeoutSeconds) {
        this.discoverTimeoutSeconds = discoverTimeoutSeconds;
    }

    protected abstract void executeStartScan();

    protected abstract void executeStopScan();

    protected abstract boolean isReadyToConnect(String id);

    protected abstract void executeConnect(String id);

    protected abstract void executeDisconnect();

    protected abstract void executeWrite(byte[] data);

    public void register(BleController controller) {
        if (!controllers.contains(controller)) {
            controllers.add(controller);
        }
    }

    /**
     * The controller gets no more messages; its connection, if any, is closed.
     */
    public void unregister(BleController controller) {
        controllers.remove(controller);
        cancelDiscoverTimeout(controller);
        if (controller == current) {
            current = null;
            executeDisconnect();
        }
    }

    public void startScan() {
        executeStartScan();
    }

    public void stopScan() {
        executeStopScan();
    }

    /**
     * Called by a controller when it has queued a request: sent at once when it is connected,
     * else it waits for the controller's next advertisement, for at most the discover timeout.
     */
    public void request(final BleController controller) {
        if (controller == current) {
            if (state == CONNECTED) {
                controller.sendNext();
            }
            return;
        }
        if (controller == advertising || discoverTimeouts.containsKey(controller)) {
            return;
        }
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                discoverTimeouts.remove(controller);
                controller.onDiscoverTimeout();
            }
        };
        discoverTimeouts.put(controller, timeout);
        handler.postDelayed(timeout, discoverTimeoutSeconds * 1000L);
        executeStartScan();
    }

    public boolean isConnected(BleController controller) {
        return controller == current && state == CONNECTED;
    }

    public void disconnect(BleController controller) {
        if (controller == current) {
            executeDisconnect();
        }
    }

    public void write(byte[] frame) {
        executeWrite(frame);
    }

    private void cancelDiscoverTimeout(BleController controller) {
        Runnable timeout = discoverTimeouts.remove(controller);
        if (timeout != null) {
            handler.removeCallbacks(timeout);
        }
    }

    /**
     * A scan response names the transmitter: its serial number gives the controller the address.
     */
    protected void onScanRespond(String address, int rssi, byte[] scanRecord) {
        byte[] name = CgmProtocol.findAdField(scanRecord, CgmProtocol.AD_TYPE_COMPLETE_NAME);
        if (name == null) {
            return;
        }
        String sn = new String(name, java.nio.charset.StandardCharsets.US_ASCII);
        for (BleController controller : controllers) {
            if (sn.equals(controller.getSn())) {
                controller.setMac(address);
            }
        }
    }

    /**
     * An advertisement of a registered transmitter is reported as DISCOVER with its broadcast;
     * then the transmitter is connected if its controller has requests waiting.
     */
    protected void onAdvertise(String address, int rssi, byte[] scanRecord) {
        byte[] broadcast = CgmProtocol.findBroadcast(scanRecord);
        if (broadcast == null) {
            return;
        }
        for (BleController controller : new ArrayList<>(controllers)) {
            if (!address.equals(controller.getMac())) {
                continue;
            }
            cancelDiscoverTimeout(controller);
            advertising = controller;
            controller.onAdvertise(broadcast);
            advertising = null;
            if (state == IDLE && controller.hasRequests() && isReadyToConnect(address)) {
                state = CONNECTING;
                current = controller;
                executeConnect(address);
            }
        }
    }

    protected void onConnectSuccess() {
        state = CONNECTED;
        received.reset();
        if (current != null) {
            current.onConnected();
        }
    }

    protected void onConnectFailure() {
        BleController controller = current;
        state = IDLE;
        current = null;
        if (controller != null) {
            controller.onConnectFailure();
        }
    }

    protected void onDisconnected() {
        BleController controller = current;
        state = IDLE;
        current = null;
        if (controller != null) {
            controller.onDisconnected();
        }
    }

    /**
     * Joins notifications into frames; a frame with a wrong start byte, length or CRC is dropped.
     */
    protected void onReceiveData(byte[] data) {
        received.write(data, 0, data.length);
        byte[] bytes = received.toByteArray();
        int length = CgmProtocol.frameLength(bytes, bytes.length);
        while (length > 0 && length <= bytes.length) {
            byte[] frame = new byte[length];
            System.arraycopy(bytes, 0, frame, 0, length);
            received.reset();
            received.write(bytes, length, bytes.length - length);
            CgmProtocol.Frame unpacked = CgmProtocol.unpack(frame);
            if (unpacked != null && current != null) {
                current.onFrame(unpacked);
            }
            bytes = received.toByteArray();
            length = CgmProtocol.frameLength(bytes, bytes.length);
        }
        if (bytes.length > 0 && (bytes[0] & 0xFF) != CgmProtocol.FRAME_START) {
            received.reset();
        }
    }
}
