/*
 * Supplies a ViewPager2 with a fixed number of history pages, each a fresh HistoryFragmentV2 whose
 * arguments carry that page's position under the key "intentid".
 */
package com.zenlator.cgms.adapter

import android.os.Bundle
import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.zenlator.cgms.fragment.HistoryFragmentV2

class HistoryFragmentPagerAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {

    private val fragments = SparseArray<Fragment>()

    /**
     * A new fragment is built on every call and never reused. Position 1, for example, yields a
     * fragment whose "intentid" argument is 1.
     */
    override fun createFragment(position: Int): Fragment {
        val fragment = HistoryFragmentV2()
        val bundle = Bundle()
        bundle.putInt("intentid", position)
        fragment.arguments = bundle
        return fragment
    }

    /**
     * Positions 0 to 2 are the only ones the pager requests.
     */
    override fun getItemCount(): Int = 3

    companion object {
        const val PAGE_HOME = 0
        const val PAGE_FIND = 1
        const val PAGE_INDICATOR = 2
        const val PAGE_OTHERS = 3
    }
}
