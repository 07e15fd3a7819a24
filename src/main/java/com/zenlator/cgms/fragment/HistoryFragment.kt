/*
 * Shows a day-grouped event history list with pull-to-refresh and load-more, and a radio group
 * switches it between all events, CGM history entries and other events. loadData reads a window of
 * days ending at lastTime from EventLoadUtils and appends date headers and items into three
 * parallel lists. It then moves lastTime back to the window start, so the next call continues
 * further into the past. dataList always refers to one of those three lists, so refresh and
 * load-more only refill them and hand the selected one to the adapter. Messages on the "event" and
 * "share" bus keys trigger a full reload.
 */
package com.zenlator.cgms.fragment

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jeremyliao.liveeventbus.LiveEventBus
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.cgms.R
import com.zenlator.cgms.adapter.recyclerview.EventAdapter
import com.zenlator.cgms.entity.ShareUserEntity
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import com.zenlator.cgms.entity.objectbox.event.EmptyEntity
import com.zenlator.cgms.entity.objectbox.event.EventSection
import com.zenlator.cgms.entity.objectbox.event.EventSort
import com.zenlator.cgms.util.EventLoadUtils
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.util.TimeUtils
import com.zenlator.cgms.widget.CmgClassicsHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import java.util.Date

class HistoryFragment : Fragment() {
    private lateinit var root: View
    /**
     * Upper end, in epoch seconds, of the next window to load: the day start TimeUtils.zeroOfDay
     * gives for now, plus one day, so the first 30-day load ends at tomorrow's start.
     */
    private var lastTime: Long = TimeUtils.zeroOfDay(Date().time / 1000) + 86400
    private lateinit var adapter: EventAdapter
    /**
     * Parallel lists holding all events, CgmHistoryEntity events only, and everything else; each
     * one holds day headers, each followed by that day's items.
     */
    private var data0List = ArrayList<EventSection>()
    private var data1List = ArrayList<EventSection>()
    private var data2List = ArrayList<EventSection>()
    private var mListSortData = ArrayList<EventSort>()
    /**
     * Refers to one of the three lists rather than a copy, so refilling those lists changes what
     * the adapter is handed next.
     */
    private lateinit var dataList: ArrayList<EventSection>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        root = inflater.inflate(R.layout.fragment_history, container, false)

