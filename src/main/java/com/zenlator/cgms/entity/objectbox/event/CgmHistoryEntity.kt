/*
 * Represents one CGM history event read from a transmitter and adapts it to the app's event
 * interfaces. The BLE parser fills it through the underscore-prefixed setters: time in seconds,
 * indices, event type, value and nine raw readings. updateRecordUUID then derives recordUuid from
 * those fields plus the current user and the default transmitter, so it must run after them.
 * getEventDescription and getValueDescription turn event types 10, 11 and 13 into localized text
 * and return an empty string for any other type.
 */
package com.zenlator.cgms.entity.objectbox.event

import android.content.res.Resources
import com.zenlator.cgms.R
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.manager.UnitManager
import com.zenlator.cgms.manager.UserManager
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.util.MD5Utils
import com.zenlator.cgms.util.toGlucoseValue
import java.util.Date

class CgmHistoryEntity : EventEntity, com.zenlator.blecomm.parser.CgmHistoryEntity {
    /**
     * idx, recordIndex and authorizationId are private and are reached only through the explicit
     * overrides below.
     */
    private var idx: Long? = null
    private var recordIndex: Long? = null
    var sensorIndex: Int = 0
    var eventIndex: Int = 0
    var id: String? = null
    var deviceId: String? = null
    var deviceSn: String? = null
    private var authorizationId: String? = null
    var deviceTime: Date = Date()
    var type: Int = 0
    var eventData: Float? = null
    var dataStatus: Int = 0
    var eventType: Int = 31
    /**
     * Stays empty until updateRecordUUID runs.
     */
    var recordUuid: String = ""

    var rawData1: Float? = null
    var rawData2: Float? = null
    var rawData3: Float? = null
    var rawData4: Float? = null
    var rawData5: Float? = null
    var rawData6: Float? = null
    var rawData7: Float? = null
    var rawData8: Float? = null
    var rawData9: Float? = null

    /**
     * Copied from deviceTime once, at construction. After that, only setTime changes it, and
     * getTime returns deviceTime rather than this field.
     */
    @Transient
    private var time: Date = deviceTime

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


    // The record UUID is the MD5 of user, device, time in seconds, sensor index, event index and event type
    fun updateRecordUUID() {
        val userID = UserManager.instance().userID
        val deviceId = TransmitterManager.instance().defaultModel?.deviceID
        // Values are appended with no separator. A null userID or deviceId, for example when there
        // is no default transmitter model, is appended as the text null.
        val value = StringBuffer()
                .append(userID)
                .append(deviceId)
                .append(deviceTime.time / 1000L)
                .append(sensorIndex)
                .append(eventIndex)
                .append(eventType)
        LogUtils.data("cgmHistory : userID:$userID, deviceId :$deviceId , deviceSn :$deviceSn, time :${deviceTime.time / 1000L} ,eventData :$eventData ,sensorIndex :$sensorIndex")
        this.recordUuid = MD5Utils.md5(value.toString())
    }

    override fun _setDatetime(datetime: Long) {
        // The parser supplies seconds, and multiplying by 1000 gives the millisecond Date.
        // updateRecordUUID divides by 1000 again, so 1000 s is stored as 1000000 ms and hashed as
        // 1000.
        deviceTime = Date(datetime * 1000)
    }

    override fun _setEventIndex(eventIndex: Int) {
        this.eventIndex = eventIndex
    }

    override fun _setSensorIndex(sensorIndex: Int) {
        this.sensorIndex = sensorIndex
    }

    override fun _setEventType(eventType: Int) {
        this.eventType = eventType
    }

    override fun _setEventValue(eventValue: Float) {
        this.eventData = eventValue
    }

    /**
     * The array needs at least nine elements. A shorter one throws ArrayIndexOutOfBoundsException
     * after the earlier fields have already been assigned, and elements past index 8 are ignored.
     */
    override fun _setRawValue(rawValue: FloatArray) {
        rawData1 = rawValue[0]
        rawData2 = rawValue[1]
        rawData3 = rawValue[2]
        rawData4 = rawValue[3]
        rawData5 = rawValue[4]
        rawData6 = rawValue[5]
        rawData7 = rawValue[6]
        rawData8 = rawValue[7]
        rawData9 = rawValue[8]
    }

    override fun getTime(): Date {
        return deviceTime
    }

    /**
     * Updates both time and deviceTime, so a later updateRecordUUID uses the new value; recordUuid
     * itself is not recomputed here.
     */
    override fun setTime(time: Date) {
        this.time = time
        this.deviceTime = time
    }

    override fun getEventDescription(res: Resources): String {
        return when (eventType) {
            10 -> res.getString(R.string.hypo_item)

            11 -> res.getString(R.string.hyper_item)

            13 -> res.getString(R.string.bg_title)

            else -> ""
        }
    }

    /**
     * eventData is converted with toGlucoseValue, and the current unit text is appended after the
     * formatted string. When eventData is null, the format argument is null. Types without a case,
     * including the default 31, give an empty string.
     */
    override fun getValueDescription(res: Resources): String {
        when (eventType) {
            10 -> {
                return res.getString(
                        R.string.hypo_description,
                        eventData?.toGlucoseValue()
                ) + UnitManager.getGlucoseUnit().text
            }

            11 -> {
                return res.getString(
                        R.string.hyper_description,
                        eventData?.toGlucoseValue()
                ) + UnitManager.getGlucoseUnit().text
            }

            13 -> {
                return res.getString(
                        R.string.bg_description,
                        eventData?.toGlucoseValue()
                ) + UnitManager.getGlucoseUnit().text
            }

            else -> return ""
        }
    }

    /**
     * Of the nine raw readings, only rawData1 is included.
     */
    override fun toString(): String {
        return "cgm [" + " eventIndex=" + eventIndex +
                ",id=" + id + ", sensorIndex =" + sensorIndex +
                ",deviceTime=" + deviceTime +
                ", recordIndex=" + recordIndex +
                ", eventType=" + eventType +
                ", eventData=" + eventData +
                ", deviceId=" + deviceId +
                ", authorizationId=" + authorizationId +
                ", recordUuid=" + recordUuid +
                ", rawData1=" + rawData1 + " ]\n"
    }
}
