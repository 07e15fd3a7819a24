/*
 * Waits, while a CustomDialog is showing, for the outcome of one BLE operation on one controller.
 * Each broadcast carries a serial number and a BleMessage, and messages for other serial numbers
 * are ignored. A decided result goes to onResult, and only a success dismisses the dialog, so it
 * stays open after a failure.
 */
package com.zenlator.cgms.dialog

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.kongzue.dialog.v3.CustomDialog
import com.zenlator.blecomm.CgmProtocol
import com.zenlator.blecomm.entity.BleMessage
import com.zenlator.cgms.manager.model.CgmModel

class DialogReceiver(
    val dialog: CustomDialog,
    val model: CgmModel,
    val operation: Int,
    private val onResult: (Boolean) -> Unit,
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        // Both extras are required; if either is missing, the non-null cast throws.
        val sn = intent.getSerializableExtra("sn") as String
        val message = intent.getSerializableExtra("message") as BleMessage
        if (sn != model.controller.sn) {
            return
        }

        var result: Boolean? = null

        // A failure of operations 1, 2 or 3 also ends the wait for the awaited operation
        when (message.operation) {
            // This branch is checked first, so if the awaited operation equals one of the
            // constants below, its own success or failure is reported.
            operation -> {
                result = message.isSuccess
            }

            CgmProtocol.DISCOVER -> {
                if (!message.isSuccess) {
                    result = false
                }
            }

            CgmProtocol.CONNECT -> {
                if (!message.isSuccess) {
                    result = false
                }
            }

            CgmProtocol.DISCONNECTED -> {
                if (!message.isSuccess) {
                    result = false
                }
            }
        }

        // A null result means undecided, for example a successful CONNECT while another operation
        // is awaited, so nothing is reported.
        if (result != null) {
            onResult(result)
        }

        if (result == true) {
            dialog.doDismiss()
        }
    }

}
