/*
 * Records one fingerstick reading as an EventEntity, dated by testTime, which getTime and setTime
 * share. A new instance gets the current time, a random recordUuid, tag 0 and a reading of 0,
 * unless the secondary constructor supplies the time and value.
 */
package com.zenlator.cgms.entity.objectbox.event

import android.content.res.Resources
import com.zenlator.cgms.R
import com.zenlator.cgms.manager.UnitManager
import com.zenlator.cgms.util.toGlucoseValue
import java.util.Date
import java.util.UUID

/**
 * A fingerstick blood glucose reading, in mmol/L.
 */
class BloodGlucoseEntity() : EventEntity {
    /**
     * Kept private so Kotlin generates no getters or setters of its own that would clash with the
     * explicit overrides of the Java interface below.
     */
    private var idx: Long? = null
    private var recordIndex: Long? = null
    private var authorizationId: String? = null
    var recordUuid: String = UUID.randomUUID().toString()
    var id: String? = null
    var testTime: Date = Date()
    var testTag: Int = 0
    var bloodGlucose: Float = 0f

    constructor(testTime: Date, bloodGlucose: Float) : this() {
        this.testTime = testTime
        this.bloodGlucose = bloodGlucose
    }

    override fun getIdx(): Long? {
        return idx
    }

    override fun setIdx(idx: Long?) {
        this.idx = idx
    }

    override fun getRecordIndex(): Long? {
        return recordIndex
    }

    override fun setRecordIndex(recordIndex: Long?) {
        this.recordIndex = recordIndex
    }

    override fun getAuthorizationId(): String? {
        return authorizationId
    }

    override fun setAuthorizationId(authorizationId: String?) {
        this.authorizationId = authorizationId
    }

    override fun getTime(): Date {
        return testTime
    }

    override fun setTime(time: Date) {
        this.testTime = time
    }

    override fun getEventDescription(res: Resources): String {
        return res.getString(R.string.bg_title)
    }

    /**
     * Formats the reading through toGlucoseValue into bg_description, then appends the current
     * unit's text.
     */
    override fun getValueDescription(res: Resources): String {
        return res.getString(R.string.bg_description, bloodGlucose.toGlucoseValue()) + UnitManager.getGlucoseUnit().text
    }
}
