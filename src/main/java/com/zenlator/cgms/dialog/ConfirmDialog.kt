/*
 * Builds bottom-aligned confirmation dialogs from CgmBaseDialog.DateBuilder, with one entry point
 * for each layout or button set. Each method configures the builder and fills the title and any
 * description by view id. It then attaches click listeners and shows the dialog through the
 * activity's support fragment manager, allowing state loss. build() and each setter return
 * nullable values, so the chain runs on safe calls and does nothing once any step yields null.
 * Auto-dismiss is turned off, so every listener dismisses the dialog itself after the caller's
 * callback, and all dialogs share the fragment tag "d3".
 */
package com.zenlator.cgms.dialog

import android.view.Gravity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.zenlator.cgms.R
import com.zenlator.cgms.widget.BaseFragDialog
import com.zenlator.cgms.widget.CgmBaseDialog

/**
 * Keeps no state: callers pass the hosting activity and callbacks, and no reference to a shown
 * dialog is kept or returned.
 */
object ConfirmDialog {
    /**
     * Confirmation with only a title that can be cancelled; only the OK button reaches onOk, while
     * cancel just closes the dialog.
     */
    fun show(context: AppCompatActivity, text: String, onOk: () -> Unit) {
        CgmBaseDialog.DateBuilder()
            .setContentView(R.layout.dialog_delte_confirm)
            .setCancelable(true)
            .setAlpha(1f)
            .setAutoDismiss(false)
            .setGravity(Gravity.BOTTOM)
            .build()?.setText(R.id.cln_tv_title, text)?.apply {
                setListener(R.id.bt_ok, object : BaseFragDialog.OnListener {
                    override fun onClick(dialog: BaseFragDialog?, v: View?) {
                        // The callback runs before dismiss, so if onOk throws, the dismiss call is
                        // never reached.
                        onOk()
                        dialog?.dismiss()
                    }
                })?.setListener(R.id.bt_cancel, object : BaseFragDialog.OnListener {
                    override fun onClick(dialog: BaseFragDialog?, v: View?) {
                        dialog?.dismiss()
                    }
                })?.showAllowingStateLoss(context.supportFragmentManager, "d3")
            }
    }

    /**
     * Like the title-only form, but it also fills tv_desc and makes it visible explicitly. It is
     * not cancelable, so only the two buttons close it.
     */
    fun show(
        context: AppCompatActivity,
        text: String,
        content: String,
        onOk: () -> Unit,
    ) {
        CgmBaseDialog.DateBuilder()
            .setContentView(R.layout.dialog_delte_confirm)
            .setCancelable(false)
            .setAlpha(1f)
            .setAutoDismiss(false)
            .setGravity(Gravity.BOTTOM)
            .build()?.setText(R.id.cln_tv_title, text)?.setText(R.id.tv_desc, content)
            ?.setVisibility(R.id.tv_desc, true)?.apply {
                setListener(R.id.bt_ok, object : BaseFragDialog.OnListener {
                    override fun onClick(dialog: BaseFragDialog?, v: View?) {
                        onOk()
                        dialog?.dismiss()
                    }
                })?.setListener(R.id.bt_cancel, object : BaseFragDialog.OnListener {
                    override fun onClick(dialog: BaseFragDialog?, v: View?) {
                        dialog?.dismiss()
                    }
                })?.showAllowingStateLoss(context.supportFragmentManager, "d3")
            }
    }

    /**
     * Uses the CGM deletion layout instead of the generic one and otherwise matches the
     * title-and-description form, except that it stays cancelable.
     */
    fun showDeleteCgm(context: AppCompatActivity,text: String,content: String,onOk: () -> Unit,) {
        CgmBaseDialog.DateBuilder()
            .setContentView(R.layout.dialog_delte_cgm)
            .setCancelable(true)
            .setAlpha(1f)
            .setAutoDismiss(false)
            .setGravity(Gravity.BOTTOM)
            .build()?.setText(R.id.cln_tv_title, text)?.setText(R.id.tv_desc, content)
            ?.setVisibility(R.id.tv_desc, true)?.apply {
                setListener(R.id.bt_ok, object : BaseFragDialog.OnListener {
                    override fun onClick(dialog: BaseFragDialog?, v: View?) {
                        onOk()
                        dialog?.dismiss()
                    }
                })?.setListener(R.id.bt_cancel, object : BaseFragDialog.OnListener {
                    override fun onClick(dialog: BaseFragDialog?, v: View?) {
                        dialog?.dismiss()
                    }
                })?.showAllowingStateLoss(context.supportFragmentManager, "d3")
            }
    }


