package com.zenlator.cgms.util

import android.net.Uri

class PictureSelectUtil {
    /**
     * Receives the picked picture.
     */
    interface OnCallback {
        fun onCallback(uri: Uri)
    }
}
