// Stands in for the CGM transmitter (stubs/transmitter): a simulated Bluetooth LE transmitter beneath
// Robolectric's Bluetooth shadows. It advertises to the phone's LE scans, accepts GATT connections and
// answers the app's requests in the byte layout of com.zenlator.blecomm.CgmProtocol.
package cgms.transmitter;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zenlator.blecomm.CgmProtocol;
import com.zenlator.cgms.ble.PdaBle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A transmitter with a serial number (6 characters) and the Bluetooth address made of its bytes
 * ("A1B2C3" is 41:31:42:32:43:33).
 *
 * <p>Its clock is the main looper's: it reads the wall clock when started and then moves on with the
 * looper ({@link #advance}), so that the app's handlers and the transmitter keep one time. At every
 * whole minute from the start time it takes a glucose reading of its series (or a warm-up step) as a
 * history record, and then, while no phone is connected, advertises once to the phone's active LE
 * scans (a PendingIntent scan gets the result list as the system sends it, a callback scan its
 * onScanResult). Records taken before it was started are there at once.
 *
 * <p>One phone at a time may connect. Its service F000 has the characteristic F001 (write, notify;
 * descriptor 0x2902): each write is one request frame, each reply frame is notified in 20-byte parts.
 * PAIR gives the host a new key; BOND with that key and host makes the host the bonded one (shown in
 * the advertisement) and opens the session to the other requests, which fail before it. Five seconds
 * after the last reply it sends END_SESSION, and drops the link five seconds later if the phone has
 * not disconnected.
 */
public final class Transmitter {

    /**
     * The glucose in mmol/L of the given minute since the start time.
     */
    public interface Readings {
        float glucose(int minute);
    }

    public static final int WARM_UP_MINUTES = 60;
    public static final int STATE_NORMAL = 0;
    public static final int STATE_STABILISING = 1;
    public static final int STATE_SENSOR_ERROR = 2;

    private static final long MINUTE = 60_000L;
    private static final long IDLE_MILLIS = 5_000L;
    private static final int NOTIFICATION_LENGTH = 20;
    private static final int RSSI = -60;
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int SENSOR_STATE = 4;
    private static final int GLUCOSE = 7;
    private static final float NEW_SENSOR_NEEDED = -1f;
    private static final float MIN_CALIBRATION = 2.2f;
    private static final float MAX_CALIBRATION = 22.2f;

    private static final int SENSOR_RUNNING = 0;
    private static final int SENSOR_WARMING_UP = 1;
    private static final int SENSOR_NEEDED = 2;

    private static final class Record {
        final long datetime;
        final int eventIndex;
        final int sensorIndex;
        final int eventType;
        final float value;
        final float[] raw = new float[CgmProtocol.RAW_VALUE_COUNT];

        Record(long datetime, int eventIndex, int sensorIndex, int eventType, float value) {
            this.datetime = datetime;
            this.eventIndex = eventIndex;
            this.sensorIndex = sensorIndex;
            this.eventType = eventType;
            this.value = value;
        }

        void put(ByteBuffer buffer, boolean full) {
            buffer.putInt((int) datetime).putShort((short) eventIndex).putShort((short) sensorIndex)
                    .put((byte) eventType).putFloat(value);
            if (full) {
                for (float rawValue : raw) {
                    buffer.putFloat(rawValue);
                }
            }
        }
    }

    private final String sn;
    private final String address;
    private final long startTimeMillis;
    private final Readings readings;
    private final long wallAtStart = System.currentTimeMillis();
    private final long uptimeAtStart = SystemClock.uptimeMillis();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final List<Record> records = new ArrayList<>();
    private final List<CgmProtocol.Frame> requests = new ArrayList<>();

    /**
     * In CgmProtocol's DEFAULT_PARAM order: sensor life (days), calibration factors and offsets with
     * the hours they change at, then the algorithm's limits and references.
     */
    private final float[] parameters = {
            14, 6, 0, 6, 6, 6, 6, 6, 24, 48, 72, 0, 0, 0, 0, 0, 24, 48, 72,
            0, 20, 1, 0, 0.5f, 1.5f, 0.5f, 2, 0, 100, 50, 20, 1, 24, 0.1f, 0,
            -50, 50, 0, 1, 0, 0};

    private int minute = -1;
    private int sensorIndex = 1;
    private long sensorStartMillis;
    private int sensorState = SENSOR_RUNNING;
    private int warmUpLeft;
    private int state = STATE_NORMAL;
    private float hypo;
    private float hyper;
    private byte[] host;
    private byte[] key;
    private boolean bonded;
    private boolean running;

    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic characteristic;
    private boolean notifying;
    private boolean sessionBonded;

    private Transmitter(String sn, long startTimeMillis, Readings readings) {
        this.sn = sn;
        this.startTimeMillis = startTimeMillis;
        this.readings = readings;
        StringBuilder address = new StringBuilder();
        for (byte b : sn.getBytes(StandardCharsets.US_ASCII)) {
            address.append(address.length() == 0 ? "" : ":").append(String.format("%02X", b));
        }
        this.address = address.toString();
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(this.address);
    }

    /**
     * A transmitter whose sensor started at startTimeMillis (epoch ms), reading a made-up series:
     * a 4-hour wave between 4 and 10 mmol/L.
     */
    public static Transmitter start(String sn, long startTimeMillis) {
        return start(sn, startTimeMillis, minute -> 7f + 3f * (float) Math.sin(minute * Math.PI / 120));
    }

    public static Transmitter start(String sn, long startTimeMillis, Readings readings) {
        Transmitter transmitter = new Transmitter(sn, startTimeMillis, readings);
        transmitter.switchOn();
        return transmitter;
    }

    private void switchOn() {
        running = true;
        sensorStartMillis = startTimeMillis;
        ((ShadowBluetoothDevice) Shadow.extract(device)).setGattConnectionInterceptor(this::onNewGattConnection);
        long now = currentTimeMillis();
        while (startTimeMillis + (minute + 1) * MINUTE <= now) {
            minute++;
            takeMinute();
        }
        handler.postDelayed(tick, startTimeMillis + (minute + 1) * MINUTE - now);
    }

    /**
     * Switched off: no more records or advertisements, and a connected phone loses the link.
     */
    public void stop() {
        running = false;
        handler.removeCallbacksAndMessages(null);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setGattConnectionInterceptor(null);
        if (gatt != null) {
            ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(address);
        }
    }

    /**
     * Moves the main looper's clock on, running what falls due there: the transmitter's minutes and
     * the app's handlers alike.
     */
    public void advance(Duration duration) {
        ShadowLooper.shadowMainLooper().idleFor(duration);
    }

    /**
     * The transmitter's clock, epoch ms.
     */
    public long currentTimeMillis() {
        return wallAtStart + SystemClock.uptimeMillis() - uptimeAtStart;
    }

    public String getSn() {
        return sn;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Every request frame the phone wrote, in order.
     */
    public List<CgmProtocol.Frame> getRequests() {
        return Collections.unmodifiableList(requests);
    }

    /**
     * The eventIndex of the latest record, 0 while there is none.
     */
    public int getEventIndex() {
        return records.size();
    }

    public int getSensorIndex() {
        return sensorIndex;
    }

    public float getHypo() {
        return hypo;
    }

    public float getHyper() {
        return hyper;
    }

    public float[] getParameters() {
        return parameters.clone();
    }

    /**
     * The host id bonded to the transmitter, or null.
     */
    public byte[] getBondedHost() {
        return bonded ? host : null;
    }

    public boolean isConnected() {
        return gatt != null;
    }

    /**
     * The state its advertisements show: STATE_NORMAL, STATE_STABILISING or STATE_SENSOR_ERROR.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * The sensor is worn out or removed: a sensor-state record asks for a new one, and readings stop
     * until the phone sends NEW_SENSOR.
     */
    public void endSensor() {
        if (sensorState != SENSOR_NEEDED) {
            sensorState = SENSOR_NEEDED;
            record(currentTimeMillis(), SENSOR_STATE, NEW_SENSOR_NEEDED);
        }
    }

    /**
     * Sends END_SESSION to the connected phone now.
     */
    public void endSession() {
        handler.removeCallbacks(endSession);
        endSession.run();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            minute++;
            takeMinute();
            if (gatt == null) {
                advertise();
            }
            handler.postDelayed(this, MINUTE);
        }
    };

    private void takeMinute() {
        long time = startTimeMillis + minute * MINUTE;
        if (sensorState == SENSOR_WARMING_UP) {
            warmUpLeft--;
            record(time, SENSOR_STATE, warmUpLeft);
            if (warmUpLeft <= 1) {
                sensorState = SENSOR_RUNNING;
            }
        } else if (sensorState == SENSOR_RUNNING) {
            if (parameters[0] > 0 && time >= sensorStartMillis + (long) (parameters[0] * 24 * 60) * MINUTE) {
                sensorState = SENSOR_NEEDED;
                record(time, SENSOR_STATE, NEW_SENSOR_NEEDED);
            } else {
                Record reading = record(time, GLUCOSE, readings.glucose(minute));
                // the currents of its nine electrodes, through the calibration factor and offset
                for (int i = 0; i < reading.raw.length; i++) {
                    reading.raw[i] = (reading.value * parameters[1] + parameters[2]) * (1 + i / 100f);
                }
            }
        }
    }

    private Record record(long timeMillis, int eventType, float value) {
        Record record = new Record(timeMillis / 1000, records.size() + 1, sensorIndex, eventType, value);
        records.add(record);
        return record;
    }

    private byte[] broadcast() {
        ByteBuffer broadcast = CgmProtocol.allocate(CgmProtocol.BROADCAST_LENGTH);
        broadcast.putInt((int) (currentTimeMillis() / 1000));
        if (!records.isEmpty()) {
            broadcast.position(CgmProtocol.BROADCAST_RECORD);
            records.get(records.size() - 1).put(broadcast, false);
        }
        broadcast.put(CgmProtocol.BROADCAST_STATE, (byte) state);
        broadcast.putShort(CgmProtocol.BROADCAST_BONDED_HOST,
                (short) (bonded ? CgmProtocol.crc16(host, 0, host.length) : 0));
        broadcast.put(CgmProtocol.BROADCAST_HYPO, (byte) Math.round(hypo * 10));
        broadcast.put(CgmProtocol.BROADCAST_HYPER, (byte) Math.round(hyper * 10));
        return broadcast.array();
    }

    /**
     * The advertisement (service UUID, manufacturer data with the broadcast), then the scan response
     * (the serial number as the name), as a scan record joins them.
     */
    private byte[] scanRecord() {
        byte[] name = sn.getBytes(StandardCharsets.US_ASCII);
        int serviceUuid = (int) (PdaBle.UUID_SERVICE.getMostSignificantBits() >>> 32) & 0xFFFF;
        return CgmProtocol.allocate(4 + 4 + CgmProtocol.BROADCAST_LENGTH + 2 + name.length)
                .put((byte) 3).put((byte) CgmProtocol.AD_TYPE_SERVICE_UUIDS).putShort((short) serviceUuid)
                .put((byte) (3 + CgmProtocol.BROADCAST_LENGTH)).put((byte) CgmProtocol.AD_TYPE_MANUFACTURER)
                .putShort((short) CgmProtocol.COMPANY_ID).put(broadcast())
                .put((byte) (1 + name.length)).put((byte) CgmProtocol.AD_TYPE_COMPLETE_NAME).put(name)
                .array();
    }

    private void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            return;
        }
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord()), RSSI,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
            if (!matches(scan.scanFilters(), result)) {
                continue;
            }
            if (scan.pendingIntent() != null) {
                ArrayList<ScanResult> results = new ArrayList<>();
                results.add(result);
                Intent intent = new Intent()
                        .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, results)
                        .putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                try {
                    scan.pendingIntent().send(RuntimeEnvironment.getApplication(), 0, intent);
                } catch (PendingIntent.CanceledException ignored) {
                    // a cancelled scan hears nothing
                }
            } else if (scan.scanCallback() != null) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return filters.isEmpty();
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        if (!running || gatt != null) {
            return;
        }
        ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
        BluetoothGattService service = new BluetoothGattService(PdaBle.UUID_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(PdaBle.UUID_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        gatt = newGatt;
        appCallback = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        handler.post(() -> shadow.notifyConnection(address));
    }

    private void linkDown() {
        gatt = null;
        characteristic = null;
        notifying = false;
        sessionBonded = false;
        handler.removeCallbacks(endSession);
        handler.removeCallbacks(drop);
    }

    /**
     * Passes the GATT events on to the phone's callback, seeing the writes on their way.
     */
    private final class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                linkDown();
            }
            appCallback.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            appCallback.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            appCallback.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            appCallback.onCharacteristicWrite(gatt, characteristic, status);
            CgmProtocol.Frame request = CgmProtocol.unpack(characteristic.getValue());
            if (request != null) {
                answer(request);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            appCallback.onCharacteristicRead(gatt, characteristic, status);
        }
    }

    private void answer(CgmProtocol.Frame request) {
        requests.add(request);
        handler.removeCallbacks(endSession);
        int operation = request.operation;
        ByteBuffer payload = CgmProtocol.buffer(request.payload);
        byte[] reply = new byte[0];
        boolean done = true;
        if (operation == CgmProtocol.PAIR) {
            host = request.payload;
            key = new byte[CgmProtocol.KEY_LENGTH];
            new SecureRandom().nextBytes(key);
            bonded = false;
            reply = key;
        } else if (operation == CgmProtocol.BOND) {
            done = key != null
                    && Arrays.equals(key, Arrays.copyOf(request.payload, CgmProtocol.KEY_LENGTH))
                    && Arrays.equals(host, Arrays.copyOfRange(request.payload, CgmProtocol.KEY_LENGTH, request.payload.length));
            bonded |= done;
            sessionBonded = done;
        } else if (!sessionBonded) {
            done = false;
        } else {
            switch (operation) {
                case CgmProtocol.UNPAIR:
                    host = null;
                    key = null;
                    bonded = false;
                    sessionBonded = false;
                    break;
                case CgmProtocol.HISTORIES:
                    reply = histories(payload.getShort(0) & 0xFFFF, false);
                    break;
                case CgmProtocol.FULL_HISTORIES:
                    reply = histories(payload.getShort(0) & 0xFFFF, true);
                    break;
                case CgmProtocol.NEW_SENSOR:
                    newSensor(request.payload[0] == 1);
                    break;
                case CgmProtocol.CALIBRATION:
                    float glucose = payload.getFloat(0);
                    boolean accepted = sensorState == SENSOR_RUNNING
                            && glucose >= MIN_CALIBRATION && glucose <= MAX_CALIBRATION;
                    reply = new byte[]{(byte) (accepted ? 1 : 0)};
                    break;
                case CgmProtocol.SET_HYPO:
                    hypo = payload.getFloat(0);
                    break;
                case CgmProtocol.SET_HYPER:
                    hyper = payload.getFloat(0);
                    break;
                case CgmProtocol.INITIAL_SETTINGS:
                    hypo = payload.getFloat(0);
                    hyper = payload.getFloat(4);
                    break;
                case CgmProtocol.DEVICE_INFO:
                    reply = deviceInfo();
                    break;
                case CgmProtocol.DEFAULT_PARAM:
                    ByteBuffer values = CgmProtocol.allocate(CgmProtocol.PARAM_COUNT * 4);
                    for (float value : parameters) {
                        values.putFloat(value);
                    }
                    reply = values.array();
                    break;
                case CgmProtocol.SET_DEFAULT_PARAM:
                    done = request.payload.length == CgmProtocol.PARAM_COUNT * 4;
                    if (done) {
                        payload.asFloatBuffer().get(parameters);
                    }
                    break;
                default:
                    done = false;
                    break;
            }
        }
        send(CgmProtocol.pack(operation, done ? CgmProtocol.STATUS_DONE : CgmProtocol.STATUS_FAILED, reply));
        handler.postDelayed(endSession, IDLE_MILLIS);
    }

    /**
     * The records from the given eventIndex on, as many as one frame holds.
     */
    private byte[] histories(int fromEventIndex, boolean full) {
        int length = full ? CgmProtocol.FULL_HISTORY_LENGTH : CgmProtocol.HISTORY_LENGTH;
        int first = Math.min(Math.max(fromEventIndex, 1) - 1, records.size());
        int last = Math.min(records.size(), first + 0xFFFF / length);
        ByteBuffer buffer = CgmProtocol.allocate((last - first) * length);
        for (Record record : records.subList(first, last)) {
            record.put(buffer, full);
        }
        return buffer.array();
    }

    /**
     * A new sensor starts its warm-up under the next sensor index; keeping the old one resumes its
     * readings.
     */
    private void newSensor(boolean isNew) {
        if (isNew) {
            sensorIndex++;
            sensorStartMillis = currentTimeMillis();
            warmUpLeft = WARM_UP_MINUTES;
            sensorState = SENSOR_WARMING_UP;
            record(sensorStartMillis, SENSOR_STATE, warmUpLeft);
        } else if (sensorState == SENSOR_NEEDED) {
            sensorState = SENSOR_RUNNING;
        }
    }

    /**
     * Serial number, little-endian, device type 1, the sensor life in days as its model, the
     * records it can index, and its firmware edition.
     */
    private byte[] deviceInfo() {
        byte[] edition = "1.0.0".getBytes(StandardCharsets.US_ASCII);
        return CgmProtocol.allocate(CgmProtocol.DEVICE_INFO_MIN_LENGTH + edition.length)
                .put(sn.getBytes(StandardCharsets.US_ASCII)).put((byte) 0).put((byte) 1)
                .put((byte) parameters[0]).putShort((short) 0xFFFF).put((byte) edition.length).put(edition)
                .array();
    }

    /**
     * Notifies the frame in parts, in order, while the link and its notifications last.
     */
    private void send(byte[] frame) {
        BluetoothGatt link = gatt;
        BluetoothGattCharacteristic linkCharacteristic = characteristic;
        for (int i = 0; i < frame.length; i += NOTIFICATION_LENGTH) {
            byte[] part = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + NOTIFICATION_LENGTH));
            handler.post(() -> {
                if (gatt == link && notifying) {
                    appCallback.onCharacteristicChanged(link, linkCharacteristic, part);
                }
            });
        }
    }

    private final Runnable endSession = new Runnable() {
        @Override
        public void run() {
            if (gatt != null) {
                send(CgmProtocol.pack(CgmProtocol.END_SESSION, CgmProtocol.STATUS_DONE, new byte[0]));
                handler.postDelayed(drop, IDLE_MILLIS);
            }
        }
    };

    private final Runnable drop = new Runnable() {
        @Override
        public void run() {
            if (gatt != null) {
                ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(address);
            }
        }
    };
}
