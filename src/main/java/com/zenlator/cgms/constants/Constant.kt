/*
 * Holds app-wide message codes, device states and alert-update codes as compile-time constants,
 * alongside mutable process-wide settings and flags that any caller may read or overwrite.
 */
package com.zenlator.cgms.constants

object Constant {
    var  sensorInsetErrorSuper=false
    var sensorInsetError=false
    const val DEVICE_NULL=0
    const val DEVICE_OTHER=1
    const val DEVICE_MAIN=2
    const val MESSAGE_TYPE_GLUCOSEHIGH=1
    const val MESSAGE_TYPE_GLUCOSELOW=2
    /**
     * The message type codes shown are all distinct; because they are const vals, callers get the
     * numbers inlined at compile time.
     */
    const val MESSAGE_TYPE_DEVICEERROR=1001
    const val MESSAGE_TYPE_GLUCOSELOWALERT=3
    const val MESSAGE_TYPE_SIGNLOST=6
    const val MESSAGE_TYPE_SENRORERROR=7
    const val MESSAGE_TYPE_GLUCOSEDOWN=4
    const val MESSAGE_TYPE_GLUCOSEUP=5
    const val MESSAGE_TYPE_NEWSENROR=8
    const val MESSAGE_TYPE_ERROR_HIGHORLOW=9
    const val MESSAGE_TYPE_SENROR_EMBEDDING=10
    const val MESSAGE_TYPE_SENROR_EMBEDDING_SUPER=11
    const val MESSAGE_BLE_ERROR=133
    const val MESSAGE_NEW_SENSOR_ERROR=12
    const val MESSAGE_UPDATE_NOTICATION=14
    var CGM_DAYS = intArrayOf(14, 10,7)
    var hypo_value = 3.9f //unit mmol/l
    var hyper_value = 13.3f
    var strNow = ""
    var strMinutesAgo = ""
    var hasAdvertise=true
    var reminTime=60f
    @JvmField
    var  lastAdtime: Long = 0
    var lastAdvertiseTime = 0L
    const val ALERT_HIGH_UPDATE=0
    const val ALERT_LOW_UPDATE=1

}
