/*
 * Shows a history list of events in a RecyclerView, grouped under day header rows, for one of
 * three filters chosen by the "intentid" argument. For position 0 it lists all events, for 1 it
 * uses the alert queries, and for 2 the other queries. Loading pulls a time window from
 * EventLoadUtils, sorts it newest first and builds three parallel section lists in one pass; the
 * adapter is pointed at the list matching position. A pull-to-refresh or any post on the "event"
 * bus reloads the last 30 days, while choosing a date either scrolls to that day's header or swaps
 * in that whole month. A scroll listener keeps title_time showing the date of the top row.
 */
package com.zenlator.cgms.fragment

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jeremyliao.liveeventbus.LiveEventBus
import com.zenlator.cgms.R
import com.zenlator.cgms.adapter.recyclerview.EventAdapter
import com.zenlator.cgms.dialog.MessageDialog
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import com.zenlator.cgms.entity.objectbox.event.EmptyEntity
import com.zenlator.cgms.entity.objectbox.event.EventSection
import com.zenlator.cgms.manager.LanguageUnitManager
import com.zenlator.cgms.util.EventLoadUtils
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.util.TimeUtils
import com.zenlator.cgms.widget.CmgClassicsHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Comparator
import java.util.Date

import kotlinx.android.synthetic.main.fragment_history_v2.view.*

class HistoryFragmentV2 : Fragment() {

