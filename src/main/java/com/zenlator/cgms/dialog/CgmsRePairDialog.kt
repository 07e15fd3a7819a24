/*
 * Shows a message dialog built from the dialog_message layout with the desc_change_primary text,
 * which stays up until its OK button is pressed.
 */
package com.zenlator.cgms.dialog

import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.kongzue.dialog.util.BaseDialog
import com.kongzue.dialog.v3.CustomDialog
import com.zenlator.cgms.R

object CgmsRePairDialog {
    fun show(
        context: AppCompatActivity,
    ) {
        val dialog = CustomDialog.build(
            context, R.layout.dialog_message
        ) { dialog, v ->
            val tv = v.findViewById<TextView>(R.id.tv_content)
            tv.text = context.getString(R.string.desc_change_primary)
            val btn = v.findViewById<TextView>(R.id.bt_ok)
            btn.setOnClickListener {
                dialog.doDismiss()
            }
        }

        // Full width and content height, so the dialog spans the screen horizontally.
        dialog.setCustomLayoutParams(
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        )
        dialog.setAlign(BaseDialog.ALIGN.DEFAULT)
        // With cancelling disabled, back presses and outside taps do not close it, leaving the OK
        // button's doDismiss as the way out.
        dialog.setCancelable(false)
        dialog.show()
    }
}
