/*
 * Shows glucose statistics for a chosen date range: time in range, mean glucose, an HbA1c figure,
 * an LBGI band, a daily-profile line chart and a range pie chart. onResume computes the preset
 * range boundaries and calls update, which loads stored readings from ObjectBox and places them
 * into a per-day, per-five-minute grid. runCgat passes that grid to CGA and writes the results
 * into the views and both charts. The range can change later through the calendar dialog, which
 * calls update again. A healthData observer builds a report request from the user's profile and
 * the current range fields startDate and endDate, which update sets.
 */
package com.zenlator.cgms.fragment

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.DashPathEffect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.cgat.CGA
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.R
import com.zenlator.cgms.adapter.recyclerview.CgatAdapter
import com.zenlator.cgms.dialog.CalendarDialog
import com.zenlator.cgms.dialog.MessageDialog
import com.zenlator.cgms.entity.CgatEntity
import com.zenlator.cgms.entity.ShareUserEntity
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity_
import com.zenlator.cgms.fragment.base.BaseFragment
import com.zenlator.cgms.manager.LanguageUnitManager
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.manager.UnitManager
import com.zenlator.cgms.manager.UserManager
import com.zenlator.cgms.util.ThemeUtils
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.util.dateAndYMD
import com.zenlator.cgms.util.To1Num
import com.zenlator.cgms.util.toGlucoseString
import com.zenlator.cgms.util.toGlucoseStringWithUnit
import com.zenlator.cgms.util.toGlucoseValue
import com.zenlator.cgms.viewmodel.SettingsViewModel
import kotlinx.android.synthetic.main.fragment_trends_v2.view.*
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import kotlin.math.roundToInt

/**
 * Fragment that observes SettingsViewModel and handles taps on the info titles through onClick.
 * Every view access goes through root, so root must be inflated before update or runCgat runs.
 */
class TrendsFragmentV2 : BaseFragment<SettingsViewModel>(), View.OnClickListener {

    /**
     * Built in initRecyclerView from dataList. Nothing in this class adds items to dataList
     * afterwards.
     */
    private lateinit var adapter: CgatAdapter
    private var dataList = ArrayList<CgatEntity>()
    private lateinit var root: View
    /**
     * The four range boundaries are set together in onResume. All are midnight-aligned and
     * measured back from the start of tomorrow, so dateToday works as an exclusive end.
     */
    private lateinit var dateLastMonth : Date
    private lateinit var dateLast14days : Date
    internal lateinit var dateLastWeek : Date
    private lateinit var dateToday : Date

    /**
     * Last range passed to update. endDate holds the inclusive last day, one day before the
     * exclusive end used in the query. Both stay null until update first runs, and the healthData
     * observer reads them.
     */
    var startDate : Date? = null
    var endDate : Date? = null

    /**
     * Callers can check this before using dateLastWeek, since reading a lateinit field before
     * onResume sets it throws.
     */
    fun isDateInit() = ::dateLastWeek.isInitialized
    /**
     * Preset choices 1, 2 and 3 map to the 7-, 14- and 30-day ranges ending at dateToday, and any
     * other value does nothing. The second callback passes a custom start and end straight to
     * update, so those dates must already be in update's form: an exclusive end at a day boundary.
     */
    fun openCal() {
        CalendarDialog.show(activity as AppCompatActivity,{
            when(it) {
                1 -> {
                    update(dateLastWeek, dateToday)
                }
                2 -> {
                    update(dateLast14days, dateToday)
                }
                3 -> {
                    update(dateLastMonth, dateToday)
                }
            }
        }, { startDate, endDate ->
            update(startDate,endDate)
        })
    }
    /**
     * Count taken from CGA's periodNUM in runCgat. Most results are shown only when it reaches one
     * day's worth of slots.
     */
    var mNumGlucose = 0
    /**
     * Integer arithmetic gives 12 readings an hour times 24 hours, which is 288 five-minute slots
     * per day. This is the width of each row in the glucose grid and the number of points the line
     * chart loops over.
     */
    val ONE_DAY_NUM_GLUCOSE = 60/5 * 24