    private lateinit var root: View
    private lateinit var adapter: EventAdapter
    lateinit var linearLayoutManager: LinearLayoutManager
    var position: Int = 0
    lateinit var mFormatD: SimpleDateFormat
    // Upper bound, in epoch seconds, of the next window loadData reads. It starts one day after
    // TimeUtils.zeroOfDay of now, so today's events fall inside, and loadData moves it back to the
    // window's lower bound after each load.
    private var lastTime = TimeUtils.zeroOfDay(Date().time / 1000) + 24 * 60 * 60 //初始显示最近30天
    // data0List holds every row, data1List holds CgmHistoryEntity rows and data2List holds the
    // rest; each gets its own day headers, and a header object can be shared between lists.
    private val data0List = ArrayList<EventSection>()
    private val data1List = ArrayList<EventSection>()
    private val data2List = ArrayList<EventSection>()
    private var dataList: ArrayList<EventSection>? = null
    // Set to 0 by onRefresh and to 1 by loadSelectDate.
    var typeList = 0


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_history_v2, container, false)
        mFormatD = LanguageUnitManager.languageUnitByIndex(context!!).historyDateFormat
        val bundle = arguments
        // Because of the !!, a fragment created without arguments throws here instead of
        // defaulting to 0.
        position = bundle?.getInt("intentid", 0)!!
        adapter = EventAdapter(context!!, ArrayList())
        linearLayoutManager = LinearLayoutManager(activity)
        root.recycler.layoutManager = linearLayoutManager
        root.recycler.adapter = adapter

        val header = CmgClassicsHeader(activity)
        root.refresh.setRefreshHeader(header)
        root.refresh.setHeaderHeight(60f)
        root.refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                this@HistoryFragmentV2.onRefresh()
            }

        })
        root.refresh.setRefreshFooter(ClassicsFooter(activity))
        root.refresh.setFooterHeight(60f)
        root.refresh.setEnableLoadMore(false)//不显示加载更多
        // Fills all three lists at once, and initFirst inside sets the title, before the adapter
        // is bound to one of them.
        loadData(30)
        dataList = data0List
        // There is no else branch, so a position outside 0..2 leaves the adapter on the empty list
        // it was built with.
        when (position) {
            0 -> {
                adapter.setList(data0List)
            }

            1 -> {
                adapter.setList(data1List)
            }
            2 -> {
                adapter.setList(data2List)
            }
        }
        adapter.notifyDateFormat()
        adapter.notifyDataSetChanged()

        // Any post on "event" reloads the latest 30 days. The observer is bound to this fragment's
        // view lifecycle.
        LiveEventBus.get("event", String::class.java).observe(viewLifecycleOwner, Observer<String> {
            onRefresh()
        })

        // On each scroll state change the title is re-read from the first laid-out row.
        root.findViewById<RecyclerView>(R.id.recycler)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {

                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)

                        val layoutManager = root.recycler.layoutManager
                        if (layoutManager != null) {
                            getPositionAndOffset()
                        }
                    }

                })
        return root
    }

    // A type of 1 means loadSelectDate has already loaded the month, so the date is looked up in
    // the adapter rows. Otherwise a date within 30 days, 2,592,000 seconds, of now is also looked
    // up directly, and anything older loads its month first.
    private fun onSelectDate(type: Int = 0, selectDate: Date) {
        if (type == 1 || Date().time / 1000 - selectDate.time / 1000 <= 30 * 24 * 60 * 60) { //30 day
            LogUtils.data("数据在30分钟内，则直接查找")
            val list = adapter.data
            if (list == null || list.size == 0) {
                noDateTip()
            } else {
                for (i in 0 until list.size) {
                    val item = list[i]
                    val date = item.entity.time.time
                    // The match needs exact millisecond equality with a header's timestamp, so
                    // selectDate must carry the same time of day the headers were built with.
                    if (item.isHeader && date == selectDate.time) {
                        root.title_time.text = mFormatD.format(item.entity.time.time)
                        linearLayoutManager.scrollToPositionWithOffset(i, 0)
                        linearLayoutManager.stackFromEnd = true
                        return
                    }
                }
                // If no header matched after a month load, the title still shows the first row's
                // date before the empty-data dialog.
                if (type == 1) {
                    root.title_time.text = mFormatD.format(list[0].entity.time.time)
                }
                noDateTip()
            }
        } else {
            loadSelectDate(selectDate)
        }
    }

    fun noDateTip() {
        MessageDialog.show(activity as AppCompatActivity, getString(R.string.empty_data), null)
    }

    //刷新
    fun onRefresh() {
        typeList = 0
        data0List.clear()
        data1List.clear()
        data2List.clear()
        lastTime = TimeUtils.zeroOfDay(Date().time / 1000) + 24 * 60 * 60
        loadData(30)
        when (position) {
            0 -> {
                adapter.setList(data0List)
            }

            1 -> {
                adapter.setList(data1List)
            }
            2 -> {
                adapter.setList(data2List)
            }
        }
        adapter.notifyDateFormat()
        adapter.notifyDataSetChanged()
        // Ends the pull-to-refresh animation, and also runs when the reload came from the event
        // bus.
        root.refresh.finishRefresh()
    }

    // With rows sorted newest first, row 0 is the newest day's header, so the title shows the
    // latest date loaded. An empty list hides ll_history and the title.
    fun initFirst() {
        val list = when (position) {
            0 -> {
                data0List
            }

            1 -> {
                data1List
            }
            else ->
                data2List
        }
        LogUtils.data("list : " + list.size)
        root.ll_history.visibility = if (list.size == 0) View.GONE else View.VISIBLE
        if (list.size != 0) {
            root.title_time.visibility = View.VISIBLE
            root.title_time.text = mFormatD.format(list[0].entity.time)
        } else {
            root.title_time.visibility = View.GONE
        }
    }

    // Replaces the lists with one calendar month. The Calendar keeps selectDate's time of day, so
    // picking the 15th at 14:00 gives a window from the 1st at 14:00 to the 1st of the next month
    // at 14:00.
    private fun loadSelectDate(selectDate: Date) {
        val calendar = Calendar.getInstance()
        calendar.time = selectDate
        calendar.set(Calendar.DATE, 1)//设为当前月的1号

        /**
         * get all data in month
         */


        //1.设置开始时间
        var fromTime = calendar.time.time / 1000//当前月的1号
        LogUtils.data("from Time :" + calendar.time)

        //2.设置最后时间
        calendar.add(Calendar.MONTH, 1)//加一个月
        // This local lastTime shadows the field, so the field's paging position is left untouched
        // here.
        var lastTime = calendar.time.time / 1000//下个月1号
        LogUtils.data("lastTime Time :" + calendar.time)


        val num = when (position) {
            0 -> {
                EventLoadUtils.getCount(fromTime, lastTime) //所有
            }
            1 -> {
                EventLoadUtils.getAlertCount(//报警
                        fromTime, lastTime
                )
            }
            2 -> {
                EventLoadUtils.getOtherCount(//其它
                        fromTime, lastTime
                )
            }
            else -> {
                0L
            }
        }
        // With no events in that month, a dialog is shown and the current lists stay on screen.
        if (num == 0L) {
            noDateTip()
            return
        }
        dataList?.clear()
        data0List.clear()
        data1List.clear()
        data2List.clear()
        LogUtils.data("num : " + num)
        val list = when (position) {
            0 -> {
                //所有
                EventLoadUtils.getList(
                        fromTime, lastTime
                )
            }
            1 -> {
                //报警
                EventLoadUtils.getAlertList(
                        fromTime, lastTime
                )
            }
            2 -> {
                //其它
                EventLoadUtils.getOtherList(
                        fromTime, lastTime
                )
            }
            else -> {
                EventLoadUtils.getList(
                        fromTime, lastTime
                )
            }
        }.toMutableList()
        // Sorts by time, newest first: a larger time compares as smaller and so comes first.
        list.sortWith(Comparator { o1, o2 ->
            val date1 = o1.time.time
            val date2 = o2.time.time
            when {
                date2 < date1 -> {
                    -1
                }
                date2 == date1 -> {
                    0
                }
                else -> {
                    1
                }
            }
        })

        // Each flag records whether its list still needs a header for the current day. For each
        // event, lastTime steps back one day at a time until it is no later than the event's
        // zeroOfDay, and each step re-arms all three flags. Days without events get no header in
        // this loop.
        var flagAll = true
        var flagCgm = true
        var flagOther = true
        for (data in list) {
            val date1 = data.time.time / 1000
            val timeOfDay = TimeUtils.zeroOfDay(date1)
            while (lastTime > timeOfDay) { //间隔日期补全数据
                lastTime -= 24 * 60 * 60
                flagCgm = true
                flagOther = true
                flagAll = true
            }
            val header: EventSection = EventSection(true, EmptyEntity(Date(lastTime * 1000)))
            if (flagAll) {
                data0List.add(header)
            }
            if ((data is CgmHistoryEntity)) {
                if (flagCgm) {
                    data1List.add(header)
                }
                flagCgm = false
            } else {
                if (flagOther) {
                    data2List.add(header)
                }
                flagOther = false
            }
            flagAll = false
            val section = EventSection(false, data)
            data0List.add(section)
            if ((data is CgmHistoryEntity)) {
                data1List.add(section)
            } else {
                data2List.add(section)
            }
        }
        //补全后续日期数据
        if (num == list.size.toLong()) {//加载完毕
            root.refresh.setEnableLoadMore(false)//不显示加载更多
        } else {
            while (lastTime > fromTime) { //间隔日期补全数据
                lastTime -= 24 * 60 * 60
                val header: EventSection = EventSection(true, EmptyEntity(Date(lastTime * 1000)))
                data0List.add(header)
                data1List.add(header)
                data2List.add(header)
            }
        }
        when (position) {
            0 -> {
                adapter.setList(data0List)
            }
            1 -> {
                adapter.setList(data1List)
            }
            2 -> {
                adapter.setList(data2List)
            }
        }
        adapter.notifyDateFormat()
        adapter.notifyDataSetChanged()
        typeList = 1 //由手动选择时间之后的上下滑动
        onSelectDate(1, selectDate)
    }

    // Appends the window from dayCount days before lastTime up to lastTime, so for 30 days limit
    // is end minus 2,592,000 seconds. Callers must clear the lists first, as onRefresh does, or
    // rows repeat.
    private fun loadData(dayCount: Int) {
        val end = lastTime
        val limit = lastTime - 24 * 60 * 60 * dayCount
        val num = when (position) {
            0 -> {
                EventLoadUtils.getCount(limit, end) //所有
            }
            1 -> {
                EventLoadUtils.getAlertCount(//报警
                        limit, end
                )
            }
            2 -> {
                EventLoadUtils.getOtherCount(//其它
                        limit, end
                )
            }
            else -> {
                0L
            }
        }
        // An empty window only refreshes the visibility of the list and title, and lastTime is not
        // moved back.
        if (num == 0L) {
            initFirst()
            root.refresh.setEnableLoadMore(false)//不显示加载更多
            return
        }
        val list = when (position) {
            0 -> {
                //所有
                EventLoadUtils.getList(
                        limit, end
                )
            }
            1 -> {
                //报警
                EventLoadUtils.getAlertList(
                        limit, end
                )
            }
            2 -> {
                //其它
                EventLoadUtils.getOtherList(
                        limit, end
                )
            }
            else -> {
                EventLoadUtils.getList(
                        limit, end
                )
            }
        }.toMutableList()
        list.sortWith(Comparator { o1, o2 ->
            val date1 = o1.time.time
            val date2 = o2.time.time
            when {
                date2 < date1 -> {
                    -1
                }
                date2 == date1 -> {
                    0
                }
                else -> {
                    1
                }
            }
        })

        // Walks back one day at a time from end. For example, if an event's zeroOfDay is end minus
        // 3×86,400, the loop below steps three times, and that day's header gets exactly that
        // timestamp.
        var lastTime = end

        var flagAll = true
        var flagCgm = true
        var flagOther = true
        for (data in list) {
            val date1 = data.time.time / 1000
            val timeOfDay = TimeUtils.zeroOfDay(date1)
            while (lastTime > timeOfDay) { //间隔日期补全数据
                lastTime -= 24 * 60 * 60
                flagCgm = true
                flagOther = true
                flagAll = true
            }
            // The header takes the walked-down day start, not the event's own time, so all events
            // of one day share a single header timestamp.
            val header: EventSection = EventSection(true, EmptyEntity(Date(lastTime * 1000)))
            if (flagAll) {
                data0List.add(header)
            }
            if ((data is CgmHistoryEntity)) {
                if (flagCgm) {
                    data1List.add(header)
                }
                flagCgm = false
            } else {
                if (flagOther) {
                    data2List.add(header)
                }
                flagOther = false
            }
            flagAll = false
            val section = EventSection(false, data)
            data0List.add(section)
            if ((data is CgmHistoryEntity)) {
                data1List.add(section)
            } else {
                data2List.add(section)
            }
        }
        //补全后续日期数据
        if (num == list.size.toLong()) {//加载完毕
            root.refresh.setEnableLoadMore(false)//不显示加载更多
        } else {
            // Pads the gap between the oldest event's day and limit with empty headers, one per
            // day, in all three lists.
            while (lastTime > limit) { //间隔日期补全数据
                lastTime -= 24 * 60 * 60
                val header: EventSection = EventSection(true, EmptyEntity(Date(lastTime * 1000)))
                data0List.add(header)
                data1List.add(header)
                data2List.add(header)
            }
        }
        // Moves the field's window start back so a later load would continue from older days.
        this.lastTime = limit
        initFirst()
    }


    override fun onResume() {
        super.onResume()

        if (activity != null) {
            // Turns off sensor-driven rotation while this fragment is resumed.
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        }
    }

    // Reads the adapter position of the first laid-out child, which may be only partly visible. It
    // then indexes the list for the current position, so that list must hold the same rows as the
    // adapter or the title shows a wrong date or throws.
    private fun getPositionAndOffset() {
        //获取可视的第一个view
        val topView = linearLayoutManager.getChildAt(0)
        if (topView != null) {
            //得到该View的数组位置
            val lastPosition = linearLayoutManager.getPosition(topView)
            LogUtils.data("POSITION : $lastPosition")
            val data = when (position) {
                0 -> {
                    data0List
                }
                1 -> {
                    data1List
                }
                else -> {
                    data2List
                }
            }
            LogUtils.data("time :${data[lastPosition].entity.time}")

            root.title_time.text = mFormatD.format(data[lastPosition].entity.time)
        }
    }

}
