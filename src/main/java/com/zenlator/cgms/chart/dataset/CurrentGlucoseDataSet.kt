/*
 * Restyles GlucoseDataSet, whose init runs first, into bare dots: no line, fill, values or
 * highlight, and radius-4 circles with a dark gray hole.
 */
package com.zenlator.cgms.chart.dataset

import android.graphics.Color

class CurrentGlucoseDataSet : GlucoseDataSet() {

    init {
        lineWidth = 0f
        setDrawCircleHole(true)
        circleRadius = 4f
        circleHoleRadius = 2f
        circleHoleColor = Color.DKGRAY
        setDrawFilled(false)
        setDrawValues(false)
        isHighlightEnabled = false
    }
}