    /**
     * Inflates the layout and wires listeners and observers once per view. The data itself is left
     * to onResume, so the first pie call below only draws an empty chart.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        root = inflater.inflate(R.layout.fragment_trends_v2, container, false)

        initRecyclerView()

        root.tv_unit.setText(UnitManager.getGlucoseUnit().text)

        root.txt_title_tir.setOnClickListener(this)
        root.txt_title_agp.setOnClickListener(this)
        root.txt_title_LBGI.setOnClickListener(this)
        root.tv_average.setOnClickListener(this)
        root.tv_average.setOnClickListener(this)
        root.txt_title_glucose.setOnClickListener(this)
        // The date bar opens the preset/custom range picker rather than going through onClick.
        root.rl_date_space.setOnClickListener{openCal()}
        root.action_bar.rightIcon.setOnClickListener(RightIconClickListener(this))
        // Each healthData emission builds a request map from the current user, the default
        // transmitter's serial and the range last set by update. If update has not run yet, start
        // and end are null, and String.format writes them as the text "null".
        vm.healthData.observe(viewLifecycleOwner, Observer {
            val sb = StringBuffer()
            val userId = UserManager.instance().userID ?: ""
            val phone = UserManager.instance().phone
            val deviceSN = TransmitterManager.instance().getDefaultModel()?.entity?.deviceSn ?: ""
            var gender  = ""
            var birthday  = ""
            val start = startDate?.dateAndYMD()
            val end = endDate?.dateAndYMD()
            // Only the first record is used. Surname and given name are joined with no separator,
            // and blank parts are skipped. When there are no records, gender, birthday and the
            // name stay empty.
            if(it != null && it.records != null && it.records.size != 0){
                if(it.records[0].surname != null && it.records[0].surname?.isBlank() == false){
                    sb.append(it.records[0].surname)
                }
                if(it.records[0].givenName != null && it.records[0].givenName?.isBlank() == false){
                    sb.append(it.records[0].givenName)
                }
                gender = it.records[0].genderStr.toString()
                birthday = it.records[0].birthDate.toString()
            }
            // Formats the report URL with user id, birthday, name, device serial, range start and
            // end, gender and phone as query values, in the order of the placeholders.
            val url = String.format("https://agpweb.example/aidex?id=%s&birthday=%s&name=%s&device=%s&start=%s&end=%s&gender=%s&phone=%s", userId,birthday,sb.toString(),deviceSN,start,end,gender,phone)
            val map = mutableMapOf<String, String>()
            map["url"] = url
            map["userId"] = userId
            LogUtils.data("result : $map")
            // Sends the map on. The response comes back through the assessReport LiveData, which
            // AssessReportObserver handles.
            vm.assessReport(map)
        })
        vm.assessReport.observe(viewLifecycleOwner,AssessReportObserver(this))
        LiveEventBus.get("padDownload", Boolean::class.java).observe(viewLifecycleOwner,PadDownloadObserver(this))

        // A "home" share event restores the default title. Otherwise the title shows the alias, or
        // the email (else the phone number) when the alias is null or empty.
        LiveEventBus.get("share", ShareUserEntity::class.java).observe(viewLifecycleOwner, Observer {
            if (it.home){
                requireView().findViewById<ActionBarWidget>(R.id.action_bar).title
                    .text = resources.getString(R.string.title_trends)
            }else {
                requireView().findViewById<ActionBarWidget>(R.id.action_bar).title
                    .text = if (it.userAlias.isNullOrEmpty()) it.user?.emailAddress?.ifBlank { null } ?: it.user?.phoneNumber else it.userAlias
            }
        })
        // Zero percentages with size 0 make updatePieChart show the empty-state text until real
        // data arrives.
        updatePieChart(0f, 0f, 0f, 0)

        return root
    }

    override fun onResume() {
        super.onResume()
        // Orientation is locked each time the fragment resumes.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR

        // Hidden while UserManager holds a share user entity, and shown otherwise. This check runs
        // on each resume.
        root?.findViewById<ActionBarWidget>(R.id.action_bar)?.rightIcon?.visibility = if (UserManager.getShareUserEntity() != null) View.GONE else View.VISIBLE

        // Builds the start of tomorrow as an exclusive end. Example: if it is now the 10th at
        // 15:00, today becomes the 11th at 00:00, and the week range starts on the 4th at 00:00.
        // That range covers the 4th through the 10th.
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, 1)  //把今天的日期加一天
        calendar[Calendar.HOUR_OF_DAY] = 0  //时分秒 归0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        val today = calendar.timeInMillis  // 明天0时0分0秒
        val day_7 = today - 604800000 // 7days (milliseconds)
        val day_14 = today - 1209600000 // 14days (milliseconds)
        val day_30 = today - 2592000000 // 30days (milliseconds)

        dateToday = Date(today)
        dateLastWeek  = Date(day_7)
        dateLast14days  = Date(day_14)
        dateLastMonth = Date(day_30)

        // Every resume resets the view to the last 7 days, even if another range was chosen
        // earlier.
        update(dateLastWeek, dateToday)
    }

    /**
     * Nested scrolling is turned off so the list scrolls with its parent rather than by itself.
     */
    private fun initRecyclerView() {
        adapter = CgatAdapter(dataList)

        val linearLayoutManager = LinearLayoutManager(activity)
        root.recycleview.layoutManager = linearLayoutManager
        root.recycleview.isNestedScrollingEnabled = false
        root.recycleview.setHasFixedSize(true)
        root.recycleview.isFocusable = false
        root.recycleview.adapter = adapter //设置Adapter
    }

