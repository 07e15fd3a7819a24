/*
 * Shows a bottom sheet with a ruler for picking the high glucose threshold. The value is sent only
 * when this model is the main device; otherwise a re-pair prompt opens. Each confirm press
 * registers a broadcast receiver tied to that request's serial number. Only a true result writes
 * the threshold into the model, the shared constant, the user alert, the controller, the
 * transmitter manager and the chart. The receiver is unregistered on the next press or when the
 * dialog closes.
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

object CgmHyperSettingDialog {
    fun show(context: AppCompatActivity, model: CgmModel, onDismiss: () -> Unit) {
        val dialog = CustomDialog.build(context, R.layout.dialog_ruler, object : CustomDialog.OnBindView {
            override fun onBind(dialog: CustomDialog, view: View) {
                // The ruler starts from the threshold already stored on the model's entity.
                val value = model.entity.hyperThreshold
                val rulerWidget = view.findViewById<RulerWidget>(R.id.rw_number)
                rulerWidget.setType(RulerWidget.RulerType.HYPER, value)
                // Shared by the confirm and dismiss handlers, so whichever runs later can
                // unregister the receiver that is live. It stays null until the first confirm
                // press.
                var dialogReceiver: DialogReceiver? = null
                view.findViewById<TextView>(R.id.bt_ok).setOnClickListener {
                    if (!model.isMainDevice) {
                        CgmsRePairDialog.show(context)
                    } else {
                        val textView = view.findViewById<TextView>(R.id.bt_ok)
                        textView.text = context.getString(R.string.btn_ok)
                        // The ruler value passes through fromGlucoseValue before sending, and this
                        // same converted value is the one stored on success.
                        val hyperThreshold = fromGlucoseValue(rulerWidget.currentValue)
                        // The returned serial number goes to both the toast and the receiver, so
                        // both refer to the request just sent.
                        val serialNumber = model.controller.setHyper(hyperThreshold)
                        CgmToastDialog.show(context, model, serialNumber, 1)
                        // Applies the new threshold once the device confirms this request; the
                        // receiver of an earlier press is replaced, not kept beside it.
                        dialogReceiver?.let { receiver -> context.unregisterReceiver(receiver) }
                        dialogReceiver = DialogReceiver(dialog, model, serialNumber) {
                            // With a false result, nothing stored changes. initialSettings takes
                            // both limits, so the hypo value already on the entity is sent again
                            // beside the new hyper value.
                            if (it) {
                                model.entity.hyperThreshold = hyperThreshold
                                Constant.hyper_value = hyperThreshold
                                UserManager.instance().updateHealthAlert(0, Constant.hyper_value)
                                LogUtils.data("controller update hypo ${model.entity.hypoThreshold} hyper ${model.entity.hyperThreshold}")
                                model.controller.initialSettings(model.entity.hypoThreshold, model.entity.hyperThreshold)
                                TransmitterManager.instance().updateModel(model)
                                ChartManager.instance().onUpdate?.invoke()
                            }
                        }
                        // The activity is the registering context, which is why the dismiss
                        // listener must unregister the receiver. RECEIVER_NOT_EXPORTED keeps
                        // broadcasts from other apps out.
                        ContextCompat.registerReceiver(
                            context,
                            dialogReceiver,
                            IntentFilter("com.zenlator.cgms.NOTIFICATION"),
                            ContextCompat.RECEIVER_NOT_EXPORTED
                        )
                    }
                }
                view.findViewById<TextView>(R.id.bt_cancel).setOnClickListener {
                    dialog.doDismiss()
                }
                // Any dismissal, cancel included, first drops the last receiver and then calls
                // onDismiss.
                dialog.setOnDismissListener {
                    dialogReceiver?.let { receiver -> context.unregisterReceiver(receiver) }
                    onDismiss()
                }
            }
        })

        // Full width with content height, aligned to the bottom and not cancelable, so back or
        // outside taps do not close it.
        dialog.setCustomLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT))
        dialog.setAlign(BaseDialog.ALIGN.BOTTOM)
        dialog.setCancelable(false)
        dialog.show()
    }
}
