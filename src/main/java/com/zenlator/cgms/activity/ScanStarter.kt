/*
 * Starts a BLE scan when the default transmitter model has an access id, meaning a sensor was
 * paired; MainActivity posts it after each resume.
 */
package com.zenlator.cgms.activity

import com.zenlator.blecomm.controller.BleController
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.util.LogUtils

object ScanStarter : Runnable {
    override fun run() {
        //配对过传感器
        val defaultModel = TransmitterManager.instance().defaultModel
        if (defaultModel != null && defaultModel.entity != null && defaultModel.entity.accessId != null) {
            LogUtils.e_BLE("MainActivity StartScan")
            BleController.startScan()
        }
    }
}
