/*
 * Asks for a password in a bottom-aligned dialog that cannot be cancelled, and hands the text to
 * the caller. OK passes the entered text to onOk and then closes the dialog; Cancel closes it
 * without calling back.
 */
package com.zenlator.cgms.dialog

import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.kongzue.dialog.util.BaseDialog
import com.kongzue.dialog.v3.CustomDialog
import com.zenlator.cgms.R

object ClearInfoDialog {
    fun show(
        context: AppCompatActivity,
        onOk: (String) -> Unit
    ) {
        val dialog = CustomDialog.build(
            context, R.layout.dialog_clear_info
        ) { dialog, v ->
            v.findViewById<TextView>(R.id.bt_ok).setOnClickListener {
                val password = v.findViewById<EditText>(R.id.txt_password).text.toString()
                // An empty field keeps the dialog open and skips onOk. Text made only of spaces is
                // not empty and does pass through.
                if (password.isEmpty()) {
                    return@setOnClickListener
                }

                // onOk runs before doDismiss, so it is called while the dialog is still showing.
                onOk(password)
                dialog.doDismiss()
            }

            v.findViewById<TextView>(R.id.bt_cancel).setOnClickListener {
                dialog.doDismiss()
            }
        }.setCustomDialogStyleId(R.style.AppThemeDark)

        dialog.setCustomLayoutParams(
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        )
        dialog.setAlign(BaseDialog.ALIGN.BOTTOM)
        // Back presses and outside taps do not close it, so the two buttons are the only exits.
        dialog.setCancelable(false)
        dialog.show()
    }
}
