/*
 * Passes a picked image URI, after logging it, to the owning ProfileSettingsActivity, which shows
 * it and uploads it as the avatar.
 */
package com.zenlator.cgms.activity.settings

import android.net.Uri
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.util.PictureSelectUtil

class GalleryCallback(val activity: ProfileSettingsActivity) : PictureSelectUtil.OnCallback {

    override fun onCallback(uri: Uri) {
        LogUtils.data("url : $uri")
        activity.displayImage(uri)
    }

}
