package com.zenlator.cgms.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {
    /**
     * True when the active network is connected; false without a context.
     */
    fun isNetworkAvailable(ctx: Context?): Boolean {
        val manager = ctx?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected ?: false
    }
}
