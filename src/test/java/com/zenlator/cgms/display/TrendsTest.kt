/*
 * Checks the trends page and the report flow using readings written straight to ObjectBox.
 * sixDaysOfReadings fills the six days before today with a repeating pattern and opens the trends
 * tab. The statistics test reads the page's texts and the AGP chart's mean data set. The report
 * test follows the action bar icon through a dialog to PdfActivity and its share intent. The empty
 * test expects the empty state and no activity started.
 */
package com.zenlator.cgms.display

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.TextView
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.MainActivity
import com.zenlator.cgms.activity.PdfActivity
import com.zenlator.cgms.fragment.TrendsFragmentV2
import com.zenlator.cgms.util.TimeUtils
import com.zenlator.cgms.widget.chart.MyChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import kotlin.math.ln
import kotlin.math.pow

// Jobs 21 and 22: the trends of the last week and the AGP report
class TrendsTest : DisplayTest() {

    private fun okInDialog() {
        // The dialog may appear only after other work on the looper has run, so the wait comes
        // before the click.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_ok).performClick()
    }

    /**
     * The pattern by index modulo 10: index 0 gives 3.0, indices 1 and 2 give 12.0, and the rest
     * give 7.0.
     */
    private fun value(i: Int) = when (i % 10) { 0 -> 3f; 1, 2 -> 12f; else -> 7f }

    /** Six days before today, a reading every 5 minutes: of each 10, one 3.0, two 12.0, seven 7.0 mmol/L. */
    private fun sixDaysOfReadings(): MainActivity {
        logIn()
        val today = TimeUtils.zeroOfDay(System.currentTimeMillis() / 1000) * 1000
        // 6 × 288 = 1728 readings, with 288 five-minute slots a day, each reading one minute into
        // its slot and all before today's midnight.
        store(7, (0 until 6 * 288).map { today - 6 * 24 * 60 * MINUTE + it * 5 * MINUTE + MINUTE }) {
            value(it)
        }
        return openMain(R.id.navigation_trends)
    }

    @Test
    fun theWeeksStatisticsAreComputedFromTheStoredReadings() {
        val main = sixDaysOfReadings()
        val trends = main.page<TrendsFragmentV2>().requireView()
        fun text(id: Int) = trends.findViewById<TextView>(id).text.toString()

        // by hand: 10 % below 3.9, 70 % in range, 20 % above 10; mean 0.1*3 + 0.2*12 + 0.7*7 = 7.6;
        // HbA1c (7.6 + 2.59) / 1.59 = 6.4; LBGI 0.1 * 10 f(54 mg/dL)^2, f = 1.509 ((ln 54)^1.084 - 5.381)
        assertTrue(text(R.id.text2_2).endsWith(" 10.0%"))
        // Since 1728 is not a multiple of 10, the shares are only near tenths: 173 readings of
        // 3.0, 346 of 12.0 and 1209 of 7.0. That gives 10.01 %, 20.02 % and 69.97 %, and a mean of
        // 13134/1728 = 7.60, all of which round to the expected texts.
        assertTrue(text(R.id.txt_normal_tir).endsWith(" 70.0%"))
        assertTrue(text(R.id.text1_1).endsWith(" 20.0%"))
        assertEquals("7.6", text(R.id.tv_glucose_average))
        assertEquals("6.4", text(R.id.trend_hemoglobin))
        // Computed from the formula rather than written as a number; the page must show it to one
        // decimal.
        val lbgi = 0.1 * 10 * (1.509 * (ln(54.0).pow(1.084) - 5.381)).pow(2)
        assertEquals(View.VISIBLE, trends.findViewById<View>(R.id.iv_trend_3).visibility)
        assertEquals(String.format("%.1f", lbgi), text(R.id.txt_trend_3))
        assertEquals(View.GONE, trends.findViewById<View>(R.id.txt_empty_pies).visibility)
        // the AGP mean curve: the mean of each 5-minute slot over the six days
        val agp = trends.findViewById<MyChart>(R.id.chart)
        // The fifth data set of the AGP line data holds the mean curve, and its entries are
        // indexed by slot.
        val mean = agp.data.lineData.dataSets[4]
        for (slot in listOf(0, 1, 100, 287)) {
            // Because 288 leaves 8 modulo 10, a slot's value changes from day to day. Slot 0, for
            // example, takes indices 0, 288, 576, 864, 1152 and 1440, with remainders 0, 8, 6, 4,
            // 2 and 0, values 3, 7, 7, 7, 12 and 3, and a mean of 6.5.
            assertEquals((0 until 6).map { value(it * 288 + slot) }.average().toFloat(), mean.getEntryForIndex(slot).y, 0.001f)
        }
        screenshot(main, "trends")
        // Scrolls the chart into view so the second screenshot shows it.
        agp.requestRectangleOnScreen(Rect(0, 0, agp.width, agp.height), true)
        screenshot(main, "trends-agp")
    }

    @Test
    fun theReportIsMadeByTheServerDownloadedShownAndShared() {
        val main = sixDaysOfReadings()
        main.page<TrendsFragmentV2>().requireView().findViewById<ActionBarWidget>(R.id.action_bar).rightIcon.performClick()
        okInDialog()
        // The report comes from the server, so the test waits up to 40 for an activity start.
        waitFor(40) { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(PdfActivity::class.java.name, nextStarted()!!.component!!.className)
        val report = File(Environment.getExternalStorageDirectory(), "评估报告.pdf")
        // The file's first five bytes must be the PDF header.
        assertTrue(report.readBytes().copyOf(5).contentEquals("%PDF-".toByteArray()))

        val pdf = launch<PdfActivity>()
        pdf.findViewById<ActionBarWidget>(R.id.action_bar).rightIcon.performClick()
        // The share starts a chooser; the intent that actually sends the file sits inside its
        // EXTRA_INTENT.
        val shared = nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = shared.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The file goes out as a content URI from the app's FileProvider, named after the report
        // file.
        assertEquals("com.zenlator.cgms.FileProvider", uri.authority)
        assertEquals(report.name, uri.lastPathSegment)
        assertEquals("application/pdf", shared.type)
    }

    @Test
    fun aWeekWithoutReadingsShowsTheEmptyStateAndNoReport() {
        logIn()
        val main = openMain(R.id.navigation_trends)
        val trends = main.page<TrendsFragmentV2>().requireView()
        assertEquals(View.VISIBLE, trends.findViewById<View>(R.id.txt_empty_pies).visibility)
        // With no readings, the average reads "--".
        assertEquals("--", trends.findViewById<TextView>(R.id.tv_glucose_average).text.toString())

        trends.findViewById<ActionBarWidget>(R.id.action_bar).rightIcon.performClick()
        okInDialog()
        // Without readings, the flow stops at a dialog and starts no activity.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(null, nextStarted())
    }
}
