// Stands in for ViseBle (com.vise.baseble), which no registry serves: the DeviceMirrors of the
// devices connected or being connected, one an address, at most BleConfig's maxConnectCount.
package com.vise.baseble.core;

import com.vise.baseble.common.BleConfig;
import com.vise.baseble.model.BluetoothLeDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceMirrorPool {

    private final Map<String, DeviceMirror> deviceMirrors = new LinkedHashMap<>();

    public DeviceMirror getDeviceMirror(BluetoothLeDevice bluetoothLeDevice) {
        return bluetoothLeDevice == null ? null : deviceMirrors.get(bluetoothLeDevice.getAddress());
    }

    /**
     * The oldest mirror is disconnected when the pool is full.
     */
    public void addDeviceMirror(DeviceMirror deviceMirror) {
        if (deviceMirrors.size() >= BleConfig.getInstance().getMaxConnectCount()) {
            deviceMirrors.values().iterator().next().disconnect();
        }
        deviceMirrors.put(deviceMirror.getBluetoothLeDevice().getAddress(), deviceMirror);
    }

    void removeDeviceMirror(DeviceMirror deviceMirror) {
        deviceMirrors.remove(deviceMirror.getBluetoothLeDevice().getAddress(), deviceMirror);
    }

    public List<DeviceMirror> getDeviceMirrorList() {
        return new ArrayList<>(deviceMirrors.values());
    }

    public void disconnectAll() {
        for (DeviceMirror deviceMirror : getDeviceMirrorList()) {
            deviceMirror.disconnect();
        }
    }

    /**
     * Every mirror is disconnected and closed.
     */
    public void clear() {
        for (DeviceMirror deviceMirror : getDeviceMirrorList()) {
            deviceMirror.disconnect();
            deviceMirror.close();
        }
    }
}