    /**
     * Works on a half-open range [startDate, endDate). The end shown to the user and stored in
     * this.endDate is one day earlier. Example: start the 4th 00:00 and end the 11th 00:00 show as
     * the 4th to the 10th.
     */
    private fun update(startDate:Date, endDate:Date) {
        val historyDateFormat = LanguageUnitManager.languageUnitByIndex(CgmsApplication.getInstance()).historyDateFormat
        if (null != context)
            LanguageUnitManager.languageUnitByIndex(context!!).historyDateFormat

        // The date format comes from the application context's language setting. The result of the
        // context-based lookup just above is not kept.
        root.time_begin.text = historyDateFormat.format(startDate)

        val cal = Calendar.getInstance()
        cal.time = endDate
        cal.add(Calendar.DATE, -1) // 明天0时0分0秒,往前推一天则为今天
        root.time_end.text = historyDateFormat.format(cal.time)

        LogUtils.debug("startDate :$startDate , endDate$endDate")

        val startTime = startDate.time
        val endTime = endDate.time
        // These fields feed the report URL in the healthData observer, so they must match what is
        // on screen.
        this.startDate = startDate
        this.endDate = cal.time

        // Number of days is rounded up, so a partial day gets its own row. Example: 7 days exactly
        // gives 604800 s / 86400 = 7, and 2.5 days gives 3.
        val dayCount =  Math.ceil(((endTime - startTime)/1000).toDouble()/(24*60*60)).toInt()

        // Filters on eventType 7 or 8, deviceTime between startTime and endTime, and the current
        // authorization id, sorted newest first.
        val cgmHistoryBox = CgmsApplication.getBoxStore().boxFor(CgmHistoryEntity::class.java)
        val builder = cgmHistoryBox.query()
        builder.equal(CgmHistoryEntity_.eventType, 7).or().equal(CgmHistoryEntity_.eventType, 8).between(CgmHistoryEntity_.deviceTime,startTime, endTime).orderDesc(CgmHistoryEntity_.deviceTime)
        // When a share user is set, that user's id is used so the readings belong to the shared
        // account, not the signed-in one.
        val userId = if(UserManager.getShareUserEntity() == null) UserManager.instance().userID else UserManager.getShareUserEntity()?.id
        builder.equal(CgmHistoryEntity_.authorizationId, userId)
        val list = builder.build().find()

        // Set from the raw query result. updatePieChart later sets the same view again from the
        // computed percentages.
        root.txt_empty_pies.visibility = if(list.size == 0)  View.VISIBLE  else View.GONE

        // Grid of dayCount rows by 288 slots. Slots with no reading keep the array default of 0.0.
        val glucoseArray = Array(dayCount ) { DoubleArray(ONE_DAY_NUM_GLUCOSE) }

        for (item in list) {
            // Maps a reading to its day row and five-minute slot within that day. Example: a
            // reading 1 day 2 h 10 min after start gives 94,200,000 ms. That is day 1, and slot
            // 314 overall, minus 288, is slot 26.
            val deviceTimeLong = item.deviceTime.time - startTime
            val dayIndex = (deviceTimeLong /  (60*60*24*1000)).toInt()
            val timeIndex = (deviceTimeLong /( 60*5*1000)).toInt() - dayIndex * ONE_DAY_NUM_GLUCOSE
            // Readings that fall past the last row are dropped. If several readings land in one
            // slot, the last one in the loop wins, which is the oldest because of the descending
            // order.
            if (dayIndex >= dayCount) {
                continue
            }

            // Values are clamped to 2..25 before storage. For example, 1.4 is stored as 2.0 and 30
            // is stored as 25.0. eventData must not be null, or the !! throws.
            if (item.eventData!! < 2) {
                glucoseArray[dayIndex][timeIndex] =  2.0
            } else if (item.eventData!! > 25) {
                glucoseArray[dayIndex][timeIndex] =  25.0
            } else {
                glucoseArray[dayIndex][timeIndex] =  item.eventData!!.toDouble()
            }

        }

        // An empty query still reaches runCgat with an all-zero grid, so every view is refreshed.
        runCgat(glucoseArray, dayCount)

    }

