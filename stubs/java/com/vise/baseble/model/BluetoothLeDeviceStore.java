// Stands in for ViseBle (com.vise.baseble), which no registry serves: the devices seen, the latest
// sighting of each address.
package com.vise.baseble.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class BluetoothLeDeviceStore {

    private final Map<String, BluetoothLeDevice> deviceMap = new LinkedHashMap<>();

    public void addDevice(BluetoothLeDevice device) {
        if (device != null) {
            deviceMap.put(device.getAddress(), device);
        }
    }

    public Map<String, BluetoothLeDevice> getDeviceMap() {
        return deviceMap;
    }
}
