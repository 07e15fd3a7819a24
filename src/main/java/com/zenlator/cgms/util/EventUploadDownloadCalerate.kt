package com.zenlator.cgms.util

/**
 * Unlike downloadAllData, this has no login check, no IO dispatcher switch and no authorization
 * id.
 */
suspend fun downloadCalerateData() {
    EventUploadUtils.calerateUpload.downloadData()
}
