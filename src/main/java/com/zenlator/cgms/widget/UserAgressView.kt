/*
 * Inflates dialog_user_agree into this frame and fills tv_content with one spanned text. The
 * strings about_1, txt_protocal_and and about_2 surround two tappable titles, and each title opens
 * WebActivity on its own page. setOnClick attaches the two button listeners, and a second call
 * replaces the first.
 */
package com.zenlator.cgms.widget

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.WebActivity

/**
 * The agreement shown on first launch: the text links to the Terms of Service and the Privacy
 * Policy, and the user accepts (0) or declines (1).
 */
class UserAgressView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.dialog_user_agree, this, true)
        // The accent colour comes from the theme attribute appColorAccent, with white when the
        // theme gives no colour for it.
        val color = context.theme.obtainStyledAttributes(intArrayOf(R.attr.appColorAccent)).getColor(0, Color.WHITE)
        val text = SpannableStringBuilder()
        text.append(context.getString(R.string.about_1))
        text.append(link(R.string.Terms_of_Service, R.string.Terms_of_Service_url, color))
        text.append(context.getString(R.string.txt_protocal_and))
        text.append(link(R.string.Privacy_Policy, R.string.Privacy_Policy_url, color))
        text.append(context.getString(R.string.about_2))
        findViewById<TextView>(R.id.tv_content).text = text
        // Without LinkMovementMethod the spans are drawn, but taps never reach
        // ClickableSpan.onClick.
        findViewById<TextView>(R.id.tv_content).movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * The listener gets 0 when the user accepts and 1 when the user declines.
     */
    fun setOnClick(listener: (Int) -> Unit) {
        findViewById<View>(R.id.bt_ok).setOnClickListener { listener(0) }
        findViewById<View>(R.id.bt_cancel).setOnClickListener { listener(1) }
    }

    /** The title as a link that opens url in WebActivity. */
    private fun link(title: Int, url: Int, color: Int): SpannableString {
        // The span covers the whole title, so a tap anywhere on it opens the page.
        val span = SpannableString(context.getString(title))
        span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Both extras are read from resources at tap time, not when the span is built.
                val intent = Intent(context, WebActivity::class.java)
                intent.putExtra("title", context.getString(title))
                intent.putExtra("url", context.getString(url))
                context.startActivity(intent)
            }

            // Replaces the default link drawing: the text takes the accent colour instead of the
            // link colour and stays underlined.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                ds.isUnderlineText = true
            }
        }, 0, span.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return span
    }
}
