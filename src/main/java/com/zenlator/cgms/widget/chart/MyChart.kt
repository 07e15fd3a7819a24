package com.zenlator.cgms.widget.chart

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

/**
 * The app's line chart. Its grid background can be a band: between the y values given to
 * setGridBackgroundStart and setGridBackgroundEnd, read on majorAxis (the target glucose range).
 * With the band, a line's colours follow it: circle colours 0, 1 and 2 mark points above, within
 * and below it, and fill colours in three equal groups shade above, within and below it.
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

    private fun hasBand(): Boolean = !gridBackgroundStart.isNaN() && !gridBackgroundEnd.isNaN()

    override fun getCircleColor(set: ILineDataSet, index: Int): Int {
        if (!hasBand()) return super.getCircleColor(set, index)
        val y = set.getEntryForIndex(index).y
        val zone = if (y > gridBackgroundEnd) 0 else if (y >= gridBackgroundStart) 1 else 2
        return set.getCircleColor(zone)
    }

    override fun getFillColorPositions(count: Int): FloatArray? {
        if (!hasBand() || count % 3 != 0) return super.getFillColorPositions(count)
        val height = if (mContentRect.height() == 0f) 1f else mContentRect.height()
        val end = ((getPixelForValues(0f, gridBackgroundEnd, majorAxis).y - mContentRect.top) / height).coerceIn(0f, 1f)
        val start = ((getPixelForValues(0f, gridBackgroundStart, majorAxis).y - mContentRect.top) / height).coerceIn(0f, 1f)
        val zones = floatArrayOf(0f, end, start, 1f)
        val group = count / 3
        // each group spreads from the top of its zone to the bottom
        return FloatArray(count) { i ->
            val zone = i / group
            val step = if (group == 1) 0f else (i % group).toFloat() / (group - 1)
            zones[zone] + (zones[zone + 1] - zones[zone]) * step
        }
    }
}
