/*
 * Labels chart x values as whole hours in the form HH:00.
 */
package com.zenlator.cgms.fragment

import com.github.mikephil.charting.formatter.ValueFormatter

class XAxisHourFormatter : ValueFormatter() {
    /**
     * Truncates, not rounds, to a two-digit hour: 7.6 gives "07:00", 14 gives "14:00".
     */
    override fun getFormattedValue(value: Float): String {
        val hour = value.toInt()
        val timeBuilder = StringBuilder()
        // Only hours below 10 get a leading zero, so 9 gives "09:00" while 23 stays "23:00".
        if (hour < 10) {
            timeBuilder.append('0')
        }
        timeBuilder.append(hour)
        timeBuilder.append(":00")
        return timeBuilder.toString()
    }
}
