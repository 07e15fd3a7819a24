/*
 * Builds the smoothed glucose curve on the right Y axis with transparent line segments, six fill
 * colors and colored point circles; the colors are read from app resources, so construction needs
 * CgmsApplication.instance to be set.
 */
package com.zenlator.cgms.chart.dataset

import android.graphics.Color

import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineDataSet
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.R

/**
 * glucose data set
 */
open class GlucoseDataSet : LineDataSet(ArrayList(), "glucose") {

    companion object {
        /**
         * Replaces a color's alpha through a bitwise AND while keeping its RGB: an opaque yellow
         * ANDed with argb(100,255,255,255) ends with alpha 100, but a color whose alpha is already
         * lower ends with the AND of both alpha bytes, not the given value.
         */
        private fun alpha(color: Int, alpha: Int): Int {
            return (color and Color.argb(alpha, 255, 255, 255))
        }
    }

    init {
        axisDependency = YAxis.AxisDependency.RIGHT
        lineWidth = 2f
        mode = LineDataSet.Mode.CUBIC_BEZIER
        colors = listOf(Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT)

        val colorGreen = CgmsApplication.instance.resources.getColor(R.color.green)
        val colorYellow = CgmsApplication.instance.resources.getColor(R.color.yellow)
        val colorRed = CgmsApplication.instance.resources.getColor(R.color.red)
        val colorWhite = Color.argb(150,255,255,255)
        setDrawFilled(true)
        fillAlpha = 255
        setFillColors(listOf(
                alpha(colorYellow, 100),
                alpha(colorYellow, 25),
                Color.TRANSPARENT, Color.TRANSPARENT,
                alpha(colorRed, 25),
                alpha(colorRed, 100)
                ))

        setDrawCircles(true)
        setDrawCircleHole(false)
        circleRadius = 2f
        setCircleColors(listOf(colorYellow, colorGreen, colorRed, colorRed))

        setDrawValues(false)
        highLightColor = Color.GRAY
        setDrawHorizontalHighlightIndicator(false)
    }
}
