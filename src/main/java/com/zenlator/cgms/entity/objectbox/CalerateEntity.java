/*
 * Holds one calibration event as an EventEntity, so calibrations sit with the other events in the
 * history list, on the chart and in server sync. Its calTime doubles as the event time, because
 * getTime and setTime read and write that same field. A new instance starts with the time of
 * construction and a fresh random recordUuid. It also starts with a factor of 1 and an offset of
 * 0, which leave glucose unchanged.
 */
package com.zenlator.cgms.entity.objectbox;

import android.content.res.Resources;

import com.zenlator.cgms.entity.objectbox.event.EventEntity;

import java.util.Date;
import java.util.UUID;

/**
 * A calibration: the fingerstick referenceGlucose (mmol/L) entered at calTime, and the factor and
 * offset worked out from it, glucose = (glucoseOrgin + calOffset) x calFactor.
 */
public class CalerateEntity implements EventEntity {
    private Long idx;
    private String authorizationId;
    private Date calTime = new Date();
    private String id;
    private String deviceId;
    private Long recordIndex;
    /**
     * Random per instance, so each calibration built in the app gets its own uuid; setRecordUuid
     * overwrites it when a caller supplies one.
     */
    private String recordUuid = UUID.randomUUID().toString();
    private int sensorIndex;
    private float referenceGlucose;
    private int indexBeforeCal;
    private int indexAfterCal;
    /**
     * With these defaults the formula gives back glucoseOrgin: (g + 0) x 1 = g. After a
     * calibration with an offset of 0.5 and a factor of 1.2, a raw 6.0 becomes (6.0 + 0.5) x 1.2 =
     * 7.8.
     */
    private float calFactor = 1f;
    private float calOffset;

    /**
     * The no-argument constructor keeps every default, and callers fill the rest through the
     * setters.
     */
    public CalerateEntity() {
    }

    @Override
    public Long getIdx() {
        return idx;
    }

    @Override
    public void setIdx(Long idx) {
        this.idx = idx;
    }

    @Override
    public String getAuthorizationId() {
        return authorizationId;
    }

    @Override
    public void setAuthorizationId(String authorizationId) {
        this.authorizationId = authorizationId;
    }

    public Date getCalTime() {
        return calTime;
    }

    public void setCalTime(Date calTime) {
        this.calTime = calTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public Long getRecordIndex() {
        return recordIndex;
    }

    @Override
    public void setRecordIndex(Long recordIndex) {
        this.recordIndex = recordIndex;
    }

    public String getRecordUuid() {
        return recordUuid;
    }

    public void setRecordUuid(String recordUuid) {
        this.recordUuid = recordUuid;
    }

    public int getSensorIndex() {
        return sensorIndex;
    }

    public void setSensorIndex(int sensorIndex) {
        this.sensorIndex = sensorIndex;
    }

    public float getReferenceGlucose() {
        return referenceGlucose;
    }

    public void setReferenceGlucose(float referenceGlucose) {
        this.referenceGlucose = referenceGlucose;
    }

    public int getIndexBeforeCal() {
        return indexBeforeCal;
    }

    public void setIndexBeforeCal(int indexBeforeCal) {
        this.indexBeforeCal = indexBeforeCal;
    }

    public int getIndexAfterCal() {
        return indexAfterCal;
    }

    public void setIndexAfterCal(int indexAfterCal) {
        this.indexAfterCal = indexAfterCal;
    }

    public float getCalFactor() {
        return calFactor;
    }

    public void setCalFactor(float calFactor) {
        this.calFactor = calFactor;
    }

    public float getCalOffset() {
        return calOffset;
    }

    public void setCalOffset(float calOffset) {
        this.calOffset = calOffset;
    }

    @Override
    public Date getTime() {
        return calTime;
    }

    @Override
    public void setTime(Date time) {
        this.calTime = time;
    }

    /**
     * Both descriptions are empty strings, so a calibration brings no title or value text of its
     * own.
     */
    @Override
    public String getEventDescription(Resources res) {
        return "";
    }

    @Override
    public String getValueDescription(Resources res) {
        return "";
    }
}
