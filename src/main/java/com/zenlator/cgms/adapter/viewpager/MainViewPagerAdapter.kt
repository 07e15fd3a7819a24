/*
 * Supplies the main pager's five pages: HistoryMainFragment, TrendsFragmentV2, HomeFragment,
 * BgFragment and EventFragment, in that order. Each fragment is created once with the adapter, and
 * getItem returns that same instance every time its position is asked for.
 */
package com.zenlator.cgms.adapter.viewpager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zenlator.cgms.fragment.BgFragment
import com.zenlator.cgms.fragment.EventFragment
import com.zenlator.cgms.fragment.HistoryMainFragment
import com.zenlator.cgms.fragment.HomeFragment
import com.zenlator.cgms.fragment.TrendsFragmentV2

/**
 * The behavior flag is passed unchanged to FragmentPagerAdapter.
 */
class MainViewPagerAdapter(fm: FragmentManager,
                           behavior: Int)
    : FragmentPagerAdapter(fm, behavior) {

    private var historyFragment = HistoryMainFragment()
    private var trendsFragment = TrendsFragmentV2()
    private var homeFragment = HomeFragment()
    private var bgFragment = BgFragment()
    private var eventFragment = EventFragment()

    override fun getItem(position: Int): Fragment {
        // Positions outside 0–4 fall back to homeFragment, although getCount keeps the pager at
        // five pages.
        return when (position) {
            0 -> historyFragment
            1 -> trendsFragment
            2 -> homeFragment
            3 -> bgFragment
            4 -> eventFragment
            else -> homeFragment
        }
    }

    override fun getCount(): Int {
        return 5
    }
}
