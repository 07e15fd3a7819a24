/*
 * Shows a glucose trends screen for the signed-in user or for a shared user, covering a seven-day
 * window that ends at the coming midnight. onCreateView inflates the layout into root, wires the
 * list, the expand toggle and a shared-user title observer, and draws an empty pie chart. Each
 * onResume recomputes the date bounds and calls update. update queries ObjectBox for history
 * events of type 7 or 8 in that window, bins them into one 288-slot row per day, and passes the
 * grid to runCgat. updatePieChart and updateLineChart style the two charts and load the values
 * they are given, and every chart and list method reads views through root, so none may run before
 * onCreateView.
 */
package com.zenlator.cgms.fragment

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.R
import com.zenlator.cgms.adapter.recyclerview.CgatAdapter
import com.zenlator.cgms.entity.CgatEntity
import com.zenlator.cgms.entity.ShareUserEntity
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity_
import com.zenlator.cgms.manager.LanguageUnitManager
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.manager.UnitManager
import com.zenlator.cgms.manager.UserManager
import com.zenlator.cgms.util.AnimUtils
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.util.toGlucoseValue
import com.zenlator.cgms.widget.chart.MyChart

import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date

import kotlin.math.ceil

/**
 * Fragment for the trends page; root must be set in onCreateView before onResume calls update,
 * because update writes into views found through root.
 */
class TrendsFragment : Fragment() {

    /**
     * Inflated layout; every findViewById in this class goes through it rather than through view.
     */
    private lateinit var root: View
    /**
     * Exclusive end of the window: midnight at the start of tomorrow, set on each onResume.
     */
    private lateinit var dateToday: Date
    /**
     * Start of the window, exactly seven 24-hour spans before dateToday; it is assigned only in
     * onResume.
     */
    private lateinit var dateLastWeek: Date
    /**
     * Fourteen 24-hour spans before dateToday, recomputed with the other bounds on each onResume.
     */
    private var dateLast14days: Date? = null
    /**
     * Thirty 24-hour spans before dateToday, recomputed with the other bounds on each onResume.
     */
    private var dateLastMonth: Date? = null
    /**
     * Backing list handed to CgatAdapter when the RecyclerView is built.
     */
    private var dataList = ArrayList<CgatEntity>()
    private lateinit var adapter: CgatAdapter
    /**
     * Returns true once onResume has run at least once, since dateLastWeek is assigned nowhere
     * else.
     */
    fun isDateInit(): Boolean{
        return this::dateLastWeek.isInitialized
    }
    /**
     * Fixed right-axis bounds for the line chart, one pair for each glucose unit.
     */
    companion object {
        const val GLUCOSE_MIN_MG_PER_DL = 0f
        const val GLUCOSE_MIN_MMOL_PER_L = 0f
        const val GLUCOSE_MAX_MG_PER_DL = 600f
        const val GLUCOSE_MAX_MMOL_PER_L = 25f
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        root = inflater.inflate(R.layout.fragment_trends, container, false)
        initRecyclerView()
        root.findViewById<TextView>(R.id.tv_unit).text = UnitManager.glucoseUnit.text

        // Selects btn_0 as the default choice each time the view is created.
        root.findViewById<RadioGroup>(R.id.rg_switch).check(R.id.btn_0)
        root.findViewById<LinearLayout>(R.id.rl_date_space).setOnClickListener {
            // get radio group item
            root.findViewById<RadioGroup>(R.id.rg_switch).checkedRadioButtonId
        }
        // The view's isSelected flag holds the expanded state: showStatus receives the state
        // before the flip, and the label then names the next action.
        root.findViewById<TextView>(R.id.tv_more).setOnClickListener{
            AnimUtils.showStatus(root.findViewById<LinearLayout>(R.id.ll_more_info), it.isSelected)
            if(it.isSelected) {
                root.findViewById<TextView>(R.id.tv_more).text = resources.getString(R.string.expand)
                it.isSelected = false
            } else {
                root.findViewById<TextView>(R.id.tv_more).text = resources.getString(R.string.Collapse)
                it.isSelected = true
            }

        }
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed. The title uses
        // the trends title on home; otherwise the alias, then a non-blank email, then the phone
        // number.
        LiveEventBus.get("share", ShareUserEntity::class.java).observe(viewLifecycleOwner, Observer {
            if(it.home) {
                view!!.findViewById<ActionBarWidget>(R.id.action_bar).title.text =
                    resources.getString(R.string.title_trends)
            } else {
                view!!.findViewById<ActionBarWidget>(R.id.action_bar).title.text =
                    if (it.userAlias.isNullOrEmpty()) {
                        if (it.user?.emailAddress.isNullOrBlank()) {
                            it.user?.phoneNumber
                        } else {
                            it.user?.emailAddress
                        }
                    } else {
                        it.userAlias
                    }
            }
        })
        // All-zero counts apply the pie styling and return before any data is set, so the chart
        // starts empty.
        updatePieChart(0f, 0f, 0f)
        return root
    }
    /**
     * Rounds the current time up to the next midnight. For example, Tuesday 15:20 becomes
     * Wednesday 00:00, and dateLastWeek becomes the previous Wednesday 00:00, so seven whole days
     * including today are loaded.
     */
    override fun onResume() {
        super.onResume()
        // Fixes the activity orientation while this page is in front.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        val calendarToday = Calendar.getInstance()
        calendarToday.add(Calendar.DATE, 1)
        calendarToday[Calendar.HOUR_OF_DAY] = 0
        calendarToday[Calendar.MINUTE] = 0
        calendarToday[Calendar.SECOND] = 0
        calendarToday[Calendar.MILLISECOND] = 0
        val mTimestampToday = calendarToday.timeInMillis
        dateToday = Date(mTimestampToday)
        dateLastWeek = Date(mTimestampToday - 86400L * 1000L * 7L)
        dateLast14days = Date(mTimestampToday - 2 * 86400L * 1000L * 7L)
        dateLastMonth = Date(mTimestampToday - 30 * 86400L * 1000L)
        update(dateLastWeek, dateToday)
    }

