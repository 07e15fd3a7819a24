package com.zenlator.cgms.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.zenlator.cgms.CgmsApplication

object ToastUtil {
    /**
     * Shows a short toast; posted to the main looper, so any thread may call it.
     */
    fun show(msg: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(CgmsApplication.instance, msg, Toast.LENGTH_SHORT).show()
        }
    }
}
