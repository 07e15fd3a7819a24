package com.zenlator.cgms.util

import com.rxlife.coroutine.RxLifeScope

/**
 * Error handler that logs the failure, then launches a download in a new RxLifeScope.
 */
class UploadDataErrorCallback(
    private val upload: EventUploadUtils.EventUpload
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        LogUtils.debug("error :${it.message}")
        // After a failed upload, fetch the remote data with the default authorization id
        RxLifeScope().launch {
            upload.downloadData()
        }
    }
}
