package com.zenlator.cgms.util

import android.os.Build
import com.zenlator.cgms.BuildConfig

object DeviceHelper {
    fun installVersion(): String = BuildConfig.VERSION_NAME

    /**
     * True when the server version is newer than the installed one, comparing the dot-separated
     * parts as numbers ("1.0.9" < "1.0.12"); a missing part counts as 0.
     */
    fun verSionCompare(installed: String, server: String): Boolean {
        val installedParts = installed.split(".")
        val serverParts = server.split(".")
        for (i in 0 until maxOf(installedParts.size, serverParts.size)) {
            val a = installedParts.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val b = serverParts.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            if (a != b) {
                return b > a
            }
        }
        return false
    }

    fun deviceName(): String = Build.MODEL
}