    /**
     * Nested scrolling is off so the list scrolls with its parent; the adapter is created once
     * around dataList.
     */
    private fun initRecyclerView(){
        adapter = CgatAdapter(dataList)
        val layoutManager = LinearLayoutManager(activity)
        root.findViewById<RecyclerView>(R.id.recycleview).layoutManager = layoutManager
        root.findViewById<RecyclerView>(R.id.recycleview).isNestedScrollingEnabled =false
        root.findViewById<RecyclerView>(R.id.recycleview).setHasFixedSize(true)
        root.findViewById<RecyclerView>(R.id.recycleview).isFocusable = false
        root.findViewById<RecyclerView>(R.id.recycleview).adapter = adapter
    }
    /**
     * Loads the half-open window [startDate, endDate) into the grid. endDate is an exclusive
     * midnight, so the end label shows the day before it, which is the last day included.
     */
    private fun update(startDate: Date, endDate: Date) {

        val dateFormat = LanguageUnitManager.languageUnitByIndex(CgmsApplication.instance).historyDateFormat
        context?.let { LanguageUnitManager.languageUnitByIndex(it).historyDateFormat }
        root.findViewById<TextView>(R.id.time_begin).text = dateFormat.format(startDate)
        val calendarToday = Calendar.getInstance()
        calendarToday.time = endDate
        calendarToday.add(Calendar.DATE, -1)
        root.findViewById<TextView>(R.id.time_end).text = dateFormat.format(calendarToday.time)
        LogUtils.debug("startDate :" + startDate.toString() + " , endDate" + endDate.toString())
        val begin = startDate.time
        var end = endDate.time
        // Whole seconds divided by 86400 and rounded up, so 604800 s gives 7 rows and a partial
        // final day still gets a row.
        val days =
            ceil(((endDate.time - startDate.time) / 1000).toDouble() / 86400).toInt()
        val objectBox = CgmsApplication.boxStore.boxFor(CgmHistoryEntity::class.java)
        // Matches event types 7 and 8 within deviceTime begin..end, newest first.
        var requestBuilder = objectBox.query()
            .equal(
                CgmHistoryEntity_.eventType,
                7
            )
            .or()
            .equal(
                CgmHistoryEntity_.eventType,
                8
            )
            .between(CgmHistoryEntity_.deviceTime, begin, end)
            .orderDesc(CgmHistoryEntity_.deviceTime)
        // The signed-in user's own records have no authorizationId; a shared user's records carry
        // that share's id.
        if (UserManager.shareUserEntity == null) {
            requestBuilder = requestBuilder.isNull(CgmHistoryEntity_.authorizationId)
        } else {
            requestBuilder = requestBuilder.equal(
                CgmHistoryEntity_.authorizationId, UserManager.shareUserEntity!!.id
            )
        }
        val cgmHistoryEntities = requestBuilder.build().find()
        // one row per day, one slot per 5 minutes
        val glucoseArray = Array(days) { DoubleArray(288) }

        // Because the query is newest-first, a later loop pass in the same 5-minute slot
        // overwrites with an older reading, so the earliest reading in each slot is kept.
        for (event in cgmHistoryEntities) {
            // Milliseconds since begin divided by 86,400,000. Example: 2 days 3h10m in is
            // 184,200,000 ms, giving day 2.
            val dayIndex = ((event.deviceTime.time - begin) / (24 * 60 * 60 * 1000)).toInt()
            // Whole 5-minute steps since begin, minus 288 per full day. In the example,
            // 184,200,000 / 300,000 is 614, and 614 − 576 gives slot 38, which is 03:10.
            val timeIndex = (((event.deviceTime.time - begin) / (5 * 60 * 1000)).toInt() - dayIndex * 288)
            // eventData must be non-null here, or the !! throws.
            glucoseArray[dayIndex][timeIndex] = event.eventData!!.toDouble()
        }
        runCgat(glucoseArray)

    }
    /**
     * Returns the array unchanged if no more than a (1 − valid) share of it is NaN, otherwise
     * null. Example: 288 slots with valid 0.7 give a limit of 86.4, so 86 NaNs pass and 87 fail.
     */
    private fun getValidArray(array: DoubleArray, valid: Float): DoubleArray? {
        var nanCount = 0
        for (value in array) {
            if (value.isNaN()) {
                nanCount++
            }
        }
        return if (nanCount > array.size * (1 - valid)) {
            null
        } else array
    }
    /**
     * Receives the grid built by update, where row i is day i counted from startDate and column j
     * is the 5-minute slot j.
     */
    private fun runCgat(glucoseArray: Array<DoubleArray>) {
    }

