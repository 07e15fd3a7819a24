/*
 * An exercise record that implements EventEntity. The generic getTime/setTime and the named
 * getStartTime/setStartTime read and write the same startTime field. getEventDescription is the
 * intensity's name looked up in Dictionary.exerciseDict, and getValueDescription is the duration
 * digits followed by the minute unit string. Each instance gets a random UUID and the current time
 * when it is constructed.
 */
package com.zenlator.cgms.entity.objectbox.event;

import android.content.res.Resources;

import com.zenlator.cgms.R;
import com.zenlator.cgms.util.Dictionary;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * An exercise; intensity is a key of Dictionary.exerciseDict (1-3), duration in minutes. A preset
 * is a saved entry offered for reuse.
 */
public class ExerciseEntity implements EventEntity {
    private Long idx;
    private Long recordIndex;
    /**
     * Each instance, including one built by the no-argument constructor, gets a fresh random UUID,
     * and this class has no setter for it.
     */
    private String recordUuid = UUID.randomUUID().toString();
    /**
     * Defaults to the moment of construction until setTime or setStartTime replaces it.
     */
    private Date startTime = new Date();
    /**
     * Boxed, so duration and intensity stay null after the no-argument constructor; getEventValue
     * and getIntensityName then return "".
     */
    private Integer duration;
    private Integer intensity;
    private boolean isPreset;
    private String authorizationId;

    public ExerciseEntity() {
    }

    public ExerciseEntity(int intensity, int duration) {
        this.intensity = intensity;
        this.duration = duration;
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
     * Shares startTime with getStartTime, so either accessor sees the other's writes.
     */
    @Override
    public Date getTime() {
        return startTime;
    }

    @Override
    public void setTime(Date time) {
        this.startTime = time;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getRecordUuid() {
        return recordUuid;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getIntensity() {
        return intensity;
    }

    public void setIntensity(Integer intensity) {
        this.intensity = intensity;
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
        return getIntensityName(res);
    }

    /**
     * The intensity's name; "" while the dictionary is not loaded.
     */
    public String getIntensityName(Resources res) {
        Map<Integer, String> dict = Dictionary.INSTANCE.getExerciseDict();
        // A null dictionary, a null intensity and an intensity that is not a key all give null
        // here, which becomes "" below.
        String name = dict == null || intensity == null ? null : dict.get(intensity);
        return name == null ? "" : name;
    }

    @Override
    public String getValueDescription(Resources res) {
        // With duration 30 this is "30" followed by the unit_min string; with a null duration only
        // the unit string remains.
        return getEventValue(res) + res.getString(R.string.unit_min);
    }

    public String getEventValue(Resources res) {
        return duration == null ? "" : String.valueOf(duration);
    }
}
