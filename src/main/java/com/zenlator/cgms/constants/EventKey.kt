/*
 * Collects string keys for app events, plus two mutable Boolean flags shared across the process
 * that are not constants and can change at runtime.
 */
package com.zenlator.cgms.constants

object EventKey {
    var EVENT_WAMING_UP=false
    const val EVENT_KEY = "event"
    const val EVENT_KEY_SHARE = "share"
    const val EVENT_KEY_SHARE_ENTITY = "shareEntity"
    const val EVENT_REFRESH_CHART = "eventRefrashChart"
    const val EVENT_VALUE = "refresh"
    const val EVENT_USERNAME = "username"
    const val EVENT_PAIR_SUCCESS = "pairSuccess"
    const val EVENT_UNPAIR_SUCCESS = "unPairSuccess"
    const val EVENT_REGISTER_SUCCESS = "registerSuccess"
    const val EVENT_CALIBRATION = "calibration"
    const val CGM_NEW_SENSOR="cgmNewSensor"
    var EVENT_NEW_SENSOR=false
    const val MESSAGE_COME="Message"
    const val ALERT_TIP="alert"
    const val ALERT_UPDATE="alertUpdateValue"
    /**
     * Unlike Constant.MESSAGE_BLE_ERROR, which is the Int 133, this is a String, so code importing
     * both must qualify the name.
     */
    const val MESSAGE_BLE_ERROR="MessageBLEERROR"
    const val PDF_DOANLOAD_SUCC="padDownload"
    const val TOKEN_EXPIRED="Token_expired"
    const val BLE_RECEIVER="BLE_RECEIVER"
    const val BLE_SCAN_STATUS="BLE_SCAN_STATUS"
    const val EVENT_UNPAIR_CLEAR="unPairClear"
    const val EVENT_WELCOME_CLOSE="welcomeclose"
    const val EVENT_GO_HISTORY="eventGoHistory"
}