    /**
     * Gets the daily trend arrays (mean and 10/25/75/90 percentiles) and period figures from CGA,
     * then fills the text views, LBGI band, pie and line chart. Most figures are zeroed or shown
     * as "--" when fewer than 288 readings were counted.
     */
    private fun runCgat(glucoseArray: Array<DoubleArray>, dayCount: Int) {
        val cga = CGA(glucoseArray)

        var cgaDailyTrendMean = cga.getDailyTrendMean()
        // Each trend array is replaced by null when more than a quarter of its points are NaN.
        // updateLineChart then skips the band or line that needs it.
        val dailyMean = getValidArray(cgaDailyTrendMean, 0.75f)
        var cgaDailyPrctileData = cga.getDailyTrendPrctile(25.0)
        val dailyPrctile25 = getValidArray(cgaDailyPrctileData, 0.75f)
        cgaDailyPrctileData = cga.getDailyTrendPrctile(75.0)
        val dailyPrctile75 = getValidArray(cgaDailyPrctileData, 0.75f)
        cgaDailyPrctileData = cga.getDailyTrendPrctile(10.0)
        val dailyPrctile10 = getValidArray(cgaDailyPrctileData, 0.75f)
        cgaDailyPrctileData = cga.getDailyTrendPrctile(90.0)
        val dailyPrctile90 = getValidArray(cgaDailyPrctileData, 0.75f)
        // Count of readings for the whole period, taken from the last periodNUM entry. periodNUM
        // must not be null.
        mNumGlucose = cga.periodNUM!!.last().toInt()


        // The bounds 0, 3.9, 10 and 30 make three bands. Columns 0, 1 and 2 of the last row are
        // below 3.9 (lowPercent), 3.9–10 (inRangePercent) and above 10 (highPercent).
        val cgaPbgThv = doubleArrayOf(0.0, 3.9, 10.0, 30.0)
        val cgaPeriodPt = cga.getPeriodPT(cgaPbgThv)
        var lowPercent = 0.0
        // values stay 0 with less than one day of readings
        if (mNumGlucose >= ONE_DAY_NUM_GLUCOSE) {
            lowPercent = cgaPeriodPt[cgaPeriodPt.size - 1][0]
        }
        var inRangePercent = 0.0
        if (mNumGlucose >= ONE_DAY_NUM_GLUCOSE) {
            inRangePercent = cgaPeriodPt[cgaPeriodPt.size - 1][1]
        }
        var highPercent = 0.0
        if (mNumGlucose >= ONE_DAY_NUM_GLUCOSE) {
            highPercent = cgaPeriodPt[cgaPeriodPt.size - 1][2]
        }
        var meanGlucose = 0.0
        if (mNumGlucose >= ONE_DAY_NUM_GLUCOSE) {
            meanGlucose = cga.periodMBG.last()
        }
        var lbgiDouble = 0.0
        if (mNumGlucose >= ONE_DAY_NUM_GLUCOSE) {
            lbgiDouble = cga.lbgi
        }


        // Coverage is counted readings over the slots the range holds. Example: 1000 readings over
        // 7 days gives 1000 × 100 / 2016 ≈ 49.6, shown as 50%.
        val raw = mNumGlucose.toFloat() * 100 / (ONE_DAY_NUM_GLUCOSE * dayCount)
        root.txt_cgms_mintor.text = String.format(
            getString(R.string.content_mintor_cgms), ((raw.roundToInt()).toString() + "%"), mNumGlucose
        )

        // With fewer than 288 readings, lbgiDouble is still 0.0, so the lowest band is shown.
        viewLBGi(lbgiDouble)

        // HbA1c is not gated by the one-day rule. Only a NaN result shows "--", and the marker
        // icon appears at 7 or above.
        val hbA1c: Double = cga.getHBA1C()
        if (hbA1c.isNaN()) {
            root.trend_hemoglobin.text = "--"
            root.iv_hemoglobin_trends.visibility = View.GONE
        } else {
            root.trend_hemoglobin.text = hbA1c.To1Num()
            if (hbA1c >= 7) {
                root.iv_hemoglobin_trends.visibility = View.VISIBLE
            } else {
                root.iv_hemoglobin_trends.visibility = View.GONE
            }
        }

        // The mean text needs at least 288 readings. The off-range icon for a mean outside 4.3–6.6
        // needs strictly more than 288 readings.
        if (mNumGlucose < ONE_DAY_NUM_GLUCOSE) {
            root.tv_glucose_average.text = "--"
        } else {
            root.tv_glucose_average.text = meanGlucose.toGlucoseString(resources)
        }
        if (meanGlucose > 6.6 || meanGlucose < 4.3) {
            if(mNumGlucose > ONE_DAY_NUM_GLUCOSE )
                root.iv_glucose_trends.visibility = View.VISIBLE
            else
                root.iv_glucose_trends.visibility = View.GONE
        } else {
            root.iv_glucose_trends.visibility = View.GONE
        }

        val glucoseUnit = UnitManager.getGlucoseUnit()
        root.tv_unit.text = glucoseUnit.text


        // A NaN percentage shows "--%" and is then set to 0 so the pie gets numbers. The up-arrow
        // marks above-range at 25% or more and below-range at 4% or more.
        if (highPercent.isNaN()) {
            root.text1_1.text = " > " + 10.0f.toGlucoseStringWithUnit(resources) + " --%"
            highPercent = 0.0
        } else {
            root.text1_1.text = " > " + 10.0f.toGlucoseStringWithUnit(resources) + " " + DecimalFormat("0.0").format(highPercent) + "%"

            if (highPercent >= 25) {
                val drawable = resources.getDrawable(R.drawable.ic_trends_up)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                root.text1_1.compoundDrawablePadding = 2
                root.text1_1.setCompoundDrawables(null, null, drawable, null)
            } else {
                root.text1_1.setCompoundDrawables(null, null, null, null)
            }
        }
        if (lowPercent.isNaN()) {
            root.text2_2.text = " < " + 3.9f.toGlucoseStringWithUnit(resources) + " --%"
            lowPercent = 0.0
        } else {
            root.text2_2.text = " < " + 3.9f.toGlucoseStringWithUnit(resources) + " " + DecimalFormat("0.0").format(lowPercent) + "%"
            if (lowPercent >= 4) {
                val drawable = resources.getDrawable(R.drawable.ic_trends_up)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                root.text2_2.compoundDrawablePadding = 2
                root.text2_2.setCompoundDrawables(null, null, drawable, null)
            } else {
                root.text2_2.setCompoundDrawables(null, null, null, null)
            }
        }
        if (inRangePercent.isNaN()) {
            root.txt_normal_tir.text = "${3.9f.toGlucoseString(resources)}-${10.0f.toGlucoseString(resources)} ${UnitManager.getGlucoseUnit().text} --%"
            inRangePercent = 0.0
        } else {
            root.txt_normal_tir.text = "${3.9f.toGlucoseString(resources)}-${10.0f.toGlucoseString(resources)} ${UnitManager.getGlucoseUnit().text} ${DecimalFormat("0.0").format(inRangePercent)}%"
        }

        root.txt_glucose_about.text = String.format(getString(R.string.trends_content5),4.4.toGlucoseString(resources),6.4.toGlucoseString(resources),UnitManager.getGlucoseUnit().text)
        // glucoseArray.size equals dayCount, which is never 0 for a forward range, so the pie uses
        // the real percentages.
        updatePieChart(inRangePercent.toFloat(), highPercent.toFloat(), lowPercent.toFloat(), glucoseArray.size)

        // Below five days' worth of readings (1440), zero-filled arrays replace the CGA trends.
        // Because these are non-null, every band and the mean line are drawn flat at zero.
        if (mNumGlucose < ONE_DAY_NUM_GLUCOSE * 5) {
            LogUtils.error("小于五天,不更新趋势表")
            updateLineChart(
                DoubleArray(ONE_DAY_NUM_GLUCOSE), DoubleArray(ONE_DAY_NUM_GLUCOSE), DoubleArray(ONE_DAY_NUM_GLUCOSE),
                DoubleArray(ONE_DAY_NUM_GLUCOSE), DoubleArray(ONE_DAY_NUM_GLUCOSE)
            )
        }else {
            updateLineChart(dailyMean, dailyPrctile75, dailyPrctile25, dailyPrctile90, dailyPrctile10)
        }

    }

