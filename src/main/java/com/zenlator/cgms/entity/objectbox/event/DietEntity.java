/*
 * Records one meal as an EventEntity: mealTime is its time, mealRemark its title and carbohydrate
 * its value in the history list. A new meal is dated now and gets a random recordUuid. The
 * two-argument constructor fills in the remark and the grams.
 */
package com.zenlator.cgms.entity.objectbox.event;

import android.content.res.Resources;

import com.zenlator.cgms.R;

import java.util.Date;
import java.util.UUID;

/**
 * A meal; carbohydrate in grams. A preset is a saved entry offered for reuse.
 */
public class DietEntity implements EventEntity {
    private Long idx;
    private Long recordIndex;
    private Date mealTime = new Date();
    private String mealRemark;
    private String recordUuid = UUID.randomUUID().toString();
    /**
     * Boxed, so an amount can be missing; getEventValue turns null into an empty string.
     */
    private Integer carbohydrate;
    private boolean isPreset;
    private String authorizationId;

    public DietEntity() {
    }

    public DietEntity(String mealRemark, int carbohydrate) {
        this.mealRemark = mealRemark;
        this.carbohydrate = carbohydrate;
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

    @Override
    public Date getTime() {
        return mealTime;
    }

    @Override
    public void setTime(Date time) {
        this.mealTime = time;
    }

    public Date getMealTime() {
        return mealTime;
    }

    public void setMealTime(Date mealTime) {
        this.mealTime = mealTime;
    }

    public String getMealRemark() {
        return mealRemark;
    }

    public void setMealRemark(String mealRemark) {
        this.mealRemark = mealRemark;
    }

    /**
     * No setter is declared, so code using these accessors cannot replace the uuid set at
     * construction.
     */
    public String getRecordUuid() {
        return recordUuid;
    }

    public Integer getCarbohydrate() {
        return carbohydrate;
    }

    public void setCarbohydrate(Integer carbohydrate) {
        this.carbohydrate = carbohydrate;
    }

    /**
     * isPreset and getPreset return the same flag under both getter naming styles.
     */
    public boolean isPreset() {
        return isPreset;
    }

    public boolean getPreset() {
        return isPreset;
    }

    public void setPreset(boolean preset) {
        isPreset = preset;
    }

    /**
     * Returns the remark as it is, which is null when none was set.
     */
    @Override
    public String getEventDescription(Resources res) {
        return mealRemark;
    }

    /**
     * Joins the amount with unit_g, so 45 gives "45" followed by that string; with no amount, only
     * the unit text is left.
     */
    @Override
    public String getValueDescription(Resources res) {
        return getEventValue(res) + res.getString(R.string.unit_g);
    }

    public String getEventValue(Resources res) {
        return carbohydrate == null ? "" : String.valueOf(carbohydrate);
    }
}
