package com.zenlator.cgms.util

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings

object LocationUtils {
    /**
     * True when the GPS or the network location provider is on.
     */
    fun isLocServiceEnable(ctx: Context): Boolean {
        val manager = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    fun openLocation(ctx: Context) {
        ctx.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}
