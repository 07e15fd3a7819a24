/*
 * Shows a modal agreement dialog whose text is built from string resources. In that text, the
 * Terms of Service and Privacy Policy phrases appear as tinted, underlined links that open
 * WebActivity with a title and url extra. The accept and cancel buttons report true or false
 * through onOk and then dismiss the dialog. show returns right after dialog.show(), so the caller
 * learns the choice only from the callback.
 */
package com.zenlator.cgms.dialog

import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.deadline.statebutton.StateButton
import com.kongzue.dialog.util.BaseDialog
import com.kongzue.dialog.v3.CustomDialog
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.WebActivity

object UserAgressDialog {
    fun show(context: AppCompatActivity, onOk: (Boolean) -> Unit) {
        var dialog = CustomDialog.build(context, R.layout.dialog_user_agree,
            object : CustomDialog.OnBindView {
                override fun onBind(dialog: CustomDialog?, v: View) {
                    var builder = SpannableStringBuilder()
                    builder.append(context.resources.getString(R.string.about_1))
                    var serviceSpan =
                        SpannableString(context.resources.getString(R.string.Terms_of_Service))
                    // Resolves appColorAccent from the activity theme once; the same color tints
                    // both links, and white is used when the attribute gives no color.
                    var colorAttrRes = context.theme.obtainStyledAttributes(
                        intArrayOf(R.attr.appColorAccent)
                    )
                    val color = colorAttrRes.getColor(0, Color.WHITE)
                    // recycle hands the TypedArray back to the framework, so it must come after
                    // the color has been read.
                    colorAttrRes.recycle()
                    // Both spans cover the whole phrase, from index 0 to its length, for example 0
                    // to 16 for a 16-character phrase.
                    serviceSpan.setSpan(
                        ForegroundColorSpan(color),
                        0,
                        context.resources.getString(R.string.Terms_of_Service).length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // updateDrawState repaints the phrase in the accent color with an underline,
                    // so it looks like a link even where the ClickableSpan styling applies.
                    serviceSpan.setSpan(object : ClickableSpan(){
                        override fun onClick(widget: View) {
                            // Passes the phrase as the page title and the matching url resource;
                            // the Privacy Policy span below does the same with its own strings.
                            var intent = Intent(context, WebActivity::class.java)
                            intent.putExtra("title", context.resources.getString(R.string.Terms_of_Service))
                            intent.putExtra("url", context.resources.getString(R.string.Terms_of_Service_url))
                            context.startActivity(intent)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = color
                            ds.isUnderlineText = true
                        }

                    },0,  context.resources.getString(R.string.Terms_of_Service).length,
                        SpannableString.SPAN_INCLUSIVE_EXCLUSIVE)
                    // Append order fixes the sentence: about_1, the terms link, txt_protocal_and,
                    // the privacy link, then about_2.
                    builder.append(serviceSpan)
                    builder.append(context.resources.getString(R.string.txt_protocal_and))
                    var privacySpan =
                        SpannableString(context.resources.getString(R.string.Privacy_Policy))
                    privacySpan.setSpan(
                        ForegroundColorSpan(color),
                        0,
                        context.resources.getString(R.string.Privacy_Policy).length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    privacySpan.setSpan(object : ClickableSpan(){
                        override fun onClick(widget: View) {
                            var intent = Intent(context, WebActivity::class.java)
                            intent.putExtra("title", context.resources.getString(R.string.Privacy_Policy))
                            intent.putExtra("url", context.resources.getString(R.string.Privacy_Policy_url))
                            context.startActivity(intent)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = color
                            ds.isUnderlineText = true
                        }

                    },0,  context.resources.getString(R.string.Privacy_Policy).length, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE)
                    builder.append(privacySpan)
                    builder.append(context.resources.getString(R.string.about_2))
                    v.findViewById<TextView>(R.id.tv_content).text = builder
                    // Without LinkMovementMethod the TextView would not deliver taps to the
                    // ClickableSpans, and the links would not open.
                    v.findViewById<TextView>(R.id.tv_content)
                        .setMovementMethod(LinkMovementMethod.getInstance());
                    // Here dialog is the onBind parameter, not the outer variable, so it is the
                    // dialog being bound; accepting reports true before dismissing.
                    v.findViewById<StateButton>(R.id.bt_ok).setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            onOk(true)
                            dialog!!.doDismiss()
                        }
                    })
                    v.findViewById<StateButton>(R.id.bt_cancel).setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            onOk(false)
                            dialog!!.doDismiss()
                        }
                    })
                }
            })
        // Stretches the custom layout to full width while its height follows the content.
        dialog.setCustomLayoutParams(RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        )
        dialog.setAlign(BaseDialog.ALIGN.DEFAULT)
        // Marks the dialog non-cancelable; onOk is called only from the two button handlers.
        dialog.setCancelable(false)
        dialog.show()
    }
}
