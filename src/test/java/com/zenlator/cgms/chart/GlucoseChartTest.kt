/*
 * Checks the home glucose chart: the width of its time window for each granularity, where the
 * window ends, how moveToDay shifts it, and what a tap writes into outside views. setUp fills the
 * shared ChartManager singleton with three days of readings before the chart is built. It then
 * measures, lays out, paints and draws the chart at 600 by 400, so conversions between pixels and
 * values work.
 */
package com.zenlator.cgms.chart

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.github.mikephil.charting.components.YAxis
import com.zenlator.cgms.chart.uitl.XAxisUtils
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import com.zenlator.cgms.manager.ChartManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date

/** Job 18, the home chart: its window per range and day, and the readout of a tapped reading. */
@RunWith(RobolectricTestRunner::class)
class GlucoseChartTest {
    private val chartManager = ChartManager.instance()
    /**
     * Time is held in seconds, the unit XAxisUtils.secondToX takes.
     */
    private val now = System.currentTimeMillis() / 1000
    private lateinit var chart: GlucoseChart

    @Before
    fun setUp() {
        // a reading every 5 minutes for three days, 5.0 to 9.0 mmol/L
        val last = now - now % 300
        // last is now rounded down to a 5-minute boundary, and 864 readings is 3 days of 288.
        // Reading i is at last − 300·i s with value 5 + i mod 5, so values cycle from 5 to 9.
        chartManager.updateGlucoseSets((0 until 864).map { i ->
            CgmHistoryEntity().apply { eventType = 7; deviceTime = Date((last - i * 300L) * 1000); eventData = 5f + i % 5 }
        })
        chart = GlucoseChart(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build())
        chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        chart.layout(0, 0, 600, 400)
        chart.paint()
        chart.draw(Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun theWindowFollowsTheRangeAndTheChosenDay() {
        // Granularity 4, 2 and 1 gives a window of 24, 12 and 6 hours. Each window ends 0.5 axis
        // units after now.
        for ((granularity, hours) in listOf(4L to 24f, 2L to 12f, 1L to 6f)) {
            chartManager.granularity = granularity
            chart.refresh()
            // The chart's axes are only checked after the main looper has run for a second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(hours, chart.xAxis.axisMaximum - chart.xAxis.axisMinimum, 0.01f)
            assertEquals(XAxisUtils.secondToX(now) + 0.5f, chart.xAxis.axisMaximum, 0.01f)
        }
        val yesterday = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_MONTH, -1); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0)
        }.timeInMillis / 1000
        // Any time within yesterday, 15:00 here, moves the window to start at that day's midnight.
        chart.moveToDay(yesterday + 15 * 3600)
        assertEquals(XAxisUtils.secondToX(yesterday), chart.xAxis.axisMinimum, 0.01f)
    }

    @Test
    fun aTapWritesTheNearestReadingOutsideTheChart() {
        val context = RuntimeEnvironment.getApplication()
        val time = TextView(context)
        val value = TextView(context)
        val unit = TextView(context)
        val descriptions = View(context)
        chart.setOuterDescriptionX(time)
        chart.setOuterDescriptionY(value)
        chart.setOuterDescriptionU(unit)
        chart.setOuterDescriptionView(descriptions)
        assertEquals(View.INVISIBLE, descriptions.visibility)

        // the reading 13 steps back (i = 13: 8.0 mmol/L), touched a little after it
        val second = now - now % 300 - 13 * 300
        // The reading 13 steps back has value 5 + 13 mod 5 = 8.0. Touching 60 s after it puts the
        // tap nearer to it than to either neighbour, which are 300 s away. Only the x pixel is
        // used.
        val x = chart.getPixelForValues(XAxisUtils.secondToX(second + 60), 0f, YAxis.AxisDependency.RIGHT).x
        val down = SystemClock.uptimeMillis()
        // A down and an up 50 ms later, at the same point, make a tap.
        chart.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 200f, 0))
        chart.onTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, 200f, 0))

        assertEquals(View.VISIBLE, descriptions.visibility)
        // The readout shows the reading's own time in HH:mm, not the time that was tapped.
        assertEquals(SimpleDateFormat("HH:mm").format(Date(second * 1000)), time.text.toString())
        assertEquals("8.0", value.text.toString())
        assertEquals("mmol/L", unit.text.toString())
        // Clearing the highlight hides the description view again.
        chart.removeHighLine()
        assertEquals(View.INVISIBLE, descriptions.visibility)
    }
}
