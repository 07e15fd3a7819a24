/*
 * Handles the download-finished flag. It first closes any wait dialog, then opens PdfActivity when
 * the flag is true or shows an error tip when it is false.
 */
package com.zenlator.cgms.fragment

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.kongzue.dialog.v3.TipDialog
import com.kongzue.dialog.v3.WaitDialog
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.PdfActivity
import com.zenlator.cgms.util.LogUtils

class PadDownloadObserver(
    private val fragment: TrendsFragmentV2
) : Observer<Boolean?> {
    override fun onChanged(isFinish: Boolean?) {
        WaitDialog.dismiss();
        // A null flag throws here, after the wait dialog has already been dismissed.
        if (isFinish!!) {
            LogUtils.debug("下载完成....")
            val intent = Intent(fragment.activity as Context, PdfActivity::class.java)
            fragment.startActivity(intent)
        } else {
            // If the fragment is detached, activity is null and no error tip appears.
            fragment.activity?.let {
                it.runOnUiThread {
                    TipDialog.show(
                        it as AppCompatActivity,
                        fragment.resources.getString(R.string.error_agp),
                        TipDialog.TYPE.ERROR
                    )
                }
            }
        }
    }
}