    /**
     * Styling is reapplied on every call. The color order green, yellow and red matches the entry
     * order normal, high and low.
     */
    private fun updatePieChart(countNormal: Float, countHigh: Float, countLow: Float) {
        val colors: List<Int> = listOf(
            resources.getColor(R.color.green),
            resources.getColor(R.color.yellow),
            resources.getColor(R.color.red),
        )
        // disable touch gestures
        root.findViewById<PieChart>(R.id.pie_chart).setTouchEnabled(false)

        // hide description
        root.findViewById<PieChart>(R.id.pie_chart).getDescription().setEnabled(false)

        // hide Legend
        root.findViewById<PieChart>(R.id.pie_chart).getLegend().setEnabled(false)

        // use hole
        root.findViewById<PieChart>(R.id.pie_chart).setDrawHoleEnabled(true)
        root.findViewById<PieChart>(R.id.pie_chart).setHoleColor(Color.TRANSPARENT)
        root.findViewById<PieChart>(R.id.pie_chart).setDrawCenterText(false)
        root.findViewById<PieChart>(R.id.pie_chart).setDrawEntryLabels(true)
        // set hole and transparent circle radius

        root.findViewById<PieChart>(R.id.pie_chart).setHoleRadius(0f)
        root.findViewById<PieChart>(R.id.pie_chart).setTransparentCircleRadius(0f)

        // With no data at all, the chart keeps its styling and receives no entries.
        if (countNormal == 0f && countHigh == 0f && countLow == 0f) {
            return
        }
        // Labels only slices above 10, formatted like 62.5 → "62.5%", so the inputs are read as
        // percentages; smaller slices stay unlabeled.
        val entries = listOf(
            PieEntry(countNormal, if (countNormal > 10) DecimalFormat("0.0").format(countNormal.toDouble()) + "%" else ""),
            PieEntry(countHigh, if (countHigh > 10) DecimalFormat("0.0").format(countHigh.toDouble()) + "%" else ""),
            PieEntry(countLow, if (countLow > 10) DecimalFormat("0.0").format(countLow.toDouble()) + "%" else ""),
        )
        val dataSet = PieDataSet(entries, "")
        dataSet.setSelectionShift(5f)
        dataSet.setColors(colors)
        dataSet.setDrawValues(true)
        dataSet.valueFormatter = PercentFormatter()
        // instantiate pieChartData object
        val pieData = PieData(dataSet)
        // Turns off value text for the whole PieData, so only the entry labels from above are
        // drawn.
        pieData.setDrawValues(false)

        root.findViewById<PieChart>(R.id.pie_chart).setData(pieData)
        root.findViewById<PieChart>(R.id.pie_chart).invalidate()

    }

