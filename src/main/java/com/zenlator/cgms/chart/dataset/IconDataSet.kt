/*
 * Defines a scatter series for insulin, diet, medicine and exercise markers on the right Y axis,
 * attached to the line set, unlike the bg and calibration series. Its companion decodes each icon
 * bitmap once at 80 by 80, in a theme-dependent and an always-light variant. The marker shapes are
 * transparent, values are hidden, and highlights draw only the vertical line.
 */
package com.zenlator.cgms.chart.dataset

import android.graphics.Color

import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.ScatterDataSet
import com.github.mikephil.charting.utils.MPPointF
import com.zenlator.cgms.R
import com.zenlator.cgms.util.BitmapUtils
import com.zenlator.cgms.util.ThemeUtils

/**
 * icon data set
 */
open class IconDataSet : ScatterDataSet(ArrayList(), "icon") {
    companion object{
        private val size = 80f
        /**
         * The theme is sampled only when the companion first loads; switching the theme afterwards
         * keeps these bitmaps.
         */
        val insulinIcon=BitmapUtils.getBitmapFromResource( if (ThemeUtils.isLight()) R.drawable.ic_history_insluin_light else R.drawable.ic_history_insluin ,size, size)
        val dietIcon=BitmapUtils.getBitmapFromResource(if (ThemeUtils.isLight()) R.drawable.ic_history_diet_light else R.drawable.ic_history_diet,size, size)
        val medicineIcon=BitmapUtils.getBitmapFromResource(if (ThemeUtils.isLight()) R.drawable.ic_history_ed_light else R.drawable.ic_history_ed,size, size)
        val exerciseIcon=BitmapUtils.getBitmapFromResource(if (ThemeUtils.isLight()) R.drawable.ic_history_sport_light else R.drawable.ic_history_sport,size, size)

        /**
         * The light drawables, whatever the theme.
         */
        val insulinIcon_light=BitmapUtils.getBitmapFromResource(R.drawable.ic_history_insluin_light,size, size)
        val dietIcon_light=BitmapUtils.getBitmapFromResource(R.drawable.ic_history_diet_light,size, size)
        val medicineIcon_light=BitmapUtils.getBitmapFromResource(R.drawable.ic_history_ed_light,size, size)
        val exerciseIcon_light=BitmapUtils.getBitmapFromResource(R.drawable.ic_history_sport_light,size, size)
    }

    init {
        axisDependency = YAxis.AxisDependency.RIGHT
        setAttachedToLineDataSet(true)
        color= Color.TRANSPARENT
        valueTextSize=10f
        highLightColor=Color.GRAY
        setDrawHorizontalHighlightIndicator(false)
        // Moves each icon 10 dp above its point, since negative y points upward on the canvas.
        iconsOffset = MPPointF(0f,-10f)
        setDrawValues(false)
    }
}
