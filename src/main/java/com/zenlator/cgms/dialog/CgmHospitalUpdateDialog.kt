/*
 * Shows one centered hospital-update prompt at a time. A flag is set before it is built and
 * cleared by the dismiss listener, and each button runs its callback and then closes the dialog.
 */
package com.zenlator.cgms.dialog

import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import com.zenlator.cgms.R
import com.zenlator.cgms.widget.BaseFragDialog
import com.zenlator.cgms.widget.CgmBaseDialog

object CgmHospitalUpdateDialog {
    /**
     * While this is true, showUpdate returns at once, so a second call cannot stack a second
     * prompt. Only the dismiss listener resets it.
     */
    var mUpdateDialogShowing = false
    /**
     * Keeps the last dialog built so that dismiss can close it from outside.
     */
    var dialog: CgmBaseDialog? = null
    fun showUpdate(
        context: AppCompatActivity,
        onOk: () -> Unit,
        onCancel: () -> Unit,
    ) {
        if (mUpdateDialogShowing) {
            return
        }
        mUpdateDialogShowing = true
        dialog = CgmBaseDialog.DateBuilder()
            .setContentView(R.layout.dialog_hospital_update)
            .setCancelable(true)
            .setAlpha(1F)//dialog背景灰度0-1
            .setAutoDismiss(false)
            .setGravity(Gravity.CENTER)//对齐方式
            .build()
        dialog?.setOnDialogDissmissListener { mUpdateDialogShowing = false }
        dialog?.setListener(R.id.update_ok_button, BaseFragDialog.OnListener { baseDialog, _ ->
            onOk.invoke()
            baseDialog?.dismiss()
        })?.setListener(R.id.update_cancel_button, BaseFragDialog.OnListener { baseDialog, _ ->
            onCancel.invoke()
            baseDialog?.dismiss()
        })?.showAllowingStateLoss(context.supportFragmentManager,"d3")
    }

    fun dismiss(){
        dialog?.dismiss()
    }
}
