/*
 * Builds suspend blocks that fetch enumeration lists from server paths and publish each parsed
 * BaseList to the caller's MutableLiveData. Each block then caches the records and an
 * index-to-name map in Dictionary. The functions only return the block, so the caller must launch
 * it in a coroutine. Setting liveData.value requires that coroutine to run on the main thread.
 */
package com.zenlator.cgms.http.service.dictionary

import androidx.lifecycle.MutableLiveData

import com.zenlator.cgms.entity.http.BaseList
import com.zenlator.cgms.entity.http.EnumBean
import com.zenlator.cgms.http.ResponseParser
import com.zenlator.cgms.util.Dictionary

import kotlinx.coroutines.CoroutineScope

import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

/**
 * All five paths are relative and are handed to RxHttp unchanged.
 */
const val API_DELETE_USER = "/cancel"
const val COMPLICATIONS_TYPE = "/complications-type"
const val DIABETES_TYPE = "/diabetes-type"
const val EXERCISE_INTENSITY = "/exercise-intensity"
const val GENDER = "/gender"

/**
 * The LiveData gets the result before the cache is touched. If the records are null, the list is
 * set to null and the !! then throws, leaving genderDict as it was. With duplicate indexes,
 * associate keeps the last record, so indexes 1 "A" then 1 "B" give {1: "B"}.
 */
fun getGenderDic(liveData: MutableLiveData<BaseList<EnumBean>>): suspend CoroutineScope.() -> Unit = {
    val result = RxHttp.get(GENDER)
        .toParser(object : ResponseParser<BaseList<EnumBean>>() {})
        .await()
    liveData.value = result

    Dictionary.genderList = result?.records
    Dictionary.genderDict = result?.records!!.associate { it.index to it.name }
}

/**
 * Works like getGenderDic, but for the diabetes-type list and map.
 */
fun getDiabetesTypeDic(liveData: MutableLiveData<BaseList<EnumBean>>): suspend CoroutineScope.() -> Unit = {
    val result = RxHttp.get(DIABETES_TYPE)
        .toParser(object : ResponseParser<BaseList<EnumBean>>() {})
        .await()
    liveData.value = result
    Dictionary.diabetesTypeList = result?.records
    Dictionary.diabetesTypeDict = result?.records!!.associate { it.index to it.name }
}

/**
 * Works like getGenderDic, but for the complications-type list and map.
 */
fun getComplicationsTypeDic(liveData: MutableLiveData<BaseList<EnumBean>>): suspend CoroutineScope.() -> Unit =
    {
        val result = RxHttp.get(COMPLICATIONS_TYPE)
            .toParser(object : ResponseParser<BaseList<EnumBean>>() {})
            .await()
        liveData.value = result
        Dictionary.complicationsTypeList = result?.records
        Dictionary.complicationsTypeDict = result?.records!!.associate { it.index to it.name }
    }

/**
 * Works like getGenderDic, but for the exercise-intensity list and map.
 */
fun getExerciseIntensityDic(liveData: MutableLiveData<BaseList<EnumBean>>): suspend CoroutineScope.() -> Unit =
    {
        val result = RxHttp.get(EXERCISE_INTENSITY)
            .toParser(object : ResponseParser<BaseList<EnumBean>>() {})
            .await()
        liveData.value = result
        Dictionary.exerciseList = result?.records
        Dictionary.exerciseDict = result?.records!!.associate { it.index to it.name }
    }


/**
 * Merges the JSON text into a POST body and publishes the parsed response as Any, with nothing
 * cached.
 */
fun onDeleteUser(json: String, liveData: MutableLiveData<Any>): suspend CoroutineScope.() -> Unit = {
    liveData.value = RxHttp.postJson(API_DELETE_USER).addAll(json).toParser(object : ResponseParser<Any>() {}).await()
}
