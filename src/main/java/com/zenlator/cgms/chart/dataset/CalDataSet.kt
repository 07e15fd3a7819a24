/*
 * Sets up the calibration scatter series the same way as the bg event one: right Y axis, not
 * attached to a line set, transparent marker color, gray vertical highlight line and no value
 * labels.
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
 *  calibration data set
 */
class CalDataSet: ScatterDataSet(ArrayList(), "bg"){
    companion object{
        private val size = 80f
        /**
         * Picked once, from the theme at companion initialization; icon_light always takes the
         * light drawable whatever the theme.
         */
        val icon:BitmapDrawable = BitmapUtils.getBitmapFromResource(if (ThemeUtils.isLight()) R.drawable.ic_history_gulcose_2 else R.drawable.ic_history_gulcose_1,size, size)
        val icon_light:BitmapDrawable = BitmapUtils.getBitmapFromResource(R.drawable.ic_history_gulcose_2,size, size)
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
