/*
 * Shows a bottom sheet with a ruler for picking the low glucose threshold. Non-main devices get a
 * re-pair prompt instead. On a main device, each confirm press sends the value and registers a
 * receiver keyed to the returned serial number. Only a true result stores the threshold in the
 * shared constant, the entity, the user alert, the controller, the transmitter manager and the
 * chart. The live receiver is replaced on the next press and unregistered on dismiss.
 */
package com.zenlator.cgms.dialog

import android.content.IntentFilter
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.kongzue.dialog.util.BaseDialog
import com.kongzue.dialog.v3.CustomDialog
import com.zenlator.cgms.R
import com.zenlator.cgms.constants.Constant
import com.zenlator.cgms.manager.ChartManager
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.manager.UserManager
import com.zenlator.cgms.manager.model.CgmModel
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.util.fromGlucoseValue
import com.zenlator.cgms.widget.RulerWidget

object CgmHypoSettingDialog {
    fun show(context: AppCompatActivity, model: CgmModel, onDismiss: () -> Unit) {
        val dialog = CustomDialog.build(context, R.layout.dialog_ruler, object :
            CustomDialog.OnBindView {
            override fun onBind(dialog: CustomDialog?, view: View?) {
                // The ruler opens at the entity's current low threshold.
                val value = model.entity.hypoThreshold
                val rulerWidget = view!!.findViewById<RulerWidget>(R.id.rw_number)
                rulerWidget.setType(RulerWidget.RulerType.HYPO, value)
                // Captured by both the confirm and dismiss lambdas, so the receiver of the latest
                // press is the one removed. It is null before any press.
                var dialogReceiver: DialogReceiver? = null
                view.findViewById<TextView>(R.id.bt_ok).setOnClickListener {
                    if (!model.isMainDevice) {
                        CgmsRePairDialog.show(context)
                    } else {
                        val textView = view.findViewById<TextView>(R.id.bt_ok)
                        textView.text = context.getString(R.string.bt_retry)
                        // The converted value is computed once, so the value sent and the value
                        // saved on success are the same.
                        val hypoThreshold = fromGlucoseValue(rulerWidget.currentValue)
                        // The serial number from setHypo is shared with the toast and the
                        // receiver, which tie the outcome back to this request.
                        val serialNumber = model.controller.setHypo(hypoThreshold)
                        CgmToastDialog.show(context, model, serialNumber, 2)
                        // Applies the new threshold once the device confirms this request; the
                        // receiver of an earlier press is replaced, not kept beside it.
                        dialogReceiver?.let { r -> context.unregisterReceiver(r) }
                        dialogReceiver = DialogReceiver(dialog!!, model, serialNumber) {
                            // A false result leaves every stored value as it was. Both limits go
                            // to initialSettings, so the unchanged hyper value is sent again with
                            // the new hypo value.
                            if (it) {
                                Constant.hypo_value = hypoThreshold
                                model.entity.hypoThreshold = hypoThreshold
                                UserManager.instance().updateHealthAlert(1, Constant.hypo_value)
                                LogUtils.data("controller update hypo ${model.entity.hypoThreshold} hyper ${model.entity.hyperThreshold}")
                                model.controller.initialSettings(model.entity.hypoThreshold, model.entity.hyperThreshold)
                                TransmitterManager.instance().updateModel(model)
                                ChartManager.instance().onUpdate?.invoke()
                            }
                        }
                        // Registered on the activity and unregistered in the dismiss listener.
                        // RECEIVER_NOT_EXPORTED accepts only this app's broadcasts.
                        ContextCompat.registerReceiver(
                            context,
                            dialogReceiver,
                            IntentFilter("com.zenlator.cgms.NOTIFICATION"),
                            ContextCompat.RECEIVER_NOT_EXPORTED
                        )
                    }
                }
                view.findViewById<TextView>(R.id.bt_cancel).setOnClickListener {
                    dialog?.doDismiss()
                }
                // Runs on every dismissal: first the last receiver is unregistered, then onDismiss
                // is called.
                dialog?.setOnDismissListener {
                    dialogReceiver?.let { r -> context.unregisterReceiver(r) }
                    onDismiss()
                }
            }
        })

        // Stretched to full width, placed at the bottom, and not closable by back or outside taps;
        // only cancel or dialog code closes it.
        dialog.setCustomLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT))
        dialog.setAlign(BaseDialog.ALIGN.BOTTOM)
        dialog.setCancelable(false)
        dialog.show()
    }
}
