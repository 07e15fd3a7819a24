/*
 * Hosts the history screen as a tab strip of three titles (all, alert, other) over a ViewPager2
 * whose pages come from HistoryFragmentPagerAdapter. Tapping a tab passes its index straight to
 * the pager. Swiping is disabled, so the tabs are the only way to change pages.
 */
package com.zenlator.cgms.fragment

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.zenlator.cgms.R
import com.zenlator.cgms.adapter.HistoryFragmentPagerAdapter
import com.zenlator.cgms.adapter.HistoryNavAdapter

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class HistoryMainFragment : Fragment() {
    lateinit var mHomeNavAdapter: HistoryNavAdapter
    lateinit var mHistoryAdapter:HistoryFragmentPagerAdapter
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val root = inflater.inflate(R.layout.fragment_history_main, container, false)

        val  indexList = arrayOf(getString(R.string.history_all),getString(R.string.history_alert),getString(R.string.history_other)).toMutableList()

        // The click callback sets the tapped tab's index as the pager's current item without any
        // mapping, so the title order must match the page order.
        mHomeNavAdapter = HistoryNavAdapter(indexList, root.findViewById(R.id.history_nav_indicator)){
            root.findViewById<ViewPager2>(R.id.page_history).currentItem = it
        }
        val commonNavigator = CommonNavigator(context)
        commonNavigator.isAdjustMode = true  //均分
        commonNavigator.adapter = mHomeNavAdapter
        root.findViewById<MagicIndicator>(R.id.history_nav_indicator).navigator = commonNavigator
        // With user swiping off, pages change only through the tab callback above.
        root.findViewById<ViewPager2>(R.id.page_history).isUserInputEnabled = false
        // Pages are created through the host activity, which must be attached when the view is
        // created.
        mHistoryAdapter= HistoryFragmentPagerAdapter(activity!!)
        root.findViewById<ViewPager2>(R.id.page_history).adapter = mHistoryAdapter


        return root
    }

    override fun onResume() {
        super.onResume()
        // Fixes the orientation while this screen is resumed.
        activity?.requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
    }
}
