/*
 * Reacts to each report URL it is given. When a network is available, it posts a wait dialog to
 * the main thread, starts downloading that URL and schedules the dialog's dismissal. With no
 * network, it shows a network-error tip on the fragment's activity UI thread instead.
 */
package com.zenlator.cgms.fragment

import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.kongzue.dialog.v3.TipDialog
import com.kongzue.dialog.v3.WaitDialog
import com.zenlator.cgms.R
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.util.NetworkUtil
import com.zenlator.cgms.util.UtilHelper

class AssessReportObserver(
    private val fragment: TrendsFragmentV2
) : Observer<String?> {
    override fun onChanged(url: String?) {
        LogUtils.debug("生成报告 $url，开始下载...")
        if (NetworkUtil.isNetworkAvailable(fragment.context)) {
            Handler(Looper.getMainLooper()).post {
                WaitDialog.show(fragment.activity as AppCompatActivity, "")
            }
            // A null url throws here.
            UtilHelper.download(url!!)
            // The no-argument Handler binds to the calling thread's Looper. 200000 ms is 200
            // seconds, a late fallback, since PadDownloadObserver also dismisses the wait dialog
            // when a download result arrives.
            Handler().postDelayed({
                WaitDialog.dismiss()
            }, 200000)
        } else {
            fragment.activity?.runOnUiThread {
                TipDialog.show(
                    fragment.activity as AppCompatActivity,
                    fragment.resources.getString(R.string.net_error),
                    TipDialog.TYPE.ERROR
                )
            }
        }
    }
}
