/*
 * Declares a show entry point taking an activity, a transmitter model, an operation code and a
 * mode flag.
 */
package com.zenlator.cgms.dialog

import androidx.appcompat.app.AppCompatActivity

import com.kongzue.dialog.v3.WaitDialog
import com.zenlator.cgms.manager.model.CgmModel

object CgmUnpairDialog {
    fun show(activity: AppCompatActivity, model: CgmModel, operation: Int, high: Int = 0) {
        val dialog = WaitDialog.build(activity)
    }
}
