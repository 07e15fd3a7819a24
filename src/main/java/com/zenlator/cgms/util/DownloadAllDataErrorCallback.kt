package com.zenlator.cgms.util

class DownloadAllDataErrorCallback(
    private val onCallback: () -> Unit?
) : (Throwable) -> Unit {

    /**
     * Logs the failure and still runs onCallback; the throwable is not rethrown.
     */
    override fun invoke(it: Throwable) {
        LogUtils.error("download error ${it.message}")
        onCallback.invoke()
    }
}
