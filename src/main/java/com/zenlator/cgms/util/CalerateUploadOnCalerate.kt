package com.zenlator.cgms.util

import com.rxlife.coroutine.RxLifeScope

internal class CalerateUploadOnCalerate(private val upload: EventUploadUtils.CalerateUpload) :
    (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // A null message is logged as the text "null".
        LogUtils.debug("error :${it.message}")
        // Even after a failure, downloadData still runs, in a new RxLifeScope.
        RxLifeScope().launch {
            upload.downloadData()
        }
    }
}
