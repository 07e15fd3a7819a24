/*
 * A medication record that implements EventEntity. getTime/setTime and getTakenTime/setTakenTime
 * share the takenTime field. The description is the medicine name, and the value description is
 * the dosage text followed by the unit_mg string. Each instance gets a random UUID and the current
 * time at construction.
 */
package com.zenlator.cgms.entity.objectbox.event;

import android.content.res.Resources;

import com.zenlator.cgms.R;

import java.util.Date;
import java.util.UUID;

/**
 * A medicine taken; medicineDosage in mg. A preset is a saved entry offered for reuse.
 */
public class MedicationEntity implements EventEntity {
    private Long idx;
    private Long recordIndex;
    /**
     * Defaults to the moment of construction until setTime or setTakenTime replaces it.
     */
    private Date takenTime = new Date();
    private String medicineName;
    private String recordUuid = UUID.randomUUID().toString();
    /**
     * Boxed, so it stays null after the no-argument constructor, and getEventValue then returns
     * "".
     */
    private Float medicineDosage;
    private boolean isPreset;
    private String authorizationId;

    public MedicationEntity() {
    }

    public MedicationEntity(String medicineName, float medicineDosage) {
        this.medicineName = medicineName;
        this.medicineDosage = medicineDosage;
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
    public Long getRecordIndex() {
        return recordIndex;
    }

    @Override
    public void setRecordIndex(Long recordIndex) {
        this.recordIndex = recordIndex;
    }

    @Override
    public String getAuthorizationId() {
        return authorizationId;
    }

    @Override
    public void setAuthorizationId(String authorizationId) {
        this.authorizationId = authorizationId;
    }

    /**
     * Shares takenTime with getTakenTime, so either accessor sees the other's writes.
     */
    @Override
    public Date getTime() {
        return takenTime;
    }

    @Override
    public void setTime(Date time) {
        this.takenTime = time;
    }

    public Date getTakenTime() {
        return takenTime;
    }

    public void setTakenTime(Date takenTime) {
        this.takenTime = takenTime;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    public String getRecordUuid() {
        return recordUuid;
    }

    public Float getMedicineDosage() {
        return medicineDosage;
    }

    public void setMedicineDosage(Float medicineDosage) {
        this.medicineDosage = medicineDosage;
    }

    public boolean isPreset() {
        return isPreset;
    }

    /**
     * Reads the same flag as isPreset.
     */
    public boolean getPreset() {
        return isPreset;
    }

    public void setPreset(boolean preset) {
        isPreset = preset;
    }

    @Override
    public String getEventDescription(Resources res) {
        // Returns the name as stored, so it is null for an entry built without one.
        return medicineName;
    }

    @Override
    public String getValueDescription(Resources res) {
        // Dosage 500 gives "500.0" followed by the unit_mg string; a null dosage leaves only the
        // unit.
        return getEventValue(res) + res.getString(R.string.unit_mg);
    }

    public String getEventValue(Resources res) {
        // String.valueOf on a Float always shows a decimal part, as in 250 giving "250.0".
        return medicineDosage == null ? "" : String.valueOf(medicineDosage);
    }
}
