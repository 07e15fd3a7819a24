/*
 * Turns a TextView into a countdown retry button. Each tick disables clicks and shows the whole
 * seconds left before the retry text, and onFinish restores the plain text and clickability.
 */
package com.zenlator.cgms.util

import android.content.Context
import android.os.CountDownTimer
import android.widget.TextView
import com.zenlator.cgms.R

class CountDownTimerUtils(
    context: Context,
    textView: TextView,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {
    private val mTextView: TextView = textView
    private val mContext: Context

    override fun onTick(millisUntilFinished: Long) {
        mTextView.isClickable = false
        mTextView.text =
            (millisUntilFinished / 1000).toString() + "s " + mContext.resources
                .getString(R.string.bt_retry)
    }

    override fun onFinish() {
        mTextView.text = mContext.resources.getString(R.string.bt_retry)
        mTextView.isClickable = true
    }

    init {
        mContext = context
    }
}
