package com.zenlator.cgms.util.permission

import android.Manifest

/**
 * BaseActivity.checkMyPermission requests permissions and calls onPermissionClick once all are
 * granted.
 */
abstract class PermissionListener(val permissions: Array<String>) {

    abstract fun onPermissionClick()

    companion object {
        @JvmField
        val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        @JvmField
        val location_BACKGROUND = arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        @JvmField
        val STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        /** The avatar is picked from the gallery, so it needs storage. */
        @JvmField
        val CAMERA = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        /** The transmitter's QR code is scanned with the camera. */
        @JvmField
        val CAMERA2 = arrayOf(Manifest.permission.CAMERA)
    }
}
