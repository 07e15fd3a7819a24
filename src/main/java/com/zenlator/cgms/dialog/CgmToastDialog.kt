/*
 * Shows a wait dialog while one transmitter command runs, and settles it from app broadcasts. A
 * receiver registered on the activity takes messages for the model's controller serial and turns
 * them into success or failure. It then posts to a local Handler, which dismisses the dialog (what
 * 0) or shows failure (what -1). The receiver is unregistered when the dialog is dismissed. The
 * high flag picks the sending text and decides whether success resets stored sensor-error state.
 */
package com.zenlator.cgms.dialog

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.kongzue.dialog.v3.WaitDialog
import com.zenlator.blecomm.CgmProtocol
import com.zenlator.blecomm.entity.BleMessage
import com.zenlator.cgms.R
import com.zenlator.cgms.constants.Constant
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.manager.model.CgmModel
import com.zenlator.cgms.util.LogUtils

/**
 * Shows a wait dialog for one transmitter command and updates it from
 * "com.zenlator.cgms.NOTIFICATION" broadcasts whose "sn" matches model.controller.sn.
 */
object CgmToastDialog {
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    fun show(activity: AppCompatActivity, model: CgmModel, operation: Int, high: Int = 0) {
        val dialog = WaitDialog.build(activity)
        // Runs on the calling thread's looper. What 0 closes the dialog; what -1 only changes its
        // text and leaves it open. Returning false marks the message as not handled here.
        val handler = Handler { msg ->
            when (msg.what) {
                0 -> {
                    dialog.doDismiss()
                }

                -1 -> {
                    dialog.setMessage(activity.getString(R.string.State_Fail))
                }
            }
            false
        }
        val receiver = object : BroadcastReceiver() {
            @SuppressLint("SetTextI18n")
            override fun onReceive(context: Context?, intent: Intent) {
                // Both casts throw if an extra is missing or has another type, so every sender of
                // this action must include a String sn and a BleMessage.
                val sn = intent.getSerializableExtra("sn") as String
                val message = intent.getSerializableExtra("message") as BleMessage

                if (sn != model.controller.sn) {
                    return
                }

                // null means the message says nothing about this command, and the dialog keeps
                // waiting. The requested operation is checked first, so if it equals DISCOVER,
                // CONNECT or DISCONNECTED its own result wins; otherwise a failed discover,
                // connect or disconnect counts as failure.
                var status: Boolean? = null
                when (message.operation) {
                    operation -> {
                        status = message.isSuccess
                    }

                    CgmProtocol.DISCOVER,
                    CgmProtocol.CONNECT,
                    CgmProtocol.DISCONNECTED -> {
                        if (!message.isSuccess) {
                            status = false
                        }
                    }
                }

                if (status != null) {
                    dialog.setMessage(if (status) {
                        // Only plain commands (high 0) clear the error flags and the default
                        // model's new-sensor request time and count on success.
                        if (high==0) {
                            LogUtils.data("传感器状态回归默认状态")
                            Constant.sensorInsetErrorSuper = false
                            Constant.sensorInsetError = false
                            TransmitterManager.instance().defaultModel?.apply {
                                this.updateSensorStatus(false)
                                this.lastRequestNewSensorTime = 0
                                this.lastRequestNewSensorNum = 0
                            }
                        }
                        activity.getString(R.string.State_Done)
                    } else {
                        activity.getString(R.string.State_Fail)
                    })
                    handler.sendEmptyMessageDelayed(0, 1000)
                }
            }
        }
        ContextCompat.registerReceiver(
            activity,
            receiver,
            IntentFilter("com.zenlator.cgms.NOTIFICATION"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // Operations 0 and 65535 are rejected right away
        if (operation == 0 || operation == 65535) {
            dialog.setMessage(activity.getString(R.string.State_Reject))
            handler.sendEmptyMessageDelayed(0, 1000)
        } else {
            if(high==0) {
                dialog.setMessage(activity.getString(R.string.sending))
            }else{
                dialog.setMessage(if(high==1) activity.getString(R.string.Alert_Set_Hyper) else  activity.getString(R.string.Alert_Set_Hypo))
            }
            // If no matching broadcast settles the command within 24 seconds, the failure text
            // appears.
            handler.sendEmptyMessageDelayed(-1, 24000)
        }

        dialog.setTipTime(15000)
        // Unregistering on dismiss ties the receiver's lifetime to the dialog's.
        dialog.setOnDismissListener {
            activity.unregisterReceiver(receiver)
        }
        dialog.show()
    }
}
