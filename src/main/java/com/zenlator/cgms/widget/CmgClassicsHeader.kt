/*
 * A pull-to-refresh header for the SmartRefresh layout that swaps the library's classic labels for
 * app string resources and shows times in a short month-day format. The layout drives it through
 * onStateChanged, which sets the title, arrow rotation and progress visibility for each refresh
 * state, and onFinish, which stops the progress animation and shows the success or failure label.
 * setLastUpdateTime and setTimeFormat share mLastTime and mFormat, so the last-update line is
 * rebuilt whenever either changes.
 */
package com.zenlator.cgms.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.View

import com.zenlator.cgms.R
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@SuppressLint("RestrictedApi")
class CmgClassicsHeader : ClassicsHeader {

    /**
     * Labels are read from resources once, at construction, and are public vars so callers can
     * replace them; REFRESHING and LOADING use the same resource.
     */
    internal var REFRESH_HEADER_PULLDOWN: String = resources.getString(R.string.refresh_can_loading)
    var REFRESH_HEADER_REFRESHING: String = resources.getString(R.string.refresh_loading)
    var REFRESH_HEADER_LOADING: String = resources.getString(R.string.refresh_loading)
    var REFRESH_HEADER_LASTTIME: String = resources.getString(R.string.refresh_last_time)
    var REFRESH_HEADER_SECOND_FLOOR: String = resources.getString(R.string.refresh_send_floor)
    var REFRESH_HEADER_RELEASE: String = resources.getString(R.string.refresh_release)
    var REFRESH_HEADER_FINISH: String = resources.getString(R.string.refresh_complete)
    var REFRESH_HEADER_FAILED: String = resources.getString(R.string.refresh_failed)

    /**
     * For March 7 at 2:05 PM this pattern gives "3-7 14:05"; the locale is taken when the header
     * is built.
     */
    var mShortFormat: DateFormat = SimpleDateFormat("M-d HH:mm", Locale.getDefault())

    constructor(context: Context?) :
        super(context)

    constructor(context: Context, attrs: AttributeSet) :
        super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr)

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so mShortFormat is
     * already set when this runs and replaces the inherited format.
     */
    init {
        setTimeFormat(mShortFormat)
    }

    /**
     * Only delegates to the parent implementation.
     */
    override fun setLastUpdateText(text: CharSequence?): ClassicsHeader {
        return super.setLastUpdateText(text)
    }

    /**
     * Shows the last update time with the custom label and stores it in the shared preferences.
     */
    override fun setLastUpdateTime(time: Date?): ClassicsHeader {
        mLastTime = time
        // The label and the formatted date are joined with no separator, so any spacing must be
        // part of the string resource.
        mLastUpdateText.setText(REFRESH_HEADER_LASTTIME + mFormat.format(time))
        // Saving is skipped in the layout editor preview, when there is no preferences object and
        // when the time is null.
        if (mShared != null && !isInEditMode && time != null) {
            mShared!!.edit().putLong(KEY_LAST_UPDATE_TIME, time.time).apply()
        }
        return this
    }

    override fun setTimeFormat(format: DateFormat?): ClassicsHeader {
        mFormat = format
        // A format set before any time exists is stored but leaves the text unchanged.
        if (mLastTime != null) {
            mLastUpdateText.setText(REFRESH_HEADER_LASTTIME + mFormat.format(mLastTime))
        }
        return this
    }

    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        //stop the progress animation
        if (mProgressDrawable != null) {
            // Prefers the dedicated progress drawable, then the view's own drawable if it can
            // animate, and otherwise eases the view's rotation back to 0 over 300 ms.
            mProgressDrawable!!.stop()
        } else {
            val drawable = mProgressView.drawable
            if (drawable is Animatable) {
                drawable.stop()
            } else {
                mProgressView.animate().rotation(0f).duration = 300
            }
        }

        mProgressView.visibility = GONE
        if (success) {
            mTitleText.text = REFRESH_HEADER_FINISH
            //refresh the last update time
            if (mLastTime != null) {
                setLastUpdateTime(Date())
            }
        } else {
            mTitleText.text = REFRESH_HEADER_FAILED
        }
        // The layout uses this returned duration from onFinish.
        return mFinishDuration
    }

    override fun onStateChanged(refreshLayout: RefreshLayout?, oldState: RefreshState?, newState: RefreshState?) {
        when (newState) {
            RefreshState.None ->{
                // Idle resets everything, and the last-update line appears only when enabled.
                mLastUpdateText.visibility = if (mEnableLastTime) View.VISIBLE else View.GONE
                mTitleText.text = REFRESH_HEADER_PULLDOWN
                mArrowView.visibility = View.VISIBLE
                mProgressView.visibility= View.GONE
                mArrowView.animate().rotation(0f)
            }

            RefreshState.PullDownToRefresh-> {
                mTitleText.text = REFRESH_HEADER_PULLDOWN
                mArrowView.visibility = View.VISIBLE
                mProgressView.visibility = View.GONE
                mArrowView.animate().rotation(0f)
            }

            // Both states look the same: spinner shown, arrow hidden.
            RefreshState.Refreshing,RefreshState.RefreshReleased-> {
                mTitleText.text = REFRESH_HEADER_REFRESHING
                mProgressView.visibility = View.VISIBLE
                mArrowView.visibility = View.GONE
            }
            // The arrow flips to 180 degrees once releasing would refresh, and turns back to 0 for
            // second floor.
            RefreshState.ReleaseToRefresh->{ mTitleText.text = REFRESH_HEADER_RELEASE; mArrowView.animate().rotation(180f) }
            RefreshState.ReleaseToTwoLevel->{ mTitleText.text = REFRESH_HEADER_SECOND_FLOOR; mArrowView.animate().rotation(0f) }
            RefreshState.Loading->{
                mArrowView.visibility = View.GONE
                mProgressView.visibility = View.GONE
                // INVISIBLE keeps the line's space while loading, so the header height does not
                // jump.
                mLastUpdateText.visibility = if (mEnableLastTime) View.INVISIBLE else View.GONE
                mTitleText.text = REFRESH_HEADER_LOADING
            }
            else -> {}
        }
    }
}
