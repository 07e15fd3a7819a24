/*
 * Holds device screen state as LiveData: the transmitter list, the device configuration and a
 * calibration record. getDevice and onCalibrate each give their field to a service call and pass
 * the result to the inherited doRequest. geDeviceConfigs calls its service function directly
 * instead.
 */
package com.zenlator.cgms.viewmodel

import androidx.lifecycle.MutableLiveData

import com.zenlator.cgms.entity.objectbox.CalerateEntity
import com.zenlator.cgms.entity.objectbox.TransmitterEntity
import com.zenlator.cgms.entity.objectbox.event.CgmConfEntity
import com.zenlator.cgms.http.service.device.getDeviceConfig
import com.zenlator.cgms.http.service.device.getTranmitterList
import com.zenlator.cgms.http.service.device.calibrate
import com.zenlator.cgms.viewmodel.base.BaseViewModel

/**
 * 设备的 vm
 * @property deviceListData MutableLiveData<TransmitterEntity>
 * @property deviceConfigData MutableLiveData<CgmConfEntity>
 */

class DeviceViewModel: BaseViewModel(){

    var deviceListData = MutableLiveData<TransmitterEntity>()

    var deviceConfigData = MutableLiveData<CgmConfEntity>()

    var calerateEntity = MutableLiveData<CalerateEntity>()

    fun getDevice() {
        doRequest(getTranmitterList(deviceListData))
    }

    /**
     * 获取设备信息
     *
     */
    fun geDeviceConfigs(json:String, onCallbackSucc:(CgmConfEntity)->Unit, onCallback:()->Unit) {
        // Unlike the other two methods, this bypasses doRequest and relies on the callbacks.
        // onCallbackSucc receives a CgmConfEntity, while onCallback takes no arguments and so gets
        // no result.
        getDeviceConfig(json, deviceConfigData, onCallbackSucc, onCallback)
    }

    /**
     * 上传校准记录，服务器返回的记录放入 calerateEntity
     */
    fun onCalibrate(json: String) {
        doRequest(calibrate(json, calerateEntity))
    }

}
