package com.zenlator.cgms.chart.uitl

import java.util.Calendar
import kotlin.math.roundToLong

/**
 * Converts between epoch seconds and the charts' x values. One x unit is one hour, counted from
 * the local midnight before the app started: whole x values fall on whole hours, and a Float keeps
 * times within 170 days of it to the second.
 */
object XAxisUtils {
    private const val SECONDS_PER_X = 3600.0
    private val originSecond: Long = Calendar.getInstance().run {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        timeInMillis / 1000
    }

    @JvmStatic
    fun secondToX(second: Long): Float {
        return ((second - originSecond) / SECONDS_PER_X).toFloat()
    }

    @JvmStatic
    fun xToSecond(x: Float): Long {
        return originSecond + (x * SECONDS_PER_X).roundToLong()
    }
}