    /**
     * Returns the array unchanged, or null when too many of its points are NaN. The input must not
     * be null, or the !! throws.
     */
    private fun getValidArray(glucoseArray: DoubleArray?, ratio: Float): DoubleArray? {
        var count = 0
        for (item in glucoseArray!!) {
            if (item.isNaN()) {
                count++
            }
        }
        // With ratio 0.75 and 288 points, the limit is 72 NaNs. Exactly 72 keeps the array, and 73
        // returns null.
        if (count > glucoseArray.size * (1 - ratio)) return null

        return glucoseArray
    }

    /**
     * Pie chart of time in range, above range and below range
     */
    private fun updatePieChart(normal: Float, count_high: Float, count_low: Float, size: Int) {

        // Empty text shows only when all three percentages are zero. Colors go in entry order: in
        // range, above, below.
        root.txt_empty_pies.visibility = if(normal == 0f && count_high == 0f && count_low == 0f)  View.VISIBLE  else View.GONE

        val colors = listOf(
            resources.getColor(R.color.colorTrend_4),
            resources.getColor(R.color.colorTrend_2),
            resources.getColor(R.color.colorTrend_1)
        )
        root.pie_chart.setTouchEnabled(false)
        root.pie_chart.description.isEnabled = false
        root.pie_chart.legend.isEnabled = false
        root.pie_chart.isDrawHoleEnabled = true
        root.pie_chart.setHoleColor(Color.TRANSPARENT)
        root.pie_chart.setDrawCenterText(false)
        root.pie_chart.setDrawEntryLabels(true)
        root.pie_chart.holeRadius = 0f
        root.pie_chart.setTransparentCircleRadius(0f)

         // With size 0, every slice value is forced to 0. Labels appear only for slices above 10%,
         // and smaller slices get an empty label to avoid crowding. Example: 8.5% above range has
         // no label.
         val real  = if (size == 0) 0f else normal
         val datas = if(size == 0) listOf(PieEntry(  0f, if(real > 10) DecimalFormat("0.0").format(real) + "%" else ""),
             PieEntry(  0f, if(count_high > 10) DecimalFormat("0.0").format(count_high) + "%" else ""),
             PieEntry(  0f, if(count_low > 10) DecimalFormat("0.0").format(count_low) + "%" else "")) else
            listOf(PieEntry(  normal, if(real > 10) DecimalFormat("0.0").format(real) + "%" else ""),
                PieEntry(  count_high, if(count_high > 10) DecimalFormat("0.0").format(count_high) + "%" else ""),
                PieEntry(  count_low, if(count_low > 10) DecimalFormat("0.0").format(count_low) + "%" else ""))

        // Values are hidden at the PieData level, so only the entry labels built above are drawn.
        val pieDataSet = PieDataSet(datas, "")

        pieDataSet.colors = colors
        pieDataSet.setDrawValues(true)
        pieDataSet.valueFormatter = PercentFormatter()
        root.pie_chart.setNoDataText("暂无数据")
        val pieData = PieData(pieDataSet)
        pieData.setDrawValues(false)
        root.pie_chart.data = pieData
        root.pie_chart.invalidate()
    }

