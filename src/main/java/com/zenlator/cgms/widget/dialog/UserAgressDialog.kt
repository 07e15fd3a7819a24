/*
 * Builds the dialog body as one styled string: an opening text, an underlined Terms of Service
 * link, a joining text, an underlined Privacy Policy link and a closing text, with both links in
 * one color read once from the theme. OK and Cancel then pass true or false to onOk and dismiss.
 * onCreateDialogView does all the work. It uses the context field, not the fragment's own context,
 * for inflation, strings and starting activities.
 */
package com.zenlator.cgms.widget.dialog

import android.content.Intent
import android.content.res.TypedArray
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.WebActivity

/**
 * Dialog asking the user to accept or decline; the Terms of Service and Privacy Policy links
 * inside it open in WebActivity. context and onOk are set through the two-argument constructor; a
 * dialog that the system recreates through the no-argument constructor has neither and closes.
 */
class UserAgressDialog : AbstractCustomDialogFragment {
    /**
     * Root of the inflated dialog_user_agree layout, assigned only in onCreateDialogView.
     */
    lateinit var v: View
    /**
     * Activity used for inflating, reading strings and starting WebActivity; set only by the
     * two-argument constructor.
     */
    lateinit var context: AppCompatActivity
    lateinit var onOk: (Boolean) -> Unit

    constructor() : super()

    constructor(context: AppCompatActivity, onOk: (Boolean) -> Unit) : this() {
        this.context = context
        this.onOk = onOk
    }

    override fun onCreateDialogView(): View {
        // Both constructor fields are set together, so checking onOk also covers context. A
        // recreated dialog gets an empty placeholder view and closes instead of throwing on an
        // uninitialized lateinit field.
        if (!::onOk.isInitialized) return View(requireContext()).also { dismiss() }
        v = LayoutInflater.from(context).inflate(R.layout.dialog_user_agree, null)
        val spannable: SpannableStringBuilder = SpannableStringBuilder().apply {
            append(context.resources.getString(R.string.about_1))
            val serviceText = context.resources.getString(R.string.Terms_of_Service)
            val serviceSp = SpannableString(serviceText)
            // The array holds one attribute, so index 0 below refers to appColorAccent; the array
            // is recycled right after the read.
            val typedArray: TypedArray = context.theme.obtainStyledAttributes(intArrayOf(R.attr.appColorAccent))
            // White when the theme has no appColorAccent.
            val color = typedArray.getColor(0, Color.WHITE)
            typedArray.recycle()
            val colorSpan = ForegroundColorSpan(color)
            // The range 0 to length covers the whole link text.
            serviceSp.setSpan(
                colorSpan, 0,
                context.resources.getString(R.string.Terms_of_Service).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // A tap opens WebActivity with the link's title and URL as the "title" and "url"
            // extras.
            val clickSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(context, WebActivity::class.java)
                    intent.putExtra("title", context.resources.getString(R.string.Terms_of_Service))
                    intent.putExtra("url", context.resources.getString(R.string.Terms_of_Service_url))
                    context.startActivity(intent)
                }

                // Forces the accent color and an underline so the link does not take the
                // TextView's default link color.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = color // 设置文本的颜色
                    ds.setUnderlineText(true)
                }
            }
            // The text of a SpannableString cannot change, so this flag differing from the color
            // span's flag changes nothing that is drawn.
            serviceSp.setSpan(
                clickSpan, 0,
                context.resources.getString(R.string.Terms_of_Service).length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // Appending copies the spans, shifted to where the link text lands in the builder.
            append(serviceSp)
            append(context.resources.getString(R.string.txt_protocal_and))
            val policyText = context.resources.getString(R.string.Privacy_Policy)
            val policySp = SpannableString(policyText)
            val colorSpan2 = ForegroundColorSpan(color)
            policySp.setSpan(
                colorSpan2, 0,
                context.resources.getString(R.string.Privacy_Policy).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val clickSpan2: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(context, WebActivity::class.java)
                    intent.putExtra("title", context.resources.getString(R.string.Privacy_Policy))
                    intent.putExtra("url", context.resources.getString(R.string.Privacy_Policy_url))
                    context.startActivity(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = color // 设置文本的颜色
                    ds.setUnderlineText(true)
                }
            }
            policySp.setSpan(
                clickSpan2, 0, context.resources.getString(R.string.Privacy_Policy).length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            append(policySp)
            append(context.resources.getString(R.string.about_2))
        }
        // 查找内部视图
        v.findViewById<TextView>(R.id.tv_content).apply {
            text = spannable
        }
        // The ClickableSpan onClick handlers fire only with LinkMovementMethod set; without it the
        // links are drawn but taps do nothing.
        v.findViewById<TextView>(R.id.tv_content).movementMethod = LinkMovementMethod.getInstance()
        v.findViewById<TextView>(R.id.bt_ok).apply {
            setOnClickListener {
                // The result is reported before the dialog closes.
                onOk.invoke(true)
                dismiss()
            }
        }
        v.findViewById<TextView>(R.id.bt_cancel).apply {
            setOnClickListener {
                onOk.invoke(false)
                dismiss()
            }
        }
        return v
    }

}
