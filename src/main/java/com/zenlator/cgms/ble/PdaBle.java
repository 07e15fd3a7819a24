/*
 * Scans for BLE devices advertising service 0000F000, keeps each result in a shared static store,
 * and connects through the ViseBle library to exchange data over characteristic 0000F001. Scan
 * results arrive by two routes: the LiveEventBus "BLE_RECEIVER" observer on Android 8.0 and later,
 * and scanCallback on earlier versions. Both routes set mFoundBluetoothLeDevice, call store() and
 * then the inherited onScanRespond and onAdvertise hooks. Scanning runs in a cycle driven by
 * handler: 30 seconds on, then a restart 60 seconds after stopping. init must run first so that
 * ViseBle is configured and the mirror pool is set.
 */
package com.zenlator.cgms.ble;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.zenlator.blecomm.BleAdapter;
import com.zenlator.cgms.CgmsApplication;
import com.zenlator.cgms.constants.Constant;
import com.zenlator.cgms.entity.Message;
import com.zenlator.cgms.service.PendingIntentReceiver;
import com.zenlator.cgms.util.LogUtils;
import com.vise.baseble.ViseBle;
import com.vise.baseble.callback.IBleCallback;
import com.vise.baseble.callback.IConnectCallback;
import com.vise.baseble.callback.scan.IScanCallback;
import com.vise.baseble.common.PropertyType;
import com.vise.baseble.core.BluetoothGattChannel;
import com.vise.baseble.core.DeviceMirror;
import com.vise.baseble.core.DeviceMirrorPool;
import com.vise.baseble.exception.BleException;
import com.vise.baseble.model.BluetoothLeDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class PdaBle extends BleAdapter {

    /**
     * Last device reported by either scan route. store() reads it, so it must be assigned before
     * store() is called.
     */
    private BluetoothLeDevice mFoundBluetoothLeDevice;
    private DeviceMirrorPool mDeviceMirrorPool;
    private List<ScanFilter> scanFilterList;
    private ScanFilter.Builder scanFilterBuilder;
    private ScanSettings.Builder scanSettingBuilder;
    /**
     * Static, so every instance shares the devices seen so far. isReadyToConnect and
     * executeConnect look devices up here by the id they are given.
     */
    public static com.vise.baseble.model.BluetoothLeDeviceStore bluetoothLeDeviceStore = new com.vise.baseble.model.BluetoothLeDeviceStore();
    /**
     * Device of the current connection, set only near the end of onConnectSuccess. executeWrite,
     * executeDisconnect and onConnectFailure use it to find the DeviceMirror, so it is null before
     * the first successful connection.
     */
    private BluetoothLeDevice mBluetoothLeDevice;
    /**
     * Posts disconnect and connection-failure handling onto the main thread. The scan cycle uses
     * the separate handler field instead.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final UUID UUID_SERVICE = UUID.fromString("0000F000-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_CHARACTERISTIC = UUID.fromString("0000F001-0000-1000-8000-00805F9B34FB");
    boolean isScaning;
    /**
     * Non-null while a PendingIntent scan started by executeStartScan is registered. The STOP_STAN
     * branch stops that scan and resets this field to null.
     */
    PendingIntent pendingIntent;

    /**
     * Message codes for handler. BEGIN_STAN starts a scan, and STOP_STAN stops it and schedules
     * the next start.
     */
    public static final int BEGIN_STAN = 0;
    public static final int STOP_STAN = 1;

    protected PdaBle() {
    }

    /**
     * Builds and initializes the shared instance once. While instance is non-null, later calls do
     * nothing, so this path registers the BLE_RECEIVER observer in initialize only once.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = (new PdaBle()).initialize(context);
        }
    }

    /**
     * Stops the PendingIntent scan that an earlier process of the app may have left registered, so
     * that it does not hold one of the system's scanners.
     */
    public static void releaseAllScanClient() {
        BluetoothAdapter bluetoothAdapter = ViseBle.getInstance().getBluetoothAdapter();
        if (bluetoothAdapter == null || bluetoothAdapter.getBluetoothLeScanner() == null
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        Intent intent = new Intent(CgmsApplication.instance, PendingIntentReceiver.class);
        intent.setAction("no.nordicsemi.android.support.v18.ACTION_FOUND");
        // FLAG_NO_CREATE returns null instead of creating an intent when none matches. The request
        // code 1, receiver class and action equal those in executeStartScan, so this finds the
        // intent that a previous scan registered.
        PendingIntent leftOver = PendingIntent.getBroadcast(CgmsApplication.instance, 1, intent, PendingIntent.FLAG_NO_CREATE);
        if (leftOver != null) {
            bluetoothAdapter.getBluetoothLeScanner().stopScan(leftOver);
            leftOver.cancel();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public PdaBle initialize(Context context) {
        // With a null context the method returns this unchanged, so ViseBle is left unconfigured
        // and mDeviceMirrorPool stays null.
        if (context == null) {
            return this;
        }
        ViseBle.config()
                .setScanTimeout(-1)//扫描超时时间，这里设置为永久扫描
                .setConnectTimeout(20 * 1000)//连接超时时间
                .setOperateTimeout(20 * 1000)//设置数据操作超时时间
                .setConnectRetryCount(2)//设置连接失败重试次数
                .setConnectRetryInterval(8000)//设置连接失败重试间隔时间
                .setOperateRetryCount(2)//设置数据操作失败重试次数
                .setOperateRetryInterval(10 * 1000)//设置数据操作失败重试间隔时间
                .setMaxConnectCount(1);//设置最大连接设备数量
        ViseBle.getInstance().init(context.getApplicationContext());
        mDeviceMirrorPool = ViseBle.getInstance().getDeviceMirrorPool();
        setDiscoverTimeoutSeconds(20);
        // observeForever has no lifecycle owner, so the observer stays registered for the life of
        // the process. It handles every ScanResult posted under BLE_RECEIVER with the same steps
        // as scanCallback.onDeviceFound.
        LiveEventBus
                .get("BLE_RECEIVER", ScanResult.class)
                .observeForever(new Observer<ScanResult>() {
                    @Override
                    public void onChanged(ScanResult result) {
                        // Wraps the platform ScanResult in a ViseBle BluetoothLeDevice stamped
                        // with the current time. The store and the hooks then get the same type as
                        // on the callback route.
                        BluetoothLeDevice device = new BluetoothLeDevice(result.getDevice(), result.getRssi(),
                                result.getScanRecord().getBytes(), System.currentTimeMillis());
                        mFoundBluetoothLeDevice = device;
                        byte[] scanBytes = device.getScanRecord();
                        String address = device.getAddress();
                        LogUtils.e_BLE("扫描发现设备：" + address);

                        // Shifts RSSI by 130 before it is passed to the hooks. For example, a
                        // reading of -70 dBm is passed on as 60.
                        int rssi = device.getRssi() + 130;

                        store();
                        onScanRespond(address, rssi, scanBytes);
                        onAdvertise(address, rssi, scanBytes);
                    }
                });
        return this;
    }


    /**
     * Builds a new list on each call, holding one filter on UUID_SERVICE. The scanner then reports
     * only devices whose advertisement lists that service.
     */
    public List<ScanFilter> buildScanFilters() {
        scanFilterList = new ArrayList<>();

        scanFilterBuilder = new ScanFilter.Builder();
        ParcelUuid discoverServiceUUID = ParcelUuid.fromString(UUID_SERVICE.toString());

        scanFilterBuilder.setServiceUuid(discoverServiceUUID);
        scanFilterList.add(scanFilterBuilder.build());

        return scanFilterList;
    }

    /**
     * Uses low-latency mode with sticky matching and reports every matching advertisement. On
     * adapters that support offloaded batching, a report delay of 0 asks for each result at once
     * rather than in batches.
     */
    public ScanSettings buildScanSettings() {
        scanSettingBuilder = new ScanSettings.Builder();
        scanSettingBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        scanSettingBuilder.setMatchMode(ScanSettings.MATCH_MODE_STICKY);
        if (BluetoothAdapter.getDefaultAdapter().isOffloadedScanBatchingSupported()) {

            scanSettingBuilder.setReportDelay(0L);
        }
        scanSettingBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);

        return scanSettingBuilder.build();
    }

    /**
     * Starts one 30-second scan window, and does nothing when no LE scanner is available, as while
     * Bluetooth is off. On Android 8.0 and later, results are delivered as broadcasts to
     * PendingIntentReceiver. A scan still tied to the previous pendingIntent is stopped first, and
     * FLAG_CANCEL_CURRENT replaces the old intent. Earlier versions deliver results to
     * scanCallback directly.
     */
    @Override
    public void executeStartScan() {
        if (scanCallback == null) {
            return;
        }
        if (ViseBle.getInstance().getBluetoothAdapter().getBluetoothLeScanner() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (pendingIntent != null) {
                ViseBle.getInstance().getBluetoothAdapter().getBluetoothLeScanner().stopScan(pendingIntent);
            }
            Intent intent = new Intent(CgmsApplication.instance, PendingIntentReceiver.class);
            // The action, request code 1 and receiver class must stay equal to those in
            // releaseAllScanClient, or that method will not find this intent.
            intent.setAction("no.nordicsemi.android.support.v18.ACTION_FOUND");
            pendingIntent = PendingIntent.getBroadcast(CgmsApplication.instance, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            ViseBle.getInstance().getBluetoothAdapter().getBluetoothLeScanner().startScan(buildScanFilters(), buildScanSettings(), pendingIntent);
        } else {
            ViseBle.getInstance().getBluetoothAdapter().getBluetoothLeScanner().startScan(buildScanFilters(), buildScanSettings(), scanCallback);
        }


        // Removing a queued STOP_STAN first keeps only one stop pending. A start during an open
        // window therefore extends it to 30 seconds from now instead of ending it early.
        handler.removeMessages(STOP_STAN);
        handler.sendEmptyMessageDelayed(STOP_STAN, 30 * 1000);
    }

    @Override
    public void executeStopScan() {

    }

    @Override
    public boolean isReadyToConnect(String uniqueID) {
        // True once a scan has stored a device under uniqueID.
        return bluetoothLeDeviceStore.getDeviceMap().get(uniqueID) != null;
    }

    /**
     * Connecting needs a device that a scan has already stored. If the device is absent, the
     * inherited onConnectFailure hook runs at once. If ViseBle already reports it connected, no
     * connect call is made. Otherwise results of the attempt arrive in connectCallback.
     */
    @Override
    public void executeConnect(String deviceId) {
        BluetoothLeDevice device = bluetoothLeDeviceStore.getDeviceMap().get(deviceId);
        if (device == null) {
            LogUtils.error("BLE", "null");
            onConnectFailure();
            return;
        }
        LogUtils.error("BLE", "executeConnect " + deviceId);
        boolean isConnect = ViseBle.getInstance().isConnect(device);
        LogUtils.error("BLE", "executeConnect isConnect :" + isConnect);
        if (!isConnect) {
            ViseBle.getInstance().connect(device, connectCallback);
        }
    }

    @Override
    public void executeDisconnect() {
        // Runs on the main thread and acts only when ViseBle reports mBluetoothLeDevice as
        // connected.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean isConnect = ViseBle.getInstance().isConnect(mBluetoothLeDevice);
                LogUtils.error("BLE", "isConnect :" + isConnect);
                if (isConnect) {
                    ViseBle.getInstance().disconnect();
                }
            }
        });
    }

    @Override
    public void executeWrite(byte[] data) {
        // If the pool holds no mirror for the current device, the data is only logged and not
        // sent.
        DeviceMirror deviceMirror = mDeviceMirrorPool.getDeviceMirror(mBluetoothLeDevice);
        LogUtils.error("发送数据 ：" + binaryToHexString(data));
        if (deviceMirror != null) {
            deviceMirror.writeData(data);
        }
    }

    /**
     * Formats each byte as two uppercase hex digits followed by a comma, for logging. For example,
     * {0x1A, (byte) 0xFF} gives "1A,FF,", and null or an empty array gives an empty string.
     */
    public static String binaryToHexString(byte[] bytes) {
        String hexStr = "0123456789ABCDEF";
        String result = "";
        String hex = "";
        if (bytes == null) {
            return result;
        }
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xF0 before the shift drops the sign extension of the promoted byte. A
            // byte of 0xFF becomes 0xFFFFFFFF & 0xF0 = 0xF0, which shifts to index 15 instead of a
            // negative position.
            hex = String.valueOf(hexStr.charAt((bytes[i] & 0xF0) >> 4));
            hex += String.valueOf(hexStr.charAt(bytes[i] & 0x0F));
            result += hex + ",";
        }
        return result;
    }

    /**
     * Scan route used before Android 8.0. onDeviceFound repeats the steps of the BLE_RECEIVER
     * observer.
     */
    private final ScanCallback scanCallback = new ScanCallback(new IScanCallback() {
        @Override
        public void onDeviceFound(BluetoothLeDevice device) {
            mFoundBluetoothLeDevice = device;
            byte[] scanBytes = device.getScanRecord();
            String address = device.getAddress();
            LogUtils.debug("BLE", "扫描发现设备：" + address);

            int rssi = device.getRssi() + 130;

            store();
            onScanRespond(address, rssi, scanBytes);
            onAdvertise(address, rssi, scanBytes);
        }

        @Override
        public void onScanFinish(com.vise.baseble.model.BluetoothLeDeviceStore bluetoothLeDeviceStore) {
            LogUtils.error("BLE", "扫描完成");
        }

        @Override
        public void onScanTimeout() {
            LogUtils.error("BLE", "扫描超时");
            // When the pool holds more than 3 device mirrors at a timeout, all of them are
            // cleared.
            if (mDeviceMirrorPool.getDeviceMirrorList().size() > 3) {
                mDeviceMirrorPool.clear();
            }
        }
    });

    /**
     * Adds whatever mFoundBluetoothLeDevice holds, so callers must assign it first.
     */
    private void store() {
        bluetoothLeDeviceStore.addDevice(mFoundBluetoothLeDevice);
    }