    /**
     * Each DoubleArray passed in must hold at least 288 values, since every loop reads indexes
     * 0..287. A null array leaves out its band or line. The mean line is drawn last so it sits on
     * top of the bands.
     */
    private fun updateLineChart(
        dailyMean: DoubleArray?,
        dailyPrctile75: DoubleArray?,
        dailyPrctile25: DoubleArray?,
        dailyPrctile90: DoubleArray?,
        dailyPrctile10: DoubleArray?
    ) {

        val axisTextColor = ContextCompat.getColor(context!!, R.color.gray1)

        root.chart.description.isEnabled = false
        root.chart.legend.isEnabled = false
        root.chart.setTouchEnabled(false)
        root.chart.setBackgroundColor(Color.TRANSPARENT)
        root.chart.setDrawGridBackground(true)
        root.chart.setGridBackgroundColor((Color.argb(0x40, 0x98, 0x98, 0x98)))
        // The shaded grid band runs from the default transmitter's low threshold to its high
        // threshold, converted to the display unit. When there is no transmitter or threshold, 4.0
        // and 11.1 are used.
        root.chart.setGridBackgroundStart(TransmitterManager.instance().getDefaultModel()?.entity?.hypoThreshold?.toGlucoseValue() ?: 4.0f.toGlucoseValue())
        root.chart.setGridBackgroundEnd(TransmitterManager.instance().getDefaultModel()?.entity?.hyperThreshold?.toGlucoseValue() ?: 11.1f.toGlucoseValue())

        val xAxis = root.chart.xAxis
        xAxis.setDrawAxisLine(false)
        xAxis.setDrawLabels(true)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.axisMinimum = 0f
        xAxis.axisMaximum = 24f
        xAxis.textSize = 12f
        xAxis.textColor = axisTextColor
        xAxis.setDrawGridLines(true)

        val colorTrendLine = ThemeUtils.getTypeValue(context, R.attr.colorTrendLine)


        xAxis.gridColor = colorTrendLine
        xAxis.valueFormatter = XAxisHourFormatter()


        val rightAxis = root.chart.axisRight
        rightAxis.setDrawAxisLine(false)
        rightAxis.setDrawGridLines(true)
        rightAxis.setDrawLabels(true)
        rightAxis.gridColor = colorTrendLine
        rightAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART


        // Dashed limit lines are drawn at the same two thresholds as the shaded band.
        // removeAllLimitLines runs first so repeated updates do not stack lines.
        var threshold = (TransmitterManager.instance().getDefaultModel()?.entity?.hypoThreshold ?: 4.0f).toGlucoseValue()

        val limitLine = LimitLine(threshold, "")

        rightAxis.removeAllLimitLines()
        limitLine.enableDashedLine(2.0f, 3f, 0f)
        limitLine.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
        limitLine.lineColor = ContextCompat.getColor(context!!, R.color.colorTrend_1)
        limitLine.lineWidth = 1f
        rightAxis.addLimitLine(limitLine)

        threshold = (TransmitterManager.instance().getDefaultModel()?.entity?.hyperThreshold ?: 11.1f).toGlucoseValue()

        val limitLine2 = LimitLine(threshold, "")
        limitLine2.enableDashedLine(2.0f, 3f, 0f)
        limitLine2.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
        limitLine2.lineColor = ContextCompat.getColor(context!!, R.color.colorTrend_2)
        limitLine2.lineWidth = 1f

        rightAxis.addLimitLine(limitLine2)

        // The Y range is fixed per unit: 0–25 for mmol/L and 0–600 for mg/dL. Any other unit
        // leaves the axis to scale itself.
        when (UnitManager.getGlucoseUnit()) {
            UnitManager.GlucoseUnit.MMOL_PER_L -> {
                rightAxis.axisMinimum = 0f
                rightAxis.axisMaximum = 25f
            }
            UnitManager.GlucoseUnit.MG_PER_DL -> {
                rightAxis.axisMinimum = 0f
                rightAxis.axisMaximum = 600f
            }
            else -> {
            }
        }

        xAxis.setGridDashedLine(DashPathEffect(floatArrayOf(20f, 1000f), 0F))
        xAxis.gridLineWidth = 1f
        rightAxis.setLabelCount(5, true)

        rightAxis.textSize = 12f
        rightAxis.textColor = axisTextColor

        root.chart.axisLeft.isEnabled = false

        val chartData = LineData()
        // The outer 10–90 band is drawn only if the mean and both outer percentiles passed
        // getValidArray. The 10th-percentile set is transparent with zero width, and it is used
        // only as the fill boundary for the 90th-percentile set.
        if (dailyMean != null && dailyPrctile90 != null && dailyPrctile10 != null) {
            val numList_90 = mutableListOf<Entry>()
            for (i in 0..287) {
                val entry = dailyPrctile90[i].toFloat().toGlucoseValue()
                // Puts slot i at the middle of its five-minute slot in hours on the 0–24 axis.
                // Example: i = 0 gives about 0.042, and i = 287 gives about 23.96.
                numList_90.add(Entry((i + 0.5f) * 0.083333336f, entry))
            }
            val lineSet_90 = LineDataSet(numList_90, "")
            lineSet_90.axisDependency = YAxis.AxisDependency.RIGHT
            lineSet_90.setDrawCircles(false)
            val colorGrey = ThemeUtils.getTypeValue(context, R.attr.colorTrendChart90)
            lineSet_90.color = colorGrey
            lineSet_90.lineWidth = 0.0f

            val numList_10 = mutableListOf<Entry>()
            for (i in 0..287) {
                val entry = dailyPrctile10[i].toFloat().toGlucoseValue()
                numList_10.add(Entry((i + 0.5f) * 0.083333336f, entry))
            }
            val lineSet_10 = LineDataSet(numList_10, "")
            lineSet_10.axisDependency = YAxis.AxisDependency.RIGHT
            lineSet_10.setDrawCircles(false)
            lineSet_10.color = resources.getColor(R.color.transparent)
            lineSet_10.lineWidth = 0.0f

            lineSet_90.setDrawFilled(true)
            lineSet_90.fillColor = colorGrey
            // The formatter gets the 10th-percentile set, so the grey fill is bounded by that set
            // rather than the axis.
            lineSet_90.fillFormatter = Percentile90FillFormatter(lineSet_10)

            chartData.addDataSet(lineSet_90)
            chartData.addDataSet(lineSet_10)
        }

        // The inner 25–75 band follows the same scheme with a semi-transparent fill (alpha 85). It
        // is added after the outer band so it draws over it.
        if (dailyMean != null && dailyPrctile75 != null && dailyPrctile25 != null) {
            val numList_75 = mutableListOf<Entry>()
            for (i in 0..287) {
                val entry = dailyPrctile75[i].toFloat().toGlucoseValue()
                numList_75.add(Entry((i + 0.5f) * 0.083333336f, entry))
            }
            val lineSet_75 = LineDataSet(numList_75, "")
            lineSet_75.axisDependency = YAxis.AxisDependency.RIGHT
            lineSet_75.setDrawCircles(false)
            lineSet_75.color = ThemeUtils.getTypeValue(context, R.attr.colorTrendChart75)
            lineSet_75.lineWidth = 0.0f

            val numList_25 = mutableListOf<Entry>()
            for (i in 0..287) {
                val entry = dailyPrctile25[i].toFloat().toGlucoseValue()
                numList_25.add(Entry((i + 0.5f) * 0.083333336f, entry))
            }
            val lineSet_25 = LineDataSet(numList_25, "")
            lineSet_25.axisDependency = YAxis.AxisDependency.RIGHT
            lineSet_25.setDrawCircles(false)
            lineSet_25.color = resources.getColor(R.color.transparent)
            lineSet_25.lineWidth = 0.0f


            lineSet_75.setDrawFilled(true)
            lineSet_75.fillColor = ThemeUtils.getTypeValue(context, R.attr.colorTrendChart75)
            lineSet_75.fillAlpha = 85
            lineSet_75.fillFormatter = Percentile75FillFormatter(lineSet_25)

            chartData.addDataSet(lineSet_75)
            chartData.addDataSet(lineSet_25)
        }

        // Only the first unbroken run of mean values is plotted. Leading NaNs are skipped, and the
        // loop stops at the first NaN after a value. Example: NaN at 0–5 and 100 means points 6–99
        // are drawn.
        if (dailyMean != null) {
            val numList = mutableListOf<Entry>()
            var started = false
            for (i in 0..287) {
                if (dailyMean[i].isNaN()) {
                    if (started) {
                        break
                    } else {
                        continue
                    }
                }

                val entry = dailyMean[i].toFloat().toGlucoseValue()
                numList.add(Entry((i + 0.5f) * 0.083333336f, entry))
                started = true
            }
            val lineSet = LineDataSet(numList, "")
            lineSet.axisDependency = YAxis.AxisDependency.RIGHT
            lineSet.setDrawCircles(false)
            lineSet.color = ThemeUtils.getTypeValue(context, R.attr.colorTrendChartMain)
            lineSet.lineWidth = 1.6f

            chartData.addDataSet(lineSet)
        }

        val combinedData = CombinedData()

        combinedData.setData(chartData)
        root.chart.setData(combinedData)
        root.chart.invalidate()
    }


