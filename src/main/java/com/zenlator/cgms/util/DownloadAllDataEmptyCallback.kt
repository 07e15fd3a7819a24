package com.zenlator.cgms.util

/**
 * No-op completion callback for callers that need no notification.
 */
object DownloadAllDataEmptyCallback : () -> Unit {

    override fun invoke() {
    }
}
