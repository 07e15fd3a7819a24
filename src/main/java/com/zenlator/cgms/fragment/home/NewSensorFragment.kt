/*
 * Screen for starting a sensor on the default transmitter model, either as a new sensor or,
 * through OldSensorClickListener, as the existing one. A button tap, a LiveEventBus event or the
 * first-insert state each call newSensorClick. That method chooses between the hospital dialog, a
 * server config request and an offline send. Each of these paths ends by queueing a message on
 * handler, which issues the controller's newSensor command on the main looper. A broadcast
 * receiver on the application context watches BLE results: it toggles the layout and resets the
 * model after a successful new-sensor command.
 */
package com.zenlator.cgms.fragment.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.jeremyliao.liveeventbus.LiveEventBus
import com.zenlator.blecomm.CgmProtocol
import com.zenlator.blecomm.entity.BleMessage
import com.zenlator.blecomm.parser.CgmParser
import com.zenlator.cgms.R
import com.zenlator.cgms.constants.Constant
import com.zenlator.cgms.dialog.CgmHospitalUpdateDialog
import com.zenlator.cgms.dialog.CgmToastDialog
import com.zenlator.cgms.dialog.CgmsRePairDialog
import com.zenlator.cgms.entity.BroadcastEntity
import com.zenlator.cgms.entity.objectbox.event.CgmConfEntity
import com.zenlator.cgms.fragment.base.BaseFragment
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.manager.model.CgmModel
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.util.NetworkUtil
import com.zenlator.cgms.viewmodel.DeviceViewModel

import java.util.Date

class NewSensorFragment : BaseFragment<DeviceViewModel>() {

