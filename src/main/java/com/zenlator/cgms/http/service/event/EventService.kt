/*
 * Relative endpoint paths for the CGM, blood-glucose and event record resources; the last narrows
 * the CGM path to a recent-records list.
 */
package com.zenlator.cgms.http.service.event

const val API_CGM_RECORD: String = "/cgm-record"
const val API_EVENT_INSULIN: String = "/insulin-record"
const val API_EVENT_DIET: String = "/diet-record"
const val API_EVENT_EXERCIESE: String = "/exercise-record"
const val API_EVENT_MEDICATION: String = "/medication-record"
const val API_EVENT_BG_RECORD: String = "/blood-glucose-record"
const val API_CGM__FIRST_RECORD: String = "/cgm-record/list-recent"
