// Stands in for ViseBle (com.vise.baseble), which no registry serves: the entry point. It holds the
// configuration, the platform's BluetoothAdapter and the pool of connected devices; connecting goes
// through DeviceMirror onto Android's GATT.
package com.vise.baseble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.vise.baseble.callback.IConnectCallback;
import com.vise.baseble.common.BleConfig;
import com.vise.baseble.core.DeviceMirror;
import com.vise.baseble.core.DeviceMirrorPool;
import com.vise.baseble.model.BluetoothLeDevice;

public class ViseBle {

    private static ViseBle instance;

    private Context context;
    private final DeviceMirrorPool deviceMirrorPool = new DeviceMirrorPool();

    public static BleConfig config() {
        return BleConfig.getInstance();
    }

    public static synchronized ViseBle getInstance() {
        if (instance == null) {
            instance = new ViseBle();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /**
     * The system's adapter, asked for on each call (Robolectric makes a new one for each test, while
     * this singleton outlives the test's application).
     */
    public BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public DeviceMirrorPool getDeviceMirrorPool() {
        return deviceMirrorPool;
    }

    public boolean isConnect(BluetoothLeDevice bluetoothLeDevice) {
        DeviceMirror deviceMirror = deviceMirrorPool.getDeviceMirror(bluetoothLeDevice);
        return deviceMirror != null && deviceMirror.isConnected();
    }

    /**
     * The callback is told of success, failure (after BleConfig's retries) and, later, the
     * disconnection.
     */
    public void connect(BluetoothLeDevice bluetoothLeDevice, IConnectCallback connectCallback) {
        DeviceMirror deviceMirror = deviceMirrorPool.getDeviceMirror(bluetoothLeDevice);
        if (deviceMirror == null) {
            deviceMirror = new DeviceMirror(bluetoothLeDevice);
            deviceMirrorPool.addDeviceMirror(deviceMirror);
        }
        deviceMirror.connect(connectCallback);
    }

    /**
     * Disconnects every device.
     */
    public void disconnect() {
        deviceMirrorPool.disconnectAll();
    }
}
