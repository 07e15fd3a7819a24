/*
 * Confirms a save with a short toast, then half a second later posts "refresh" on the
 * "eventGoHistory" bus channel for its observers.
 */
package com.zenlator.cgms.dialog

import android.os.Handler
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.jeremyliao.liveeventbus.LiveEventBus
import com.zenlator.cgms.R

object CgmsConfirmDialog {
    fun show(
        context: AppCompatActivity,
    ) {
        Toast.makeText(context, context.getString(R.string.save_complete), Toast.LENGTH_SHORT).show()
        Handler().postDelayed({
            LiveEventBus.get<String>(
                "eventGoHistory"
            ).post("refresh")
        }, 500)
    }
}
