package com.zenlator.cgms.util

/**
 * Time-based debounces, each with its own timestamp: true only when enough time has passed since
 * its previous true.
 */
object ClickUtils {
    private const val MIN_CLICK_DELAY_TIME = 1000L
    private const val MIN_RESUME_DELAY_TIME = 60000L
    private var lastClickTime = 0L
    private var lastResumeTime = 0L

    fun isNotFastClick(): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return false
        }
        lastClickTime = now
        return true
    }

    fun isNotResume(): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastResumeTime < MIN_RESUME_DELAY_TIME) {
            return false
        }
        lastResumeTime = now
        return true
    }
}
