// Stands in for ViseBle (com.vise.baseble), which no registry serves: one remote device over
// Android's GATT (BluetoothDevice.connectGatt, BluetoothGatt, BluetoothGattCallback). Connects with
// BleConfig's timeout and retries, then discovers services; reads, writes and descriptor writes
// go one at a time, each with BleConfig's operate timeout and retries; notifications go to the
// listener set for their channel. Every callback comes on the main thread. Beneath it is the
// platform's GATT (under Robolectric, its shadows), where a simulated transmitter can answer.
package com.vise.baseble.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.vise.baseble.ViseBle;
import com.vise.baseble.callback.IBleCallback;
import com.vise.baseble.callback.IConnectCallback;
import com.vise.baseble.common.BleConfig;
import com.vise.baseble.exception.BleException;
import com.vise.baseble.model.BluetoothLeDevice;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class DeviceMirror {

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int GATT_ERROR = 133;

    private final BluetoothLeDevice bluetoothLeDevice;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt bluetoothGatt;
    private IConnectCallback connectCallback;
    private int state = DISCONNECTED;
    private int connectRetries;
    private boolean activeDisconnect;

    private final Map<String, BluetoothGattChannel> writeChannels = new HashMap<>();
    private final Map<String, BluetoothGattChannel> readChannels = new HashMap<>();
    private final Map<String, BluetoothGattChannel> notifyChannels = new HashMap<>();
    private final Map<String, IBleCallback> writeCallbacks = new HashMap<>();
    private final Map<String, IBleCallback> readCallbacks = new HashMap<>();
    private final Map<String, IBleCallback> notifyCallbacks = new HashMap<>();
    private final Map<String, IBleCallback> notifyListeners = new HashMap<>();

    /**
     * The stub puts reads, writes and descriptor writes of all channels in this one queue and runs
     * them one at a time; the library issues each GATT call as soon as it is asked for and keeps a
     * separate timeout and retry for each kind of operation.
     */
    private final LinkedList<Operation> operations = new LinkedList<>();
    private Operation running;

    /**
     * A characteristic write, a characteristic read or a descriptor write.
     */
    private static class Operation {
        static final int WRITE = 0;
        static final int READ = 1;
        static final int DESCRIPTOR = 2;

        final int type;
        final BluetoothGattChannel channel;
        final IBleCallback callback;
        final byte[] value;
        int retries;

        Operation(int type, BluetoothGattChannel channel, IBleCallback callback, byte[] value) {
            this.type = type;
            this.channel = channel;
            this.callback = callback;
            this.value = value;
        }
    }

    public DeviceMirror(BluetoothLeDevice bluetoothLeDevice) {
        this.bluetoothLeDevice = bluetoothLeDevice;
    }

    public BluetoothLeDevice getBluetoothLeDevice() {
        return bluetoothLeDevice;
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            connectFailed(new BleException("connect timeout"));
        }
    };

    private final Runnable startConnect = new Runnable() {
        @Override
        public void run() {
            state = CONNECTING;
            bluetoothGatt = bluetoothLeDevice.getDevice().connectGatt(ViseBle.getInstance().getContext(),
                    false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            handler.postDelayed(connectTimeout, BleConfig.getInstance().getConnectTimeout());
        }
    };

    public void connect(IConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
        connectRetries = 0;
        activeDisconnect = false;
        startConnect.run();
    }

    private void connectFailed(BleException exception) {
        handler.removeCallbacks(connectTimeout);
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        if (connectRetries < BleConfig.getInstance().getConnectRetryCount()) {
            connectRetries++;
            handler.postDelayed(startConnect, BleConfig.getInstance().getConnectRetryInterval());
        } else {
            close();
            connectCallback.onConnectFailure(exception);
        }
    }

    /**
     * A connected device is disconnected (onDisconnect follows); otherwise the attempt is dropped.
     */
    public void disconnect() {
        activeDisconnect = true;
        if (state == CONNECTED && bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        } else {
            close();
        }
    }

    public void close() {
        state = DISCONNECTED;
        handler.removeCallbacksAndMessages(null);
        operations.clear();
        running = null;
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        ViseBle.getInstance().getDeviceMirrorPool().removeDeviceMirror(this);
    }

    public void bindChannel(IBleCallback bleCallback, BluetoothGattChannel channel) {
        String key = channel.getGattInfoKey();
        switch (channel.getPropertyType()) {
            case PROPERTY_WRITE:
                writeChannels.put(key, channel);
                writeCallbacks.put(key, bleCallback);
                break;
            case PROPERTY_READ:
                readChannels.put(key, channel);
                readCallbacks.put(key, bleCallback);
                break;
            default:
                notifyChannels.put(key, channel);
                notifyCallbacks.put(key, bleCallback);
                break;
        }
    }

    /**
     * Writes the data to every channel bound for writing.
     */
    public void writeData(byte[] data) {
        for (Map.Entry<String, BluetoothGattChannel> entry : writeChannels.entrySet()) {
            enqueue(new Operation(Operation.WRITE, entry.getValue(), writeCallbacks.get(entry.getKey()), data));
        }
    }

    public void readData() {
        for (Map.Entry<String, BluetoothGattChannel> entry : readChannels.entrySet()) {
            enqueue(new Operation(Operation.READ, entry.getValue(), readCallbacks.get(entry.getKey()), null));
        }
    }

    /**
     * Turns on notifications (or indications) of every channel bound for them; the channel's
     * callback gets the descriptor value once the device has it.
     */
    public void registerNotify(boolean isIndication) {
        byte[] value = isIndication ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        for (Map.Entry<String, BluetoothGattChannel> entry : notifyChannels.entrySet()) {
            BluetoothGattCharacteristic characteristic = entry.getValue().getCharacteristic();
            if (characteristic != null) {
                bluetoothGatt.setCharacteristicNotification(characteristic, true);
            }
            enqueue(new Operation(Operation.DESCRIPTOR, entry.getValue(), notifyCallbacks.get(entry.getKey()), value));
        }
    }

    /**
     * Notifications of the channel named by key (BluetoothGattChannel.getGattInfoKey) go to the
     * listener.
     */
    public void setNotifyListener(String key, IBleCallback listener) {
        notifyListeners.put(key, listener);
    }

    private void enqueue(Operation operation) {
        operations.add(operation);
        if (running == null) {
            startNext();
        }
    }

    private void startNext() {
        running = operations.poll();
        if (running != null) {
            start(running);
        }
    }

    private void start(Operation operation) {
        boolean started = false;
        if (bluetoothGatt != null) {
            if (operation.type == Operation.DESCRIPTOR) {
                BluetoothGattDescriptor descriptor = operation.channel.getDescriptor();
                if (descriptor != null) {
                    descriptor.setValue(operation.value);
                    started = bluetoothGatt.writeDescriptor(descriptor);
                }
            } else {
                BluetoothGattCharacteristic characteristic = operation.channel.getCharacteristic();
                if (characteristic != null && operation.type == Operation.WRITE) {
                    characteristic.setValue(operation.value);
                    started = bluetoothGatt.writeCharacteristic(characteristic);
                } else if (characteristic != null) {
                    started = bluetoothGatt.readCharacteristic(characteristic);
                }
            }
        }
        if (started) {
            handler.postDelayed(operateTimeout, BleConfig.getInstance().getOperateTimeout());
        } else {
            finish(operation, false, null, "operation not started");
        }
    }

    private final Runnable operateTimeout = new Runnable() {
        @Override
        public void run() {
            if (running != null) {
                finish(running, false, null, "operation timeout");
            }
        }
    };

    private final Runnable retry = new Runnable() {
        @Override
        public void run() {
            if (running != null) {
                start(running);
            }
        }
    };

    /**
     * Ends the running operation, or retries it after a failure while retries are left.
     */
    private void finish(Operation operation, boolean success, byte[] value, String failure) {
        if (operation != running) {
            return;
        }
        handler.removeCallbacks(operateTimeout);
        if (!success && operation.retries < BleConfig.getInstance().getOperateRetryCount()) {
            operation.retries++;
            handler.postDelayed(retry, BleConfig.getInstance().getOperateRetryInterval());
            return;
        }
        if (operation.callback != null) {
            if (success) {
                operation.callback.onSuccess(value, operation.channel, bluetoothLeDevice);
            } else {
                operation.callback.onFailure(new BleException(failure));
            }
        }
        startNext();
    }

    private void finishRunning(final int type, final int status, final byte[] value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (running != null && running.type == type) {
                    finish(running, status == BluetoothGatt.GATT_SUCCESS, value, "GATT status " + status);
                }
            }
        });
    }

    private void onNotification(final BluetoothGattCharacteristic characteristic, final byte[] value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String key = new BluetoothGattChannel.Builder()
                        .setServiceUUID(characteristic.getService().getUuid())
                        .setCharacteristicUUID(characteristic.getUuid())
                        .setDescriptorUUID(null)
                        .builder().getGattInfoKey();
                IBleCallback listener = notifyListeners.get(key);
                if (listener != null) {
                    listener.onSuccess(value, notifyChannels.get(key), bluetoothLeDevice);
                }
            }
        });
    }

    private static byte[] copy(byte[] value) {
        return value == null ? null : value.clone();
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != bluetoothGatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        if (state == CONNECTING && !activeDisconnect) {
                            if (status == GATT_ERROR) {
                                connectCallback.onConnectError();
                            }
                            connectFailed(new BleException("connect failed, GATT status " + status));
                        } else if (state != DISCONNECTED) {
                            close();
                            connectCallback.onDisconnect(activeDisconnect);
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != bluetoothGatt || state != CONNECTING) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        handler.removeCallbacks(connectTimeout);
                        state = CONNECTED;
                        connectCallback.onConnectSuccess(DeviceMirror.this);
                    } else {
                        connectFailed(new BleException("service discovery failed, GATT status " + status));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            finishRunning(Operation.WRITE, status, copy(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            finishRunning(Operation.READ, status, copy(value));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            finishRunning(Operation.READ, status, copy(characteristic.getValue()));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            finishRunning(Operation.DESCRIPTOR, status, copy(descriptor.getValue()));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            onNotification(characteristic, copy(value));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onNotification(characteristic, copy(characteristic.getValue()));
        }
    };
}
