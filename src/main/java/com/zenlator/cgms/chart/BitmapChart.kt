/*
 * Chart view of fixed size, 240×100 dp, that plots glucose sets taken from the shared
 * ChartManager. Creating it measures and lays out the view at once, so it has bounds before any
 * parent sizes it, and then styles the background, axes and a "6HR" description. paint()
 * re-applies the limit band, loads the glucose sets plus the current glucose, and sets the x
 * window to six units ending just past the current time.
 */
package com.zenlator.cgms.chart

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.zenlator.cgms.R
import com.zenlator.cgms.chart.uitl.XAxisUtils
import com.zenlator.cgms.manager.ChartManager
import com.zenlator.cgms.manager.UnitManager
import com.zenlator.cgms.manager.UnitManager.GlucoseUnit
import com.zenlator.cgms.util.BitmapUtils
import com.zenlator.cgms.widget.chart.MyChart
import java.util.Date

class BitmapChart : MyChart {
    /**
     * Shared source of limits, granularity and data sets. Because paint() reads it again, paint()
     * uses the values current at that moment.
     */
    private val chartManager: ChartManager = ChartManager.instance()

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Runs in every secondary constructor after its super call. chartManager is already set
     * because it is declared above this block.
     */
    init {
        val width = BitmapUtils.dp2px(240f)
        val height = BitmapUtils.dp2px(100f)
        // EXACTLY specs followed by layout at 0,0 fix the view to the dp-converted pixel size,
        // whatever layout params it has.
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        layout(0, 0, width, height)
        run {
            initBackground()
            initChartAxisX()
            initChartAxisY()
            // With minOffset at 0, only the extra 10 above and below remain as padding around the
            // content.
            minOffset =0f
            extraTopOffset = 10f
            extraBottomOffset = 10f
            extraLeftOffset = 0f
            extraRightOffset = 0f
            description.isEnabled = true
            // With LEFT alignment, the "6HR" text starts at x=20 and sits at y=40.
            description.setPosition(20f, 40f)
            description.text = "6HR"
            description.textColor = Color.WHITE
            description.textSize = 12f
            description.textAlign = Paint.Align.LEFT
            legend.isEnabled = false
        }
    }

    private fun initBackground() {
        setBackgroundColor(resources.getColor(R.color.gray3))

        setDrawGridBackground(true)
        setGridBackgroundColor(0x40989898)
        // The grid background's start and end are taken from the manager's lower and upper limits
        // at this moment.
        setGridBackgroundStart(chartManager.lowerLimit)
        setGridBackgroundEnd(chartManager.upperLimit)
    }

    private fun initChartAxisX() {
        xAxis.setDrawAxisLine(false)
        xAxis.setDrawGridLines(false)
        xAxis.gridColor = Color.GRAY
        xAxis.setDrawLabels(false)
        xAxis.position = XAxis.XAxisPosition.TOP
        xAxis.textSize = 14f
        xAxis.yOffset = 0f
        xAxis.textColor = Color.WHITE
        // The x granularity follows the manager's granularity, converted to Float.
        xAxis.granularity = chartManager.granularity.toFloat()
        xAxis.labelCount = 7
    }

    private fun initChartAxisY() {
        majorAxis = YAxis.AxisDependency.RIGHT

        val axisRight = getAxisRight()
        axisRight.setDrawAxisLine(false)
        axisRight.setDrawGridLines(true)
        axisRight.setDrawLabels(true)
        axisRight.gridColor = Color.DKGRAY
        axisRight.position = YAxis.YAxisLabelPosition.INSIDE_CHART
        // Each unit gets a fixed range, 0–30 for mmol/L and 0–600 for mg/dL. With four forced
        // labels these fall at 0, 10, 20, 30 or at 0, 200, 400, 600.
        when (UnitManager.getGlucoseUnit()) {
            GlucoseUnit.MMOL_PER_L -> {
                axisRight.axisMinimum = 0.0f
                axisRight.axisMaximum = 30.0f
            }
            GlucoseUnit.MG_PER_DL -> {
                axisRight.axisMinimum = 0.0f
                axisRight.axisMaximum = 600.0f
            }
        }
        getAxisRight().setLabelCount(4, true)
        axisRight.textSize = 10f
        axisRight.textColor = Color.WHITE

        val axisLeft = getAxisLeft()
        axisLeft.isEnabled = false
    }

    fun paint() {
        // Called again so that limits changed since construction are used for the band.
        initBackground()
        val sets = ArrayList<ILineDataSet>()
        sets.addAll(chartManager.getGlucoseSets())
        // The current glucose set is appended after the glucose sets.
        sets.add(chartManager.getCurrentGlucose())
        val data = CombinedData()
        if (sets.size != 0) {
            data.setData(LineData(sets))
            setData(data)
        }
        // The current time in seconds is mapped to an x value. If x is 100, the axis shows 94.5 to
        // 100.5, a six-unit window with half a unit of space after now.
        val time = Date().time / 1000
        val x = XAxisUtils.secondToX(time)
        xAxis.axisMaximum = x + 0.5f
        xAxis.axisMinimum = x - 6 + 0.5f
    }


}
