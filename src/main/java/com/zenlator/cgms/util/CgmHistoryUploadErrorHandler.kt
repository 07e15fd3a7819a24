package com.zenlator.cgms.util

import com.rxlife.coroutine.RxLifeScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Failure handler for the CGM history upload. It logs the error and swallows it instead of
 * rethrowing.
 */
internal class CgmHistoryUploadErrorHandler(
    private val upload: EventUploadUtils.CgmHistoryUpload,
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        LogUtils.debug("UPLOAD 上传出现异常 error :" + it.message)
        LogUtils.debug("UPLOAD 上传出现异常 开始下载数据")
        // Starts a download on the IO dispatcher in a fresh scope, so the caller does not wait for
        // it.
        RxLifeScope().launch {
            withContext(Dispatchers.IO) {
                upload.downloadData()
            }
        }
    }
}
