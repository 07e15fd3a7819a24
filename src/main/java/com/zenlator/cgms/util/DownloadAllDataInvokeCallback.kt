package com.zenlator.cgms.util

class DownloadAllDataInvokeCallback(
    private val onCallback: () -> Unit?
) : () -> Unit {

    /**
     * Adapts onCallback to a plain () -> Unit; any returned value is discarded.
     */
    override fun invoke() {
        onCallback.invoke()
    }
}
