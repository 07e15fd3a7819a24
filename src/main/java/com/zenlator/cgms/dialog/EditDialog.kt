/*
 * Shows a bottom-aligned, full-width text-editing dialog prefilled with a given value and hands
 * the edited text back through onOk.
 */
package com.zenlator.cgms.dialog

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import com.kongzue.dialog.util.BaseDialog
import com.kongzue.dialog.v3.CustomDialog
import com.zenlator.cgms.R

object EditDialog {
    fun show(context: AppCompatActivity, text: String, onOk: (String) -> Unit){
        val dialog = CustomDialog.build(context, R.layout.dialog_edit, object: CustomDialog.OnBindView {
            override fun onBind(dialog: CustomDialog, v: View) {
                v.findViewById<AppCompatEditText>(R.id.et_value).setText(text)

                v.findViewById<TextView>(R.id.bt_ok).setOnClickListener {
                    // The field is read at click time, so onOk gets the user's edit rather than
                    // the initial text, and an empty field yields an empty string.
                    onOk(v.findViewById<AppCompatEditText>(R.id.et_value).text.toString())
                    dialog.doDismiss()
                }

                v.findViewById<TextView>(R.id.bt_cancel).setOnClickListener {
                    dialog.doDismiss()
                }
            }
        }).setCustomDialogStyleId(com.zenlator.cgms.R.style.AppThemeDark)
        // Full width, with the height fitting the content.
        dialog.setCustomLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT))
        dialog.setAlign(BaseDialog.ALIGN.BOTTOM)
        // The dialog is not cancelable, which leaves the OK and cancel buttons as the only ways to
        // close it set up here.
        dialog.setCancelable(false)
        dialog.show()
    }
}
