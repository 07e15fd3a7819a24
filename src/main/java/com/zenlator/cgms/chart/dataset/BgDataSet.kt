/*
 * Configures a scatter series for bg event markers on the right Y axis: transparent shape color,
 * gray vertical-only highlight, no value labels, and 80 by 80 icons built once in the companion.
 */
package com.zenlator.cgms.chart.dataset

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable

import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.ScatterDataSet
import com.zenlator.cgms.R
import com.zenlator.cgms.util.BitmapUtils
import com.zenlator.cgms.util.ThemeUtils

/**
 * bgevent data set
 */
class BgDataSet:ScatterDataSet(ArrayList(), "bg"){
    companion object{
        private val size = 80f
        /**
         * ThemeUtils.isLight() is read only once, when the companion initializes, so a later theme
         * switch leaves this icon unchanged.
         */
        val icon:BitmapDrawable = BitmapUtils.getBitmapFromResource(if (ThemeUtils.isLight()) R.drawable.ic_history_cal2 else R.drawable.ic_history_cal,size, size)
        val icon_light:BitmapDrawable = BitmapUtils.getBitmapFromResource(R.drawable.ic_history_cal2,size, size)
    }
    init {
        axisDependency=YAxis.AxisDependency.RIGHT
        setAttachedToLineDataSet(false)
        color= Color.TRANSPARENT
        valueTextSize=10f
        highLightColor=Color.GRAY
        setDrawHorizontalHighlightIndicator(false)
        setDrawValues(false)
    }
}