    /**
     * Clears all four LBGI markers and texts, then fills exactly one band: above 5, above 2.5 to
     * 5, above 1.1 to 2.5, else the fourth. Every comparison with NaN is false, so NaN falls into
     * the fourth band and shows "--".
     */
    private fun viewLBGi(lbgi: Double) {
        LogUtils.data("IBGI $lbgi")
        requireView().findViewById<ImageView>(R.id.iv_trend_1).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.iv_trend_2).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.iv_trend_3).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.iv_trend_4).visibility = View.INVISIBLE

        requireView().findViewById<TextView>(R.id.txt_trend_1).text = null
        requireView().findViewById<TextView>(R.id.txt_trend_2).text = null
        requireView().findViewById<TextView>(R.id.txt_trend_3).text = null
        requireView().findViewById<TextView>(R.id.txt_trend_4).text = null

        if (lbgi > 5) {
            requireView().findViewById<ImageView>(R.id.iv_trend_1).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txt_trend_1).text = (if(!lbgi.isNaN()) lbgi.To1Num() else "--").toString()
        } else {
            if (lbgi <= 5 && lbgi > 2.5) {
                requireView().findViewById<TextView>(R.id.txt_trend_2).text = (if(!lbgi.isNaN()) lbgi.To1Num() else "--").toString()
                requireView().findViewById<ImageView>(R.id.iv_trend_2).visibility = View.VISIBLE
            } else if (lbgi <= 2.5 && lbgi > 1.1) {
                requireView().findViewById<TextView>(R.id.txt_trend_3).text = (if(!lbgi.isNaN()) lbgi.To1Num() else "--").toString()
                requireView().findViewById<ImageView>(R.id.iv_trend_3).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.txt_trend_4).text = (if(!lbgi.isNaN()) lbgi.To1Num() else "--").toString()
                requireView().findViewById<ImageView>(R.id.iv_trend_4).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Each info title opens a closable message dialog. The range text for time in range is
     * formatted from 3.9 and 10.0 in the current unit. Ids that are not listed do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.txt_title_tir -> {
                MessageDialog.showClose(
                    activity as AppCompatActivity,
                    String.format(
                        getString(R.string.dialog_content_tir),
                        3.9f.toGlucoseString(resources),
                        10.0f.toGlucoseString(resources),
                        UnitManager.getGlucoseUnit().text
                    ), null
                )
            }
            R.id.txt_title_agp -> {
                MessageDialog.showClose(activity as AppCompatActivity, getString(R.string.dialog_content_agp), null)
            }
            R.id.txt_title_LBGI -> {
                MessageDialog.showClose(activity as AppCompatActivity, getString(R.string.dialog_content_lgbi), null)
            }
            R.id.txt_title_glucose -> {
                MessageDialog.showClose(activity as AppCompatActivity, getString(R.string.content_about_glucose), null)
            }
            R.id.tv_average -> {
                MessageDialog.showClose(activity as AppCompatActivity, getString(R.string.content_about_average), null)
            }
        }
    }
}
