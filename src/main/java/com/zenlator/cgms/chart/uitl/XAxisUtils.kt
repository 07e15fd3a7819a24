package com.zenlator.cgms.chart.uitl

import kotlin.math.roundToLong

/**
 * Converts between epoch seconds and the charts' x values. One x unit is one hour, counted from
 * 2020-01-01 00:00 UTC, so that a Float keeps a time to within about a quarter of a minute and
 * whole x values fall on whole hours.
 */
object XAxisUtils {
    private const val ORIGIN_SECOND = 1577836800L
    private const val SECONDS_PER_X = 3600.0

    @JvmStatic
    fun secondToX(second: Long): Float {
        return ((second - ORIGIN_SECOND) / SECONDS_PER_X).toFloat()
    }

    @JvmStatic
    fun xToSecond(x: Float): Long {
        return ORIGIN_SECOND + (x * SECONDS_PER_X).roundToLong()
    }
}
