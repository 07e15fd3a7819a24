package com.zenlator.cgms.util

import java.util.Calendar

object TimeUtils {
    /**
     * The local midnight that starts the day of epochSeconds, in epoch seconds.
     */
    fun zeroOfDay(epochSeconds: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = epochSeconds * 1000
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis / 1000
    }
}