    /**
     * Pair-error layout where cancel also notifies the caller through onCancel. tv_desc is filled,
     * but its visibility is left as the layout defines it, because setVisibility is not called
     * here.
     */
    fun show(
        context: AppCompatActivity,
        text: String,
        content: String,
        onCancel: () -> Unit,
        onOk: () -> Unit,
    ) {
        CgmBaseDialog.DateBuilder()
            .setContentView(R.layout.dialog_pair_error)
            .setCancelable(true)
            .setAlpha(1f)
            .setAutoDismiss(false)
            .setGravity(Gravity.BOTTOM)
            .build()?.setText(R.id.cln_tv_title, text)?.setText(R.id.tv_desc, content)?.apply {
                setListener(R.id.bt_ok, object : BaseFragDialog.OnListener {
                    override fun onClick(dialog: BaseFragDialog?, v: View?) {
                        onOk()
                        dialog?.dismiss()
                    }
                })?.setListener(R.id.bt_cancel, object : BaseFragDialog.OnListener {
                    override fun onClick(dialog: BaseFragDialog?, v: View?) {
                        // Only this button click calls onCancel; no other way of closing the
                        // dialog in this method invokes it.
                        onCancel()
                        dialog?.dismiss()
                    }
                })?.showAllowingStateLoss(context.supportFragmentManager, "d3")
            }
    }

    /**
     * Three-button dialog with no text set from code, so all wording comes from the layout. The
     * ids map to actions as follows: bt_ok runs onCancel, bt_cancel runs onReset and bt_retry runs
     * onRetry.
     */
    fun show(
        context: AppCompatActivity,
        onRetry: () -> Unit,
        onReset: () -> Unit,
        onCancel: () -> Unit
    ) {
        CgmBaseDialog.DateBuilder()
            .setContentView(R.layout.dialog_pair_error2)
            .setCancelable(true)
            .setAlpha(1f)
            .setAutoDismiss(false)
            .setGravity(Gravity.BOTTOM)
            .build()?.apply {
                setListener(R.id.bt_ok, object : BaseFragDialog.OnListener {
                    override fun onClick(dialog: BaseFragDialog?, v: View?) {
                        onCancel()
                        dialog?.dismiss()
                    }
                })?.setListener(R.id.bt_cancel, object : BaseFragDialog.OnListener {
                    override fun onClick(dialog: BaseFragDialog?, v: View?) {
                        onReset()
                        dialog?.dismiss()
                    }
                })?.setListener(R.id.bt_retry, object : BaseFragDialog.OnListener {
                    override fun onClick(dialog: BaseFragDialog?, v: View?) {
                        onRetry()
                        dialog?.dismiss()
                    }
                })?.showAllowingStateLoss(context.supportFragmentManager, "d3")
            }
    }

    /**
     * Logout confirmation whose text comes entirely from dialog_login_exit; only OK invokes onOk.
     */
    fun logout(context: AppCompatActivity, onOk: () -> Unit) {
        CgmBaseDialog.DateBuilder().setContentView(R.layout.dialog_login_exit).setCancelable(true)
            .setAlpha(1f).setAutoDismiss(false).setGravity(Gravity.BOTTOM).build()?.apply {
                setListener(R.id.bt_ok, object : BaseFragDialog.OnListener {
                    override fun onClick(dialog: BaseFragDialog?, v: View?) {
                        onOk()
                        dialog?.dismiss()
                    }
                })?.setListener(R.id.bt_cancel, object : BaseFragDialog.OnListener {
                    override fun onClick(dialog: BaseFragDialog?, v: View?) {
                        dialog?.dismiss()
                    }
                })?.showAllowingStateLoss(context.supportFragmentManager, "d3")
            }
    }
}
