/*
 * Shows single-button message dialogs built from the dialog_message layout through CgmBaseDialog's
 * builder, each opened with showAllowingStateLoss on the activity's fragment manager. Only
 * showAlert keeps track of its dialogs. It first dismisses any tracked dialog of the same
 * alertType, then gives the new one a dismiss listener that removes it from listDialog by its
 * timestamp tag, and last adds it to the list. The other variants are not tracked, and differ only
 * in the OK callback, the button label and whether the dialog can be cancelled.
 */
package com.zenlator.cgms.dialog

import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import com.zenlator.cgms.R
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.widget.BaseFragDialog
import com.zenlator.cgms.widget.CgmBaseDialog

object MessageDialog {
    /**
     * Holds dialogs opened by showAlert; entries leave the list only when removeObject runs.
     */
    var listDialog: MutableList<BaseFragDialog> = mutableListOf()

    fun showAlert(context: AppCompatActivity, text: String, content: String?,alertType: Int) {
        // A blank title returns before anything else, so no earlier alert of this type is
        // dismissed either.
        if (text.isBlank())
            return
        removeObjectAndDismiss(alertType)
        val  dialog = CgmBaseDialog.DateBuilder()
            .setContentView(R.layout.dialog_message)
            .setCancelable(false)
            .setAlpha(1f)
            .setAutoDismiss(false)
            .setGravity(Gravity.CENTER)
            .build()
        dialog.typeDialog =alertType
        // The creation time in milliseconds is the key that removeObject matches to find this
        // entry again.
        dialog.tag = System.currentTimeMillis()
        dialog.setOnDialogDissmissListener(object : BaseFragDialog.OnDialogDissmissListener{
            override fun onDissmiss() {
                removeObject(dialog.tag)
            }
        })

        // tv_desc visibility depends only on content being non-null, so an empty string still
        // counts as present.
        dialog?.setText(R.id.tv_message,text)
            ?.setText(R.id.tv_desc, content)
            ?.setVisibility(R.id.tv_desc, content != null)
            ?.setListener(R.id.bt_ok, BaseFragDialog.OnListener { dialog, v ->
                dialog?.dismiss()
            })?.showAllowingStateLoss(context.supportFragmentManager, "d3")
        listDialog.add(dialog)
    }
    fun removeObjectAndDismiss(type : Int){
        // Matches on typeDialog only; this loop dismisses but never removes from listDialog, so
        // the size logged below can still include the dismissed dialogs.
        for(d in listDialog){
            if(d.typeDialog == type) {
                LogUtils.error("存在类型为${type} dialog  先移除")
                d.dismissAllowingStateLoss()
            }
        }
        LogUtils.error("dialog size "+listDialog.size)
    }
    fun removeObject(tag : Long){
        // Matches are collected first and removed afterwards, because removing from listDialog
        // inside the for loop would throw ConcurrentModificationException.
        var listObject = mutableListOf<BaseFragDialog>()
        for(d in listDialog){
            if(d.tag == tag) {
                listObject.add(d)
            }
        }
        listDialog.removeAll(listObject)
        LogUtils.error("dialog dismiss size "+listDialog.size)

    }
    fun show(context: AppCompatActivity, text: String, content: String?) {
        if (text.isBlank())
            return
        CgmBaseDialog.DateBuilder()
            .setContentView(R.layout.dialog_message)
            .setCancelable(false)
            .setAlpha(1f)
            .setAutoDismiss(false)
            .setGravity(Gravity.CENTER)
            .build()
            ?.setText(R.id.tv_message, text)
            ?.setText(R.id.tv_desc, content)
            ?.setVisibility(R.id.tv_desc, content != null)
            ?.setListener(R.id.bt_ok, BaseFragDialog.OnListener { dialog, v ->
                dialog?.dismiss()
            })
            ?.showAllowingStateLoss(context.supportFragmentManager, "d3")
    }

    fun show(context: AppCompatActivity, onOk: () -> Unit, onCancel: () -> Unit) {
        val dialog = CgmBaseDialog.DateBuilder()
            .setContentView(R.layout.dialog_user_agree)
            .setCancelable(false)
            .setAlpha(1f)
            .setAutoDismiss(false)
            .setGravity(Gravity.CENTER)
            .build()
    }

    fun show(context: AppCompatActivity, text: String, content: String?, onCallback: () -> Unit) {
        if (text.isBlank())
            return
        CgmBaseDialog.DateBuilder()
            .setContentView(R.layout.dialog_message)
            .setCancelable(false)
            .setAlpha(1f)
            .setAutoDismiss(false)
            .setGravity(Gravity.CENTER)
            .build()
            ?.setText(R.id.tv_message, text)
            ?.setText(R.id.tv_desc, content)
            ?.setVisibility(R.id.tv_desc, content != null)
            ?.setListener(R.id.bt_ok, BaseFragDialog.OnListener { dialog, v ->
                dialog?.dismiss()
                // OK dismisses first and then runs onCallback; the dialog is not cancelable, so
                // the OK button is the path that reaches the callback.
                onCallback()
            })
            ?.showAllowingStateLoss(context.supportFragmentManager, "d3")
    }

   /**
    * Unlike the other variants, this one is cancelable and relabels bt_ok with btn_close; closing
    * it either way runs no callback.
    */
   fun showClose(context: AppCompatActivity, text: String, content: String?) {
        if (text.isBlank())
            return
        CgmBaseDialog.DateBuilder()
            .setContentView(R.layout.dialog_message)
            .setCancelable(true)
            .setAlpha(1f)
            .setAutoDismiss(false)
            .setGravity(Gravity.CENTER)
            .build()
            ?.setText(R.id.tv_message, text)
            ?.setText(R.id.tv_desc, content)
            ?.setText(R.id.bt_ok,context.getString(R.string.btn_close))
            ?.setVisibility(R.id.tv_desc, content != null)
            ?.setListener(R.id.bt_ok, BaseFragDialog.OnListener { dialog, v ->
                dialog?.dismiss()
            })
            ?.showAllowingStateLoss(context.supportFragmentManager, "d3")
    }
}