/**
 * Receives the results of ViseBle connection attempts and forwards each outcome to the matching
 * inherited hook. Failures and disconnects are posted to the main thread.
 */
private IConnectCallback connectCallback = new IConnectCallback() {
    @Override
    public void onConnectSuccess(final DeviceMirror deviceMirror) {

        LogUtils.error("BLE", "连接蓝牙成功");
        try {
            // A device without service F000 or characteristic F001 is disconnected and closed,
            // then reported as a failure instead of a success.
            BluetoothGattService service = deviceMirror.getBluetoothGatt().getService(UUID_SERVICE);
            if (service == null) {
                deviceMirror.disconnect();
                deviceMirror.close();
                PdaBle.this.onConnectFailure();
                return;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID_CHARACTERISTIC);
            if (characteristic == null) {
                deviceMirror.disconnect();
                deviceMirror.close();
                PdaBle.this.onConnectFailure();
                return;
            }
            // Write is bound in preference to read, and notify in preference to indicate, so at
            // most two channels are bound. registerNotify(true) is used for indications and false
            // for notifications.
            int charaProp = characteristic.getProperties();
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                //通道与属性Write绑定
                bindChannel(deviceMirror, PropertyType.PROPERTY_WRITE, service.getUuid(), characteristic.getUuid());
            } else if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                //通道与属性Read绑定
                bindChannel(deviceMirror, PropertyType.PROPERTY_READ, service.getUuid(), characteristic.getUuid());
                deviceMirror.readData();
            }
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                //通道与属性Notify绑定
                bindChannel(deviceMirror, PropertyType.PROPERTY_NOTIFY, service.getUuid(), characteristic.getUuid());
                deviceMirror.registerNotify(false);
            } else if ((charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                //通道与属性Indicate绑定
                bindChannel(deviceMirror, PropertyType.PROPERTY_INDICATE, service.getUuid(), characteristic.getUuid());
                deviceMirror.registerNotify(true);
            }
            // The device is recorded only after binding, just before the success hook. If any
            // earlier step throws, the exception is swallowed and neither success nor failure is
            // reported.
            mBluetoothLeDevice = deviceMirror.getBluetoothLeDevice();
            PdaBle.this.onConnectSuccess();
        } catch (Exception ignored) {
        }
    }

    // Before reporting the failure, closes the mirror of the last successfully connected device,
    // if the pool still holds one.
    @Override
    public void onConnectFailure(BleException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DeviceMirror deviceMirror = mDeviceMirrorPool.getDeviceMirror(mBluetoothLeDevice);
                if (deviceMirror != null) {
                    deviceMirror.disconnect();
                    deviceMirror.close();
                }
                LogUtils.e_BLE("onConnectFailure");
                PdaBle.this.onConnectFailure();
            }
        });
    }

    @Override
    public void onDisconnect(boolean isActive) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.error("BLE", "蓝牙断开连接 onDisconnected");
                PdaBle.this.onDisconnected();
            }
        });
    }

    // Reported through the app-wide "Message" event bus with MESSAGE_BLE_ERROR, not through an
    // inherited hook.
    @Override
    public void onConnectError() {
        LiveEventBus
                .get("Message")
                .post(new Message("bleError", Constant.MESSAGE_BLE_ERROR));
    }
};

    /**
     * Binds one GATT channel with no descriptor, and results of operations on it come back to
     * bleCallback. A null mirror is ignored.
     */
    private void bindChannel(DeviceMirror deviceMirror, PropertyType propertyType, UUID serviceUUID, UUID characteristicUUID) {
        if (deviceMirror == null) {
            return;
        }
        BluetoothGattChannel bluetoothGattChannel = new BluetoothGattChannel.Builder()
                .setBluetoothGatt(deviceMirror.getBluetoothGatt())
                .setPropertyType(propertyType)
                .setServiceUUID(serviceUUID)
                .setCharacteristicUUID(characteristicUUID)
                .setDescriptorUUID(null)
                .builder();
        deviceMirror.bindChannel(bleCallback, bluetoothGattChannel);
    }


    // 通道绑定的回调，成功后设置通知监听
    private IBleCallback bleCallback = new IBleCallback() {

        // Ignores results without data. Otherwise it registers receiveCallback as the notify
        // listener, keyed by a PROPERTY_NOTIFY channel with the same service and characteristic,
        // so later notifications reach onReceiveData.
        @Override
        public void onSuccess(byte[] data, BluetoothGattChannel bluetoothGattChannel, BluetoothLeDevice bluetoothLeDevice) {
            if (data == null) {
                return;
            }
            if (bluetoothGattChannel != null) {
                DeviceMirror deviceMirror = mDeviceMirrorPool.getDeviceMirror(bluetoothLeDevice);
                if (deviceMirror != null) {
                    deviceMirror.setNotifyListener(new BluetoothGattChannel.Builder()
                            .setBluetoothGatt(bluetoothGattChannel.getBluetoothGatt())
                            .setPropertyType(PropertyType.PROPERTY_NOTIFY)
                            .setServiceUUID(bluetoothGattChannel.getServiceUUID())
                            .setCharacteristicUUID(bluetoothGattChannel.getCharacteristicUUID())
                            .setDescriptorUUID(null).builder().getGattInfoKey(), receiveCallback);
                }
            }
        }

        @Override
        public void onFailure(BleException exception) {
        }
    };
    // 通知数据的接收回调
    private IBleCallback receiveCallback = new IBleCallback() {

        @Override
        public void onSuccess(final byte[] data, BluetoothGattChannel bluetoothGattChannel, BluetoothLeDevice bluetoothLeDevice) {
            if (data == null) {
                return;
            }
            LogUtils.debug("Current RSSI:" + bluetoothLeDevice.getRssi());
            LogUtils.error("BLE", "接收数据" + Arrays.toString(data));
            onReceiveData(data);
        }

        @Override
        public void onFailure(BleException exception) {
            // Failures are only logged here; this callback does not retry or report them.
            if (exception == null) {
                return;
            }
            LogUtils.error("BLE", "数据错误" + exception.getDescription());

        }
    };

    /**
     * Drives the scan cycle on the main looper. STOP_STAN ends the current scan and queues
     * BEGIN_STAN 60 seconds later. BEGIN_STAN calls executeStartScan, which queues the next
     * STOP_STAN 30 seconds later.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == BEGIN_STAN) {
                LogUtils.e_BLE("定时开始扫描");
                executeStartScan();
            } else if (msg.what == STOP_STAN) {
                LogUtils.e_BLE("定时停止扫描");
                if (ViseBle.getInstance().getBluetoothAdapter().getBluetoothLeScanner() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ViseBle.getInstance().getBluetoothAdapter().getBluetoothLeScanner().stopScan(pendingIntent);
                        // Clearing the field means the next executeStartScan skips the stop step
                        // and creates a fresh intent.
                        pendingIntent = null;
                    } else {
                        ViseBle.getInstance().getBluetoothAdapter().getBluetoothLeScanner().stopScan(scanCallback);
                    }
                }
                // Removing any queued BEGIN_STAN first keeps a single restart pending.
                handler.removeMessages(BEGIN_STAN);
                handler.sendEmptyMessageDelayed(BEGIN_STAN, 60 * 1000);
            }
        }
    };
}
