/*
 * An insulin injection record that implements EventEntity. getTime/setTime and
 * getInjectionTime/setInjectionTime share the injectionTime field. The description is the insulin
 * name, and the value description is the dosage text followed by the unit_u string. Each instance
 * gets a random UUID and the current time at construction.
 */
package com.zenlator.cgms.entity.objectbox.event;

import android.content.res.Resources;

import com.zenlator.cgms.R;

import java.util.Date;
import java.util.UUID;

/**
 * An insulin injection; insulinDosage in units (U). A preset is a saved entry offered for reuse.
 */
public class InsulinEntity implements EventEntity {
    private Long idx;
    private Long recordIndex;
    /**
     * Defaults to the moment of construction until setTime or setInjectionTime replaces it.
     */
    private Date injectionTime = new Date();
    private String insulinName;
    private String recordUuid = UUID.randomUUID().toString();
    /**
     * Boxed, so it stays null after the no-argument constructor, and getEventValue then returns
     * "".
     */
    private Float insulinDosage;
    private boolean isPreset;
    private String authorizationId;

    public InsulinEntity() {
    }

    public InsulinEntity(String insulinName, float insulinDosage) {
        this.insulinName = insulinName;
        this.insulinDosage = insulinDosage;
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
     * Shares injectionTime with getInjectionTime, so either accessor sees the other's writes.
     */
    @Override
    public Date getTime() {
        return injectionTime;
    }

    @Override
    public void setTime(Date time) {
        this.injectionTime = time;
    }

    public Date getInjectionTime() {
        return injectionTime;
    }

    public void setInjectionTime(Date injectionTime) {
        this.injectionTime = injectionTime;
    }

    public String getInsulinName() {
        return insulinName;
    }

    public void setInsulinName(String insulinName) {
        this.insulinName = insulinName;
    }

    public String getRecordUuid() {
        return recordUuid;
    }

    public Float getInsulinDosage() {
        return insulinDosage;
    }

    public void setInsulinDosage(Float insulinDosage) {
        this.insulinDosage = insulinDosage;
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
        return insulinName;
    }

    @Override
    public String getValueDescription(Resources res) {
        // Dosage 4.5 gives "4.5" followed by the unit_u string; a null dosage leaves only the
        // unit.
        return getEventValue(res) + res.getString(R.string.unit_u);
    }

    public String getEventValue(Resources res) {
        // String.valueOf on a Float always shows a decimal part: a dosage of 6 gives "6.0".
        return insulinDosage == null ? "" : String.valueOf(insulinDosage);
    }
}
