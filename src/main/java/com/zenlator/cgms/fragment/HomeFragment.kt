/*
 * Drives the home screen: a glucose chart, a child panel that is swapped by tag, and an action bar
 * whose title follows the selected shared user. BLE notification broadcasts arrive through a
 * receiver registered on the application context. Those broadcasts, and LiveEventBus events
 * ("share", "registerSuccess", "unPairSuccess", "eventRefrashChart"), decide which child panel
 * replaceFragment shows and when the chart is redrawn. The ShareViewModel follow list feeds the
 * title icon, the follow popup and an automatic fallback to the user's own data. Chart granularity
 * lives on the shared ChartManager and can be changed from both the nav tabs and the radio group.
 * onCreateView must assign root before any other method runs, and the receiver stays registered
 * from onActivityCreated until onDestroy.
 */
package com.zenlator.cgms.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Space

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer

import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.blecomm.CgmProtocol
import com.zenlator.blecomm.entity.BleMessage
import com.zenlator.blecomm.parser.CgmParser
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.settings.SettingsActivity
import com.zenlator.cgms.adapter.HistoryNavAdapter
import com.zenlator.cgms.chart.GlucoseChart
import com.zenlator.cgms.constants.Constant
import com.zenlator.cgms.constants.EventKey
import com.zenlator.cgms.dialog.TimeDialog
import com.zenlator.cgms.entity.BroadcastEntity
import com.zenlator.cgms.entity.Register
import com.zenlator.cgms.entity.ShareUserEntity
import com.zenlator.cgms.entity.http.BaseList
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import com.zenlator.cgms.fragment.base.BaseFragment
import com.zenlator.cgms.fragment.home.GlucosePanelFragment
import com.zenlator.cgms.fragment.home.NewSensorFragment
import com.zenlator.cgms.fragment.home.NoTransmitterFragment
import com.zenlator.cgms.fragment.home.WarmingUpFragment
import com.zenlator.cgms.manager.ChartManager
import com.zenlator.cgms.manager.EventManager
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.manager.UserManager
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.util.NetworkUtil
import com.zenlator.cgms.viewmodel.ShareViewModel
import com.zenlator.cgms.widget.UserPopWindow
import com.zenlator.cgms.widget.chart.MyAnimatedZoomJob

