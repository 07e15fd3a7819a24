package com.zenlator.cgms.ble;

import android.bluetooth.le.ScanResult;

import com.vise.baseble.callback.scan.IScanCallback;
import com.vise.baseble.model.BluetoothLeDevice;

import java.util.List;

/**
 * Hands the platform's LE scan results to an IScanCallback as BluetoothLeDevices. Results
 * without a scan record are skipped.
 */
public class ScanCallback extends android.bluetooth.le.ScanCallback {

    private final IScanCallback scanCallback;

    public ScanCallback(IScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        if (result.getScanRecord() != null) {
            scanCallback.onDeviceFound(new BluetoothLeDevice(result.getDevice(), result.getRssi(),
                    result.getScanRecord().getBytes(), System.currentTimeMillis()));
        }
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        for (ScanResult result : results) {
            onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }
}