        // The listener uses adapter, which is assigned below; the first check() call that fires
        // the listener comes after that assignment.
        root.findViewById<RadioGroup>(R.id.rg_switch)
            .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                    // Any unexpected id falls back to the all-events list.
                    dataList = when (checkedId) {
                        R.id.btn_0 -> data0List
                        R.id.btn_1 -> data1List
                        R.id.btn_2 -> data2List
                        else -> data0List
                    }
                    adapter.setList(dataList)
                    adapter.notifyDateFormat()
                    adapter.notifyDataSetChanged()
                }
            })

        adapter = EventAdapter(context!!, mutableListOf<EventSection>()) //事件适配

        root.findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(activity)
        root.findViewById<RecyclerView>(R.id.recycler).adapter = adapter

        root.findViewById<SmartRefreshLayout>(R.id.refresh)
            .setRefreshHeader(CmgClassicsHeader(activity))
        root.findViewById<SmartRefreshLayout>(R.id.refresh).setHeaderHeight(60F)
        root.findViewById<SmartRefreshLayout>(R.id.refresh)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    onRefresh()
                }

            })
        root.findViewById<SmartRefreshLayout>(R.id.refresh)
            .setRefreshFooter(ClassicsFooter(activity))
        root.findViewById<SmartRefreshLayout>(R.id.refresh).setFooterHeight(60F)
        root.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
        root.findViewById<SmartRefreshLayout>(R.id.refresh)
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Appends the seven days before lastTime to the existing lists instead of
                    // clearing them.
                    loadData(7)
                    adapter.setList(dataList)
                    adapter.notifyDateFormat()
                    adapter.notifyDataSetChanged()
                    root.findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                }
            })

        // The initial load covers the 30 days ending at lastTime; dataList can be chosen
        // afterwards because loadData never reads it.
        loadData(30)
        dataList = data0List
        adapter.setList(dataList)
        adapter.notifyDateFormat()
        adapter.notifyDataSetChanged()
        // Keeps the radio group in step with dataList; if btn_0 was not already checked, this also
        // fires the listener above.
        root.findViewById<RadioGroup>(R.id.rg_switch).check(R.id.btn_0)


        // Observed with the view as owner, so delivery stops once the view is destroyed.
        LiveEventBus.get("event", String::class.java)
            .observe(viewLifecycleOwner, Observer<String> {
                onRefresh()
            })

        LiveEventBus.get("share", ShareUserEntity::class.java)
            .observe(viewLifecycleOwner, Observer<ShareUserEntity> {
                // For the user's own data the standard history title is shown; otherwise the title
                // is the alias, falling back to a non-blank email, then to the phone number.
                if (it.home) view!!.findViewById<ActionBarWidget>(R.id.action_bar).title.text =
                    resources.getString(
                        R.string.title_history
                    )
                else view!!.findViewById<ActionBarWidget>(R.id.action_bar).title.text =
                    if (it.userAlias.isNullOrEmpty()) (it.user?.emailAddress.takeIf { !it.isNullOrBlank() }
                        ?: (it.user?.phoneNumber))
                    else it.userAlias
                onRefresh()
            })
        return root
    }

    /**
     * Goes back to the 30 days ending at tomorrow's start, dropping pages added by load-more, then
     * ends the pull-to-refresh animation.
     */
    fun onRefresh() {
        data0List.clear()
        data1List.clear()
        data2List.clear()
        lastTime = TimeUtils.zeroOfDay(Date().time / 1000) + 86400
        loadData(30)
        adapter.setList(dataList)
        adapter.notifyDateFormat()
        adapter.notifyDataSetChanged()
        root.findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
    }

    /**
     * Fills the three lists for the day days before lastTime, emitting a header whenever the
     * sorted events cross into an earlier day.
     */
    private fun loadData(day: Int) {
        val startTime =
            lastTime - (86400 * day)
        val num = EventLoadUtils.getCount(startTime, lastTime)
        LogUtils.debug("num :$num")
        // With no events in the window, load-more is switched off and lastTime stays unchanged, so
        // the lists keep their current contents.
        if (num == 0L) {
            root.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
            return
        }
        val list = EventLoadUtils.getList(startTime, lastTime).toMutableList()
        // newest events first
        list.sortWith(Comparator { o1, o2 -> (o2!!.time.time.compareTo(o1!!.time.time)) })
        var nextTime = lastTime
        var flagAll = true
        var flagCgm = true
        var flagOther = true
        // Worked case: nextTime starts at tomorrow's start T, and an event today has day start
        // T-86400. The inner loop steps nextTime once to T-86400 and resets the flags, and that
        // date's header is added before the event. Later events on the same day add no new header.
        list.forEach {
            val time = TimeUtils.zeroOfDay(it.time.time / 1000)
            while (nextTime > time) {
                nextTime -= 86400
                flagCgm = true
                flagOther = true
                flagAll = true
            }
            // One header object is shared by every list that receives it; data1List and data2List
            // get a header only on days that have an entry of their own kind.
            val dataFlag = EventSection(true, EmptyEntity(Date(nextTime * 1000)))
            if (flagAll) data0List.add(dataFlag)
            if (it is CgmHistoryEntity) {
                if (flagCgm) data1List.add(dataFlag)
                flagCgm = false
            } else {
                if (flagOther) data2List.add(dataFlag)
                flagOther = false
            }
            flagAll = false
            val data = EventSection(false, it)
            data0List.add(data)
            if (it is CgmHistoryEntity) data1List.add(data)
            else data2List.add(data)
        }
        // When every counted event came back, load-more is disabled. Otherwise headers are
        // appended to all three lists for each remaining day down to startTime.
        if (num == list.size.toLong()) {
            root.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        } else {
            while (nextTime > startTime) {
                nextTime -= 86400
                val dataFlag = EventSection(true, EmptyEntity(Date(nextTime * 1000)))
                data0List.add(dataFlag)
                data1List.add(dataFlag)
                data2List.add(dataFlag)
            }
        }

        // The next call continues from where this window began.
        lastTime = startTime
    }

    override fun onResume() {
        super.onResume()
        // Fixes the orientation while the fragment is resumed.
        activity?.requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
    }
}
