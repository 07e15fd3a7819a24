/*
 * Handles a click on the right icon. It first checks that the fragment has at least five days'
 * worth of glucose readings and that its selected range spans no more than 13 days. If both hold,
 * a confirm dialog leads to a health-data request through the view model, or a network-error tip
 * when offline. Otherwise, a dialog sends the user to the calendar to pick another range.
 */
package com.zenlator.cgms.fragment

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.kongzue.dialog.v3.TipDialog
import com.zenlator.cgms.R
import com.zenlator.cgms.dialog.ConfirmDialog
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.util.NetworkUtil

class RightIconClickListener(
    private val fragment: TrendsFragmentV2
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // This is the span in milliseconds, and it throws if either date is null.
        val span = (fragment.endDate!!.time - fragment.startDate!!.time)
        LogUtils.data("mNumGlucose ${fragment.mNumGlucose}")
        // 13 * 24 * 3600 * 1000 = 1,123,200,000 ms, which fits in an Int. A range ending exactly
        // 13 days after its start passes, while one a millisecond longer goes to the calendar
        // dialog.
        if (fragment.mNumGlucose >= fragment.ONE_DAY_NUM_GLUCOSE * 5 && span <= 13 * 24 * 3600 * 1000) { // 至少5天的数据且时间跨度不超过13天
            ConfirmDialog.show(
                fragment.activity as AppCompatActivity,
                fragment.getString(R.string.trends_title_agp),
                fragment.getString(R.string.trends_content_agp),
                {
                    // Connectivity is checked only when the user confirms, not when the icon is
                    // clicked.
                    if (NetworkUtil.isNetworkAvailable(fragment.context)) {
                        fragment.vm.getUserHealth()
                    } else {
                        TipDialog.show(
                            fragment.activity as AppCompatActivity,
                            fragment.resources.getString(R.string.net_error),
                            TipDialog.TYPE.ERROR
                        )
                    }
                })
        } else {
            ConfirmDialog.show(
                fragment.activity as AppCompatActivity,
                fragment.getString(R.string.trends_gap_time_title),
                fragment.getString(R.string.trends_gap_time_content),
                {
                    fragment.openCal()
                })
        }
    }
}