import java.util.Calendar

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class HomeFragment : BaseFragment<ShareViewModel>() {

    private lateinit var root: View
    /**
     * The four child panels are built once per HomeFragment and reused by replaceFragment, so a
     * panel keeps its instance when it is shown again.
     */
    private val noTransmitterFragment = NoTransmitterFragment()
    private val glucosePanelFragment = GlucosePanelFragment()
    private val newSensorFragment = NewSensorFragment()
    private val warmingUpFragment = WarmingUpFragment()
    /**
     * Shared singleton that holds the chart's granularity and minSecond; both the tabs and the
     * radio buttons write granularity here before refreshing the chart.
     */
    val chartManager = ChartManager.instance()
    lateinit var mHomeNavAdapter: HistoryNavAdapter
    /**
     * Tag of the panel last committed; replaceFragment returns early when this same tag is
     * requested again.
     */
    private var lastTag: String? = null
    /**
     * Latest follow list from the view model, kept so popFollow can build its popup later; it
     * stays null until the first emission.
     */
    private var followList: BaseList<ShareUserEntity>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // root is assigned here, and popFollow, guide and onOrientated read it later, so they only
        // work after this method has run.
        root = inflater.inflate(R.layout.fragment_home, container, false)
        val dateRadioGroup = root.findViewById<RadioGroup>(R.id.rg_switch)
        val navigationDown = root.findViewById<ImageView>(R.id.dateImageView)
        val touchView = root.findViewById<View>(R.id.touchView)
        val chart = root.findViewById<GlucoseChart>(R.id.chart)
        chart.setOuterDescriptionX(root.findViewById(R.id.description3TextView))
        chart.setOuterDescriptionY(root.findViewById(R.id.description1TextView))
        chart.setOuterDescriptionU(root.findViewById(R.id.description2TextView))
        chart.setOuterDescriptionView(root.findViewById(R.id.descriptions))
        // The overlay view forwards touches to the chart itself instead of the chart receiving
        // them directly.
        touchView.setOnTouchListener { _, event ->
            if (MyAnimatedZoomJob.animators > 0) { // consume touches while a zoom animation runs
                return@setOnTouchListener true
            }
            return@setOnTouchListener chart.onTouchEvent(event)
        }
        root.findViewById<ActionBarWidget>(R.id.action_bar).rightIcon.setOnClickListener {
            val intent = Intent(activity, SettingsActivity::class.java)
            startActivity(intent)
        }
        dateRadioGroup.setOnCheckedChangeListener(onCheckedChangeListener)

        // The order of these labels fixes the tab indices 0, 1 and 2 that the adapter callback
        // maps to granularity.
        val dateList: MutableList<String> = mutableListOf(
            getString(R.string.hr6),
            getString(R.string.hr12),
            getString(R.string.hr24)
        )
        val home_nav =root.findViewById<MagicIndicator>(R.id.home_nav)
        // Maps a tab index to granularity with the same 1/2/4 scheme as the radio buttons; for
        // example, index 2 (the hr24 label) sets 4. Any other index leaves granularity unchanged
        // but still refreshes the chart.
        mHomeNavAdapter = HistoryNavAdapter(dateList,home_nav) {
            when (it) {
                0 -> chartManager.granularity = 1
                1 -> chartManager.granularity = 2
                2 -> chartManager.granularity = 4
            }
            chart.refresh()
        }

        val homeNavigator = CommonNavigator(context)
        homeNavigator.isAdjustMode = true
        homeNavigator.adapter = mHomeNavAdapter

       root.findViewById<MagicIndicator>(R.id.home_nav).navigator = homeNavigator

        navigationDown.setOnClickListener {
            val calendar = Calendar.getInstance()
            // minSecond is in seconds and Calendar wants milliseconds; the picked date comes back
            // in milliseconds and is divided by 1000 again for moveToDay.
            calendar.timeInMillis = chartManager.minSecond * 1000

            if (activity != null) {
                TimeDialog.showDate(activity!!, calendar) {
                    chart.moveToDay(it.time / 1000)
                }
            }
        }
        root.findViewById<ActionBarWidget>(R.id.action_bar).title.setOnClickListener {
            popFollow()
        }
        root.findViewById<ActionBarWidget>(R.id.action_bar).rightTitleIcon?.setOnClickListener {
            popFollow()
        }
        // The title icon starts in state 0 and is only switched to 1 once the follow list shows
        // visible users.
        root.findViewById<ActionBarWidget>(R.id.action_bar)?.setTitleRightIcon(0)
        // Each emission drops hidden records. If the currently shared user is not among the rest,
        // the selection is cleared and a home=true ShareUserEntity is posted on "share", so the
        // share observer below restores the home title. For example, a list with two hidden users
        // counts as empty and triggers the fallback.
        vm.followList.observe(this, Observer<BaseList<ShareUserEntity>> {
            followList = it
            val filter: List<ShareUserEntity>? = it?.records?.filter { !it.hide }
            if (UserManager.shareUserEntity != null) {
                val sharedUserGone = filter.isNullOrEmpty() ||
                        filter.none { user -> user.id == UserManager.shareUserEntity!!.id }
                LogUtils.data("是否需要自动切换成 非分享页面 " + sharedUserGone)
                if (sharedUserGone) {
                    UserManager.shareUserEntity = null
                    val shareUserEntity = ShareUserEntity(1)
                    shareUserEntity.home = true
                    LiveEventBus.get("share", ShareUserEntity::class.java)
                        .post(shareUserEntity)

                }
            }
            // With at least one visible followed user, icon state 1 is set and the guide is
            // requested on every such emission.
            if (filter != null && filter.size > 0) {
                root.findViewById<ActionBarWidget>(R.id.action_bar)?.setTitleRightIcon(1)
                guide()
            } else {
                root.findViewById<ActionBarWidget>(R.id.action_bar)?.setTitleRightIcon(0)
            }

        })

        // Title choice: the home string when no shared user is selected; otherwise a non-empty
        // alias, else the email address unless it is blank, else the phone number; the result is
        // null when the alias is empty and the user is null.
        root.findViewById<ActionBarWidget>(R.id.action_bar).setTitle(
            if (UserManager.shareUserEntity == null) {
                resources.getString(R.string.title_home)
            } else {
                UserManager.shareUserEntity!!.userAlias?.ifEmpty { null }
                    ?: UserManager.shareUserEntity!!.user?.let { user ->
                        if (user.emailAddress.isNullOrBlank()) user.phoneNumber else user.emailAddress
                    }
            }
        )
        if (UserManager.shareUserEntity == null) {
            root.findViewById<View>(R.id.frg_share).visibility = View.GONE//隐藏顶部分享图标
        } else {
            root.findViewById<View>(R.id.frg_share).visibility = View.VISIBLE//显示顶部分享图标
        }
        LogUtils.debug("share empty visibility :" + root.findViewById<View>(R.id.frg_share).visibility)
        // Handles both switching to a shared user and falling back home: it sets the title and
        // share icon, then reloads the shared-user chart data and events before redrawing.
        LiveEventBus.get("share", ShareUserEntity::class.java).observe(this) {

            if (it.home) {

                root.findViewById<ActionBarWidget>(R.id.action_bar).title.text =
                    resources.getString(R.string.title_home)
                root.findViewById<View>(R.id.frg_share).visibility = View.GONE//隐藏顶部分享图标
            } else {
                root.findViewById<ActionBarWidget>(R.id.action_bar).title.text =
                    it.userAlias?.ifEmpty { null }
                        ?: it.user?.let { user ->
                            if (user.emailAddress.isNullOrBlank()) user.phoneNumber else user.emailAddress
                        }

                root.findViewById<View>(R.id.frg_share).visibility = View.VISIBLE//显示顶部分享图标
            }
            TransmitterManager.instance().updateShareUserChart()
            EventManager.instance().load()
            updateChart()

        }
        // After registration or unpairing, the glucose panel is requested; replaceFragment still
        // falls back to NO_TRANSMITTER when no default transmitter with an accessId exists.
        LiveEventBus.get("registerSuccess", Register::class.java).observe(this) {
            replaceFragment(GLUCOSE_PANEL)
        }
        LiveEventBus.get("unPairSuccess", String::class.java).observe(this) {
            replaceFragment(GLUCOSE_PANEL)
        }
        // History is always reloaded; the repaint is posted to the main looper only when the event
        // carries false.
        LiveEventBus.get("eventRefrashChart", Boolean::class.java).observe(this) {
            LogUtils.data("刷新图表 HOMEFragment")
            TransmitterManager.instance().loadHistory()
            if (!it)
                Handler(Looper.getMainLooper()).post {
                    chart?.paint()
                }
        }

        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The receiver is registered on the application context as not exported, and onDestroy
        // unregisters it from that same context; if activity is null here, nothing is registered.
        activity?.applicationContext?.let { appContext ->
            ContextCompat.registerReceiver(
                appContext,
                receiver,
                IntentFilter("com.zenlator.cgms.NOTIFICATION"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
    }

    /**
     * Shows the follow popup only when the list has loaded, has at least one visible user and the
     * activity is not finishing.
     */
    fun popFollow() {
        val filter: List<ShareUserEntity>? = followList?.records?.filter { !it.hide }
        if (filter != null) {
            if (filter.size > 0 && this.activity != null && !activity!!.isFinishing) {
                UserPopWindow.popUserWindow(context!!, root.findViewById<ActionBarWidget>(R.id.action_bar), filter)
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Without braces, the network check guards only the follow-list request; the rest of
        // onResume always runs.
        if(NetworkUtil.isNetworkAvailable(context))
        vm.getFollowUser()
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        // Panel priority on resume: warming up first, then new sensor, otherwise the glucose
        // panel.
        if (EventKey.EVENT_WAMING_UP) {
            replaceFragment(WARMING_UP)
        } else if (EventKey.EVENT_NEW_SENSOR) {
            replaceFragment(NEW_SENSOR)
        } else {
            replaceFragment(GLUCOSE_PANEL)
        }
        // The listener is detached so that the programmatic check below does not refresh the chart
        // a second time. It is reattached after updateChart, and a granularity other than 1, 2 or
        // 4 leaves the radio selection unchanged.
        requireView().findViewById<RadioGroup>(R.id.rg_switch).setOnCheckedChangeListener(null)
        val chartTime = chartManager.granularity
        if (chartTime == 1L) {
            requireView().findViewById<RadioGroup>(R.id.rg_switch)
                .check(R.id.btn_0)
        } else if (chartTime == 2L) {

            requireView().findViewById<RadioGroup>(R.id.rg_switch)
                .check(R.id.btn_1)
        } else if (chartTime == 4L) {
            requireView().findViewById<RadioGroup>(R.id.rg_switch)
                .check(R.id.btn_2)

        }
        updateChart()
        requireView().findViewById<RadioGroup>(R.id.rg_switch)
            .setOnCheckedChangeListener(onCheckedChangeListener)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onOrientated(newConfig.orientation)
    }

    override fun onDestroy() {
        // Any exception from unregistering is swallowed, which covers the case where
        // onActivityCreated never registered the receiver and unregisterReceiver throws
        // IllegalArgumentException.
        try {
            activity?.applicationContext?.unregisterReceiver(receiver)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }


    /**
     * Any tag except NO_TRANSMITTER is redirected there while no default transmitter with an
     * accessId exists; exempting NO_TRANSMITTER is what stops the recursion. Unknown tags and the
     * current lastTag return without a transaction. lastTag changes only when a commit happens,
     * and commitAllowingStateLoss lets broadcasts swap panels even after state has been saved.
     */
    private fun replaceFragment(tag: String) {
        if (tag != NO_TRANSMITTER && (TransmitterManager.instance().defaultModel == null || TransmitterManager.instance().defaultModel?.entity?.accessId == null)) {
            replaceFragment(NO_TRANSMITTER)
            return
        }
        val fragment = when (tag) {
            GLUCOSE_PANEL -> glucosePanelFragment
            NO_TRANSMITTER -> noTransmitterFragment
            NEW_SENSOR -> newSensorFragment
            WARMING_UP -> warmingUpFragment

            else -> return
        }
        if (tag == lastTag) {
            return
        }
        LogUtils.debug("Home :TAG --->>> $tag")
        // only when no fragment with this tag has been added yet
        if (childFragmentManager.findFragmentByTag(tag) == null) {
            lastTag = tag
            val ft: FragmentTransaction = childFragmentManager.beginTransaction()
            ft.replace(R.id.layoutPanel, fragment, tag)
            ft.commitAllowingStateLoss()
        }
    }

    /**
     * Runs on the UI thread because callers include the broadcast receiver; any exception is
     * dropped, such as requireView throwing IllegalStateException once the view is gone. No redraw
     * happens when the fragment is detached from its activity.
     */
    fun updateChart() {
        LogUtils.data("刷新表格")
        activity?.runOnUiThread {
            try {
                requireView().findViewById<GlucoseChart>(R.id.chart)?.removeHighLine()
                requireView().findViewById<GlucoseChart>(R.id.chart)?.paint()
            } catch (e: Exception) {
            }

        }
    }

    // Reacts to the BLE notification broadcasts
    private val receiver  by lazy {  object : BroadcastReceiver() {
        /**
         * Dispatches on the BLE operation, and only successful messages change the panel or the
         * chart.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val msg = intent.getSerializableExtra("message") as BleMessage
            when (msg.operation) {
                CgmProtocol.NEW_SENSOR -> {
                    if (msg.isSuccess)
                        replaceFragment(GLUCOSE_PANEL)
                }
                // Both flags are cleared first, so every outcome other than the two event-type-4
                // cases leaves them false. A missing history entity or default model returns early
                // and keeps the current panel.
                CgmProtocol.DISCOVER -> {
                    if (msg.isSuccess) {
                        EventKey.EVENT_WAMING_UP = false
                        EventKey.EVENT_NEW_SENSOR = false
                        val broadcast: BroadcastEntity = CgmParser.getBroadcast(msg.data)
                        val entity: CgmHistoryEntity? = broadcast.cgmHistory
                        val defaultModel = TransmitterManager.instance().defaultModel
                        if (entity == null || defaultModel == null) {
                            return
                        }
                        // Event type 4 with eventData -1 selects the new-sensor panel, and a
                        // positive value selects warming up with that value stored in
                        // Constant.reminTime; a zero or null value falls through to the glucose
                        // panel.
                        if (entity.eventType == 4 && entity.eventData == -1f) {
                            EventKey.EVENT_NEW_SENSOR = true
                            replaceFragment(NEW_SENSOR)
                            return
                        }
                        if (entity.eventType == 4 && entity.eventData?.let { it > 0 } == true) {
                            EventKey.EVENT_WAMING_UP = true
                            Constant.reminTime = entity.eventData!!
                            replaceFragment(WARMING_UP)
                            return
                        }
                        replaceFragment(GLUCOSE_PANEL)
                    }
                }
                // A successful history transfer only triggers a redraw of the chart.
                CgmProtocol.HISTORIES -> {
                    if (msg.isSuccess) {
                        // refresh history chart
                        updateChart()
                    }
                }
            }
        }
    } }

    /**
     * Uses the same mapping as the nav tabs: btn_0 sets 1, btn_1 sets 2 and btn_2 sets 4, and
     * every change refreshes the chart even for unknown ids.
     */
    private val onCheckedChangeListener =
        RadioGroup.OnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
            when (checkedId) {
                R.id.btn_0 -> chartManager.granularity = 1
                R.id.btn_1 -> chartManager.granularity = 2
                R.id.btn_2 -> chartManager.granularity = 4
            }
            requireView().findViewById<GlucoseChart>(R.id.chart).refresh()
        }

    /**
     * These strings double as the child FragmentManager tags, so findFragmentByTag in
     * replaceFragment looks panels up by them.
     */
    companion object {
        const val WARMING_UP = "warmingUp"
        const val NO_TRANSMITTER = "noTransmitter"
        const val NEW_SENSOR = "newSensor"
        const val GLUCOSE_PANEL = "glucosePanel"
    }

    /**
     * Highlights the title-right icon under the label "guide1", with alwaysShow(false); the
     * activity cast throws if the fragment is detached.
     */
    fun guide() {
        val actionBar = root.findViewById<ActionBarWidget>(R.id.action_bar)


        NewbieGuide.with(activity as Activity)
            .setLabel("guide1")
            .addGuidePage(
                GuidePage.newInstance()
                    .addHighLight(
                        actionBar.rightTitleIcon,
                        HighLight.Shape.ROUND_RECTANGLE, 0, 0, null
                    )
                    .setLayoutRes(R.layout.view_guide_simple)

            ).alwaysShow(false)
            .show()
    }

    /**
     * In landscape the panel, bottom space, rl_panel and action bar are hidden, leaving the chart
     * area to fill the screen; in portrait all four are shown again.
     */
    private fun onOrientated(orientation: Int) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requireView().findViewById<FrameLayout>(R.id.layoutPanel)
                .visibility = View.GONE
            requireView().findViewById<Space>(R.id.bottom_space)
                .visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rl_panel)
                .visibility = View.GONE
            root.findViewById<ActionBarWidget>(R.id.action_bar)
                .visibility = View.GONE
        } else {
            requireView().findViewById<FrameLayout>(R.id.layoutPanel)
                .visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rl_panel)
                .visibility = View.VISIBLE
            requireView().findViewById<Space>(R.id.bottom_space)
                .visibility = View.VISIBLE
            root.findViewById<ActionBarWidget>(R.id.action_bar)
                .visibility = View.VISIBLE
        }
    }
}
