/*
 * Top-level functions that call the device REST endpoints through RxHttp and parse every response
 * body with a ResponseParser subclass. Some launch their own RxLifeScope, run the request on
 * Dispatchers.IO and report through callbacks, with any thrown error going to the error lambda.
 * Others return a suspend block for the caller to launch, and that block assigns the parsed result
 * to a MutableLiveData.
 */
package com.zenlator.cgms.http.service.device

import androidx.lifecycle.MutableLiveData

import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.entity.http.BaseList
import com.zenlator.cgms.entity.objectbox.CalerateEntity
import com.zenlator.cgms.entity.objectbox.TransmitterEntity
import com.zenlator.cgms.entity.objectbox.event.CgmConfEntity
import com.zenlator.cgms.http.ResponseParser
import com.zenlator.cgms.http.callback.OnRegisterCallBack
import com.zenlator.cgms.http.callback.OnUnRegisterCallBack
import com.rxlife.coroutine.RxLifeScope

import io.objectbox.Box

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

const val API_DEVICE_LIST = "/cgm-device"//发射器列表+绑定的传感器列表
/**
 * Ends with "?" because getDeviceConfigSus appends its argument raw, so callers must pass an
 * already encoded query string rather than JSON.
 */
const val API_DEVICE_CONFIG = "/cgm-device/parameter?"//设备参数
const val API_DEVICE_REGISTER = "/cgm-device/register"//注册
const val API_DEVICE_UNREGISTER = "/cgm-device/unregister"//解绑
const val API_DEVICE_CALIBRATE = "/cgm-cal-record"//校准
private val deviceBox: Box<TransmitterEntity> = CgmsApplication.boxStore.boxFor(TransmitterEntity::class.java)//数据库操作

//注册
fun onRegisterSnDevice(json: String, onCallBack: OnRegisterCallBack) {
    RxLifeScope().launch({
        // The success callback runs inside this IO context, so it executes off the main thread and
        // any UI work in it must switch threads itself.
        withContext(Dispatchers.IO) {
            val tansmitterEntity = register(json)
            onCallBack.registerSucc(tansmitterEntity)
        }
    }, {
        // Receives any exception from the request, from parsing, or thrown by registerSucc itself.
        onCallBack.error()
    })
}

/**
 * The json string is added as the POST body, and the parsed TransmitterEntity is returned to the
 * caller.
 */
suspend fun register(json: String): TransmitterEntity {
    return RxHttp.postJson(API_DEVICE_REGISTER)
        .addAll(json)
        .toParser(object : ResponseParser<TransmitterEntity>() {})
        .await()
}

//注销
fun unRegisterSnDevice(
    json: String,
    onCallBack: OnUnRegisterCallBack
) {
    RxLifeScope().launch({
        withContext(Dispatchers.IO) {
            val resultCode = unRegister(json)
            onCallBack.unRegisterSucc(resultCode)
        }
    }, {
        onCallBack.error()
    })

}

/**
 * Same flow as register, but the parsed body is returned as a String.
 */
suspend fun unRegister(json: String): String {
    return RxHttp.postJson(API_DEVICE_UNREGISTER)
        .addAll(json)
        .toParser(object : ResponseParser<String>() {})
        .await()
}

/**
 * 获取发射器列表
 */
fun getTranmitterList(liveData: MutableLiveData<TransmitterEntity>): suspend CoroutineScope.() -> Unit {
    // The block has no dispatcher switch, and MutableLiveData.value must be set on the main
    // thread, so the caller must launch it on a main-thread scope.
    return {
        liveData.value = RxHttp.get(API_DEVICE_LIST)
            .toParser(object : ResponseParser<TransmitterEntity>() {})
            .await()
    }
}

suspend fun getDeviceConfigSus(json: String): CgmConfEntity {
    return RxHttp.get(API_DEVICE_CONFIG + json)
        .toParser(object : ResponseParser<CgmConfEntity>() {})
        .await()
}

/**
 * 获取设备配置参数
 */
fun getDeviceConfig(
    json: String,
    liveData: MutableLiveData<CgmConfEntity>,
    onCallBackSucc: (CgmConfEntity) -> Unit,
    onCallBack: () -> Unit
) {
    RxLifeScope().launch({
        withContext(Dispatchers.IO) {
            // The IO-context note at 35 applies here too, and an exception from this callback also
            // triggers onCallBack.
            onCallBackSucc(getDeviceConfigSus(json))
        }
    }, {
        onCallBack()
    })
}

/**
 * 获取设备列表
 */
fun getDeviceList(liveData: MutableLiveData<BaseList<TransmitterEntity>>): suspend CoroutineScope.() -> Unit {
    // Same endpoint as getTranmitterList, but the body is parsed as a BaseList of transmitters.
    return {
        liveData.value = RxHttp.get(API_DEVICE_LIST)
            .toParser(object : ResponseParser<BaseList<TransmitterEntity>>() {})
            .await()
    }
}

/**
 * 上传一条校准记录
 */
fun calibrate(json: String, liveData: MutableLiveData<CalerateEntity>): suspend CoroutineScope.() -> Unit {
    return {
        // POST creates the record, while updateCalibrates sends a PUT to this same path.
        liveData.value = RxHttp.postJson(API_DEVICE_CALIBRATE)
            .addAll(json)
            .toParser(object : ResponseParser<CalerateEntity>() {})
            .await()
    }
}

/**
 * 更新一条校准记录，返回服务器上的记录
 */
suspend fun updateCalibrates(json: String): CalerateEntity {
    return RxHttp.putJson(API_DEVICE_CALIBRATE)
        .addAll(json)
        .toParser(object : ResponseParser<CalerateEntity>() {})
        .await()
}
