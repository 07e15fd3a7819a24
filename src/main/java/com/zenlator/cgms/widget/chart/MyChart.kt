package com.zenlator.cgms.widget.chart

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.YAxis

/**
 * The app's line chart. Its grid background can be a band: between the y values given to
 * setGridBackgroundStart and setGridBackgroundEnd, read on majorAxis (the target glucose range).
 */
open class MyChart : CombinedChart {
    /** The axis whose values place the grid background band. */
    var majorAxis: YAxis.AxisDependency = YAxis.AxisDependency.RIGHT

    private var gridBackgroundStart = Float.NaN
    private var gridBackgroundEnd = Float.NaN

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    fun setGridBackgroundStart(start: Float) {
        gridBackgroundStart = start
        invalidate()
    }

    fun setGridBackgroundEnd(end: Float) {
        gridBackgroundEnd = end
        invalidate()
    }

    /** Without both band values the whole content is the grid background. */
    override fun drawGridBackground(canvas: Canvas) {
        if (!mDrawGridBackground) return
        if (gridBackgroundStart.isNaN() || gridBackgroundEnd.isNaN()) {
            super.drawGridBackground(canvas)
            return
        }
        val top = getPixelForValues(0f, gridBackgroundEnd, majorAxis).y.coerceAtLeast(mContentRect.top)
        val bottom = getPixelForValues(0f, gridBackgroundStart, majorAxis).y.coerceAtMost(mContentRect.bottom)
        if (top < bottom) {
            canvas.drawRect(mContentRect.left, top, mContentRect.right, bottom, mGridBackgroundPaint)
        }
    }
}
