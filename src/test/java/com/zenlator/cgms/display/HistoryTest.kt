/*
 * Checks the three history lists and a pull to refresh on the alerts list. Records go straight
 * into ObjectBox marked as downloaded, and MainActivity then opens on its history tab. Each list
 * is read as the texts of its rows' tv_value1 views. The lists are HistoryFragmentV2 instances
 * told apart by their "intentid" argument: 0 for all, 1 for alerts and 2 for other. showTab
 * switches between them by clicking the label in the navigation indicator.
 */
package com.zenlator.cgms.display

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.R
import com.zenlator.cgms.entity.objectbox.event.InsulinEntity
import com.zenlator.cgms.fragment.HistoryFragmentV2
import com.zenlator.cgms.activity.MainActivity
import com.zenlator.cgms.manager.UserManager
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Date

// Job 20: the history list (all, alerts, other) and its pull to refresh
class HistoryTest : DisplayTest() {

    /**
     * Takes the list fragment whose "intentid" equals tab, and waits for the recycler to stop
     * animating so rows still moving in are not missed.
     */
    private fun rows(main: MainActivity, tab: Int): List<String> {
        val list = main.supportFragmentManager.fragments.filterIsInstance<HistoryFragmentV2>()
            .first { it.requireArguments().getInt("intentid") == tab }.requireView()
        val recycler = list.findViewById<RecyclerView>(R.id.recycler)
        waitFor { !recycler.isAnimating }
        return texts(recycler, R.id.tv_value1)
    }

    private fun showTab(main: MainActivity, label: Int, tab: Int) {
        // Depth-first search for the TextView whose text equals the label; returns null if there
        // is none.
        fun find(view: View): View? = if (view is android.widget.TextView && view.text == app.getString(label)) view
            else if (view is android.view.ViewGroup) (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) } else null
        // The label itself may not be clickable, so the walk climbs its parents to the first view
        // with a click listener; if no label is found, the sequence is empty and first() fails.
        generateSequence(find(main.findViewById(R.id.history_nav_indicator))) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        // The switch counts as done only when the target list's fragment is resumed.
        waitFor { main.supportFragmentManager.fragments.filterIsInstance<HistoryFragmentV2>().any { it.requireArguments().getInt("intentid") == tab && it.isResumed } }
    }

    @Test
    fun theListsSplitAlertsFromOtherEventsAndAPullReloadsThem() {
        logIn()
        val now = System.currentTimeMillis()
        // Type 10 is the hypo alert an hour back.
        store(10, listOf(now - 60 * MINUTE), fromServer = true) { 3.5f }
        // The 30 type-7 records run every 5 minutes, spanning the last 150 minutes.
        store(7, (1..30).map { now - it * 5 * MINUTE }, fromServer = true) { 6f }
        CgmsApplication.boxStore.boxFor(InsulinEntity::class.java).put(InsulinEntity("Novorapid", 4f).apply {
            injectionTime = Date(now - 120 * MINUTE); authorizationId = UserManager.instance().userID
        })
        val main = openMain(R.id.navigation_history)

        val hypo = app.getString(R.string.hypo_item).replace(":", "")
        val insulin = app.getString(R.string.event_insulin)
        // Blank rows are dropped, so the all list expects only the hypo alert and the insulin
        // entry: the one 60 minutes back before the one 120 minutes back.
        assertEquals(listOf(hypo, insulin), rows(main, 0).filter { it.isNotEmpty() })
        showTab(main, R.string.history_alert, 1)
        assertEquals(listOf(hypo), rows(main, 1).filter { it.isNotEmpty() })
        showTab(main, R.string.history_other, 2)
        assertEquals(listOf(insulin), rows(main, 2).filter { it.isNotEmpty() })

        // a hyper alert stored meanwhile shows after a pull on the alerts list
        showTab(main, R.string.history_alert, 1)
        // This record is stored after the alerts list has loaded, so only a reload can show it.
        store(11, listOf(now - 10 * MINUTE), fromServer = true) { 12f }
        val list = main.supportFragmentManager.fragments.filterIsInstance<HistoryFragmentV2>()
            .first { it.requireArguments().getInt("intentid") == 1 }.requireView()
        val refresh = list.findViewById<SmartRefreshLayout>(R.id.refresh)
        val down = SystemClock.uptimeMillis()
        // Down at y 10, moves to 200 and 400, then up: a 390-pixel pull at x 100, with every event
        // sharing the one down time.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f)) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100f, y, 0))
        }
        waitFor { rows(main, 1).filter { it.isNotEmpty() }.size == 2 }
        // After the reload, the hyper alert of 10 minutes ago comes before the hypo alert of 60
        // minutes ago.
        assertEquals(listOf(app.getString(R.string.hyper_item).replace(":", ""), hypo), rows(main, 1).filter { it.isNotEmpty() })
    }
}