    /**
     * Plots up to three 288-slot arrays over a 0–24 hour x-axis, with x = (i + 0.5) / 12 placing
     * each point mid-slot. For example, slot 0 maps to 0.042 h and slot 287 to 23.958 h.
     */
    private fun updateLineChart(dailyMean: DoubleArray?, dailyPrctile75: DoubleArray?, dailyPrctile25: DoubleArray?) {
        root.findViewById<MyChart>(R.id.chart).getDescription().setEnabled(false)
        root.findViewById<MyChart>(R.id.chart).getLegend().setEnabled(false)
        // disable touch gestures
        root.findViewById<MyChart>(R.id.chart).setTouchEnabled(false)
        root.findViewById<MyChart>(R.id.chart).setBackgroundColor(Color.TRANSPARENT)
        root.findViewById<MyChart>(R.id.chart).setDrawGridBackground(true)
        root.findViewById<MyChart>(R.id.chart).setGridBackgroundColor(0x40989898)
        // A shaded band runs from the hypo to the hyper threshold of the default transmitter
        // model. If any link in that chain is null, it falls back to 4 and 11.1, each passed
        // through toGlucoseValue.
        root.findViewById<MyChart>(R.id.chart).setGridBackgroundStart(toGlucoseValue(
            (TransmitterManager.instance().defaultModel?.entity?.hypoThreshold?:4f)))
        root.findViewById<MyChart>(R.id.chart).setGridBackgroundEnd(toGlucoseValue(
            (TransmitterManager.instance().defaultModel?.entity?.hyperThreshold?:11.1f)))
        val xAxis = root.findViewById<MyChart>(R.id.chart).getXAxis()
        xAxis.setDrawAxisLine(false)
        xAxis.setDrawGridLines(false)
        xAxis.setDrawLabels(true)

        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setAxisMinimum(0f)
        xAxis.setAxisMaximum(24f)
        xAxis.textSize = 12f
        xAxis.textColor = Color.WHITE
        xAxis.valueFormatter =
            object : ValueFormatter() {
                // Truncates the hour, so 9.0 becomes "09:00" and 13.7 becomes "13:00".
                override fun getFormattedValue(time: Float): String { // hour of day to "HH:00"
                    var i = time.toInt()
                    return (if (i < 10) "0" else "") + i + ":00"
                }
            }

        val rightAxis = root.findViewById<MyChart>(R.id.chart).getAxisRight()
        rightAxis.setDrawAxisLine(false)
        rightAxis.setDrawGridLines(true)
        rightAxis.setDrawLabels(true)
        rightAxis.gridColor = Color.DKGRAY
        rightAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        // Both units are covered, so the right axis always gets fixed bounds.
        when (UnitManager.glucoseUnit) {
            UnitManager.GlucoseUnit.MMOL_PER_L -> {
                rightAxis.axisMinimum =
                    GLUCOSE_MIN_MMOL_PER_L
                rightAxis.axisMaximum =
                    GLUCOSE_MAX_MMOL_PER_L
            }
            UnitManager.GlucoseUnit.MG_PER_DL -> {
                rightAxis.axisMinimum =
                    GLUCOSE_MIN_MG_PER_DL
                rightAxis.axisMaximum =
                    GLUCOSE_MAX_MG_PER_DL
            }
        }
        // Forcing exactly 5 labels gives 0, 6.25, 12.5, 18.75 and 25 in mmol/L, or 0, 150, 300,
        // 450 and 600 in mg/dL.
        rightAxis.setLabelCount(5, true)
        rightAxis.textSize = 12f
        rightAxis.textColor = Color.WHITE



        val axisLeft = root.findViewById<MyChart>(R.id.chart).getAxisLeft()
        // disable left axis (only use RIGHT axis)
        axisLeft.setEnabled(false)

        val lineData = LineData()
        if (dailyMean != null ) {
            val values: ArrayList<Entry> = ArrayList()
            // Skips leading NaNs and stops at the first NaN after data begins, so only the first
            // unbroken run is drawn. For example, with NaNs at 0–11 and 201, slots 12–200 are
            // plotted.
            var exist = false
            for (i in 0..287) {
                if (dailyMean[i].isNaN()) {
                    if (exist) break
                } else {
                    exist = true
                    values.add(
                        Entry(
                            (i + 0.5f) * (1 / 12f),
                            toGlucoseValue(dailyMean[i].toFloat())
                        )
                    )
                }
            }
            val set1 = LineDataSet(values, "")
            set1.axisDependency = YAxis.AxisDependency.RIGHT
            set1.setDrawCircles(false)
            set1.setColor(resources.getColor(R.color.white))
            set1.lineWidth = 3f
            lineData.addDataSet(set1)
        }
        // The band needs all three arrays, each read at indexes 0..287. Its percentile lines are
        // transparent with zero width, so only the fill between them shows.
        if (dailyMean != null && dailyPrctile75 != null && dailyPrctile25 != null) {
            val values2: ArrayList<Entry> = ArrayList()
            for (i in 0..287) {
                values2.add(
                    Entry(
                        (i + 0.5f) * (1 / 12f),
                        toGlucoseValue(dailyPrctile75[i].toFloat())
                    )
                )
            }
            val set2 = LineDataSet(values2, "")
            set2.axisDependency = YAxis.AxisDependency.RIGHT
            set2.setDrawCircles(false)
            set2.setColor(resources.getColor(R.color.transparent))
            set2.lineWidth = 0f
            val values3: ArrayList<Entry> = ArrayList()
            for (i in 0..287) {
                values3.add(
                    Entry(
                        (i + 0.5f) * (1 / 12f),
                        toGlucoseValue(dailyPrctile25[i].toFloat())
                    )
                )
            }
            val set3 = LineDataSet(values3, "")
            set3.axisDependency = YAxis.AxisDependency.RIGHT
            set3.setDrawCircles(false)
            set3.setColor(resources.getColor(R.color.transparent))
            set3.lineWidth = 0f

            set2.setDrawFilled(true)
            set2.setFillColor(resources.getColor(R.color.white))
            set2.fillAlpha = 85
            // fill the band between the 75th and 25th percentile lines
            set2.setFillFormatter(object : IFillFormatter {
                override fun getFillLine(dataSet: ILineDataSet?, dataProvider: LineDataProvider?): ILineDataSet {
                    return set3
                }

                override fun getFillLinePosition(dataSet: ILineDataSet?, dataProvider: LineDataProvider?): Float {
                    return 0f
                }
            })

            // set2 and set3 are added after the mean line, so the band's data sets follow the mean
            // in lineData.
            lineData.addDataSet(set2)
            lineData.addDataSet(set3)

        }
        // MyChart receives CombinedData that holds only the line data.
        val data = CombinedData()
        data.setData(lineData)
        root.findViewById<MyChart>(R.id.chart).setData(data)
        root.findViewById<MyChart>(R.id.chart).invalidate()
    }



}