    var llSensor: View? = null
    var txtConfirmTitle: View? = null
    /**
     * Message codes for handler: NEW_SENSOR sends the command and shows its result in
     * CgmToastDialog, while NEW_SENSOR_AUTO sends it with no dialog.
     */
    val NEW_SENSOR = 1
    val NEW_SENSOR_AUTO = 2

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Every intent on this action must carry a BleMessage under "message"; the cast throws
            // if it does not.
            val message: BleMessage = intent.getSerializableExtra("message") as BleMessage
            when (message.operation) {
                // broadcast data
                CgmProtocol.DISCOVER -> {
                    if (message.isSuccess) {
                        val entity = CgmParser.getBroadcast(message.data) as BroadcastEntity
                        val history = entity.cgmHistory
                        // Only a history record with eventType 4 and eventData exactly -1
                        // re-evaluates the layout, and it does so with isNeedSend false, so no
                        // command is sent from here.
                        if (history != null && history.eventType == 4 && history.eventData != null) {
                            val eventData = history.eventData
                            if (eventData == -1f) {
                                changNewSensorStatus()
                            }
                        }

                    }

                }
                // new sensor set
                CgmProtocol.NEW_SENSOR -> {
                    if (message.isSuccess) {
                        LogUtils.data("设置新传感器成功")
                        var model = TransmitterManager.instance().defaultModel
                        //说明重置传感器成功
                        Constant.sensorInsetErrorSuper = false
                        Constant.sensorInsetError = false
                        // Zeroing the request counters means the next changNewSensorStatus check
                        // sees a count of 0, which is below its limit of 5.
                        if (model != null) {
                            model.controller.disconnect()
                            model.updateSensorStatus(false)
                            model.lastRequestNewSensorTime = 0
                            model.lastRequestNewSensorNum = 0
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the confirm title in place of the sensor buttons while the model is on its first
     * insert and fewer than 5 new-sensor requests have been made. For example, a count of 4 still
     * takes this branch but 5 shows the buttons. With isNeedSend true, this state also calls
     * newSensorClick(true). Throws if there is no default model.
     */
    private fun changNewSensorStatus(isNeedSend: Boolean = false) {
        var model = TransmitterManager.instance().defaultModel
        if (model!!.isFirstInsertSensor && model.lastRequestNewSensorNum < 5) {
            if (llSensor != null) {
                llSensor!!.visibility = View.INVISIBLE
            }
            if (txtConfirmTitle != null) {
                txtConfirmTitle!!.visibility = View.VISIBLE
            }

            if(isNeedSend){
                LogUtils.data("NEW SENSOR PAGE CONFIRM")
                newSensorClick(true)
            }
        } else {
            if (llSensor != null) {
                llSensor!!.visibility = View.VISIBLE
            }
            if (txtConfirmTitle != null) {
                txtConfirmTitle!!.visibility = View.INVISIBLE
            }

        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registered on the application context, so onDestroy must unregister it there;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        activity?.applicationContext?.let {
            ContextCompat.registerReceiver(
                it,
                receiver,
                IntentFilter("com.zenlator.cgms.NOTIFICATION"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
    }


    val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            var model = TransmitterManager.instance().defaultModel
            if (msg.what == NEW_SENSOR_AUTO) {
                // Time is sent in whole seconds: Date().time is in milliseconds, so 5_250 ms
                // becomes 5.
                model!!.controller.newSensor(true, Date().time / 1000)
            } else if (msg.what == NEW_SENSOR) {
                CgmToastDialog.show(
                    activity as AppCompatActivity,
                    model!!,
                    model.controller.newSensor(
                        true,
                        Date().time / 1000
                    )
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_new_sensor, container, false)

        val btnNewSensor = view.findViewById<Button>(R.id.button_new_sensor)
        llSensor = view.findViewById(R.id.ll_sensor)
        txtConfirmTitle = view.findViewById(R.id.txt_confirm_title)
        btnNewSensor.setOnClickListener {
            LogUtils.data("点击了新传感器")
            newSensorClick()
        }


        val btnOldSensor = view.findViewById<Button>(R.id.button_old_sensor)
        btnOldSensor.setOnClickListener(OldSensorClickListener(this))

        // Runs with isNeedSend true, so opening this view in the first-insert state sends the
        // new-sensor command at once.
        changNewSensorStatus(true)

        //接收到了设备要重置传感器的广播
        LiveEventBus.get("cgmNewSensor", Boolean::class.java).observe(viewLifecycleOwner) { activation ->
            LogUtils.data("NEW SENSOR PAGE RECEIVER MEG")
            newSensorClick(true)
        }

        return view
    }

    /**
     * A non-main device only gets the re-pair dialog. Other devices fetch a config when online or
     * send without one when offline. A device with expirationTime 7 or 10 and a serial starting
     * with Y (either case) first sees the hospital dialog: OK requests the hospital config and
     * Cancel requests the normal one.
     */
    fun newSensorClick(isAutoConfirm: Boolean = false) {
        val model = TransmitterManager.instance().defaultModel
        model?.let {
            if (!it.isMainDevice) {
                CgmsRePairDialog.show(
                    activity as AppCompatActivity
                )
                return
            }
            LogUtils.data("CGM expirationTime " + it.entity.expirationTime + "  SN " + it.entity.deviceSn)
            if (it.entity.expirationTime == 7 || it.entity.expirationTime == 10) {
                if (it.entity.deviceSn!!.substring(0, 1).uppercase() == "Y") {
                    CgmHospitalUpdateDialog.showUpdate(
                        activity as AppCompatActivity,
                        onOk = {
                            if (NetworkUtil.isNetworkAvailable(context)) {
                                requestConfig(model, true, isAutoConfirm)
                            } else {
                                newSensor(model, null, isAutoConfirm)
                            }
                        },
                        onCancel = {
                            if (NetworkUtil.isNetworkAvailable(context)) {
                                requestConfig(model, false, isAutoConfirm)
                            } else {
                                newSensor(model, null, isAutoConfirm)
                            }
                        })
                    return
                }
            }
            if (NetworkUtil.isNetworkAvailable(context)) {
                requestConfig(model, false, isAutoConfirm)
            } else {
                newSensor(model, null, isAutoConfirm)
            }
        }
    }

    /**
     * Builds the query from the model: expirationTime 10 gives "model=10", and the hospital path
     * gives "model=14&deviceId=" followed by the entity id.
     */
    fun requestConfig(cgmModel: CgmModel, isHospital: Boolean = false, isAutoConfirm: Boolean = false) {
        var query = ""
        if (!isHospital) {
            query = "model=${cgmModel.entity.getExpirationTime()}"
        } else {
            query = "model=14&deviceId=${cgmModel.entity.getId()}"
        }
        vm.geDeviceConfigs(query, {
            LogUtils.data("发送发射器配置====")
            // The success result is moved onto the main looper before the dialog is dismissed and
            // the config is stored.
            Handler(Looper.getMainLooper()).post {
                CgmHospitalUpdateDialog.dismiss()
                newSensor(cgmModel, it, isAutoConfirm)
            }
        }, {

            // On failure the command is still queued, but no config is stored.
            handler.sendEmptyMessage(if (isAutoConfirm) NEW_SENSOR_AUTO else NEW_SENSOR)

        })
    }

    fun newSensor(cgmModel: CgmModel, entity: CgmConfEntity?, isAutoConfirm: Boolean = false) {
        // With a null entity, nothing is stored, but the command is still queued.
        entity?.let {
            LogUtils.e_BLE(
                "发送发射器配置 ${
                    it.toByteArray().contentToString()
                }"
            )
            // Stored before the message is queued, so it is already set when handler calls
            // newSensor on the controller.
            cgmModel.controller.defaultParamData = it.toByteArray()
        }
        handler.sendEmptyMessage(if (isAutoConfirm) NEW_SENSOR_AUTO else NEW_SENSOR)
    }

    override fun onDestroy() {
        // Unregistering throws if the receiver was never registered, for example when activity was
        // null in onActivityCreated; the exception is ignored.
        try {
            activity?.applicationContext?.unregisterReceiver(receiver)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }
}
