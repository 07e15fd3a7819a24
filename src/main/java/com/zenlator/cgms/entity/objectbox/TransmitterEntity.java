/*
 * Keeps what the app knows about one transmitter in a single mutable object. It has a no-argument
 * constructor and a getter and setter for every field, the shape that ObjectBox and the JSON
 * mapping both read. Numbers start at 0 and objects start at null. So a new entity has no keys, no
 * sensor start time, zero sync indexes and zero thresholds until they are set.
 */
package com.zenlator.cgms.entity.objectbox;

import java.util.Date;

/**
 * One transmitter: its identity, its pairing keys (accessId is set only while paired), the sync
 * position of its brief and full (raw) histories, the sensor state and the alert thresholds in
 * mmol/L. Stored by ObjectBox and sent as JSON to /cgm-device.
 */
public class TransmitterEntity {
    /**
     * Boxed so it can be null before the entity has a local key; the ID getter in
     * TransmitterEntity_ reads null as 0.
     */
    private Long idx;
    private String id;
    private String deviceMac;
    private String deviceSn;
    /**
     * Raw arrays: the getters return the stored array itself and the setters keep the caller's
     * array. Changing either array afterwards therefore changes the entity's key as well.
     */
    private byte[] accessId;
    private byte[] encryptionKey;
    private Date sensorStartTime;
    private boolean sensorInsetErrorSuper;
    /**
     * Stays 0 until set, and is stored as a plain int with no range check here.
     */
    private int deviceModel;
    // sensor life in days (7, 10 or 14); 0 while unknown
    private int expirationTime;
    /**
     * Four sync counters, all 0 for a new transmitter. The full ones are kept apart from the
     * others, so each history holds its own position.
     */
    private int sensorIndex;
    private int eventIndex;
    private int fullEventIndex;
    private int fullSensorIndex;
    private float hyperThreshold;
    private float hypoThreshold;
    private String deviceKey;

    /**
     * Empty constructor required by the store; a new entity is filled through the setters.
     */
    public TransmitterEntity() {
    }

    public Long getIdx() {
        return idx;
    }

    public void setIdx(Long idx) {
        this.idx = idx;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public byte[] getAccessId() {
        return accessId;
    }

    public void setAccessId(byte[] accessId) {
        this.accessId = accessId;
    }

    public byte[] getEncryptionKey() {
        return encryptionKey;
    }

    public void setEncryptionKey(byte[] encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public Date getSensorStartTime() {
        return sensorStartTime;
    }

    public void setSensorStartTime(Date sensorStartTime) {
        this.sensorStartTime = sensorStartTime;
    }

    public boolean getSensorInsetErrorSuper() {
        return sensorInsetErrorSuper;
    }

    public void setSensorInsetErrorSuper(boolean sensorInsetErrorSuper) {
        this.sensorInsetErrorSuper = sensorInsetErrorSuper;
    }

    public int getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(int deviceModel) {
        this.deviceModel = deviceModel;
    }

    public int getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(int expirationTime) {
        this.expirationTime = expirationTime;
    }

    public int getSensorIndex() {
        return sensorIndex;
    }

    public void setSensorIndex(int sensorIndex) {
        this.sensorIndex = sensorIndex;
    }

    public int getEventIndex() {
        return eventIndex;
    }

    public void setEventIndex(int eventIndex) {
        this.eventIndex = eventIndex;
    }

    public int getFullEventIndex() {
        return fullEventIndex;
    }

    public void setFullEventIndex(int fullEventIndex) {
        this.fullEventIndex = fullEventIndex;
    }

    public int getFullSensorIndex() {
        return fullSensorIndex;
    }

    public void setFullSensorIndex(int fullSensorIndex) {
        this.fullSensorIndex = fullSensorIndex;
    }

    public float getHyperThreshold() {
        return hyperThreshold;
    }

    public void setHyperThreshold(float hyperThreshold) {
        this.hyperThreshold = hyperThreshold;
    }

    public float getHypoThreshold() {
        return hypoThreshold;
    }

    public void setHypoThreshold(float hypoThreshold) {
        this.hypoThreshold = hypoThreshold;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }
}
