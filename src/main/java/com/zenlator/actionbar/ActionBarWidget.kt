package com.zenlator.actionbar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zenlator.cgms.R

/**
 * The screens' title bar: a back icon on the left, the title with a drop-down icon beside it, and
 * an icon on the right (share, scan, settings...) that each screen sets in its layout.
 */
class ActionBarWidget(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val leftIcon: View
    val title: TextView
    val rightTitleIcon: View?
    val rightIcon: ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_action_bar, this, true)
        leftIcon = findViewById(R.id.iv_left)
        title = findViewById(R.id.tv_bar_title)
        rightTitleIcon = findViewById(R.id.iv_title_right)
        rightIcon = findViewById(R.id.iv_right)

        val attrsArray = context.obtainStyledAttributes(attrs, R.styleable.ActionBarWidget)
        title.text = attrsArray.getString(R.styleable.ActionBarWidget_title)
        leftIcon.visibility =
            if (attrsArray.getBoolean(R.styleable.ActionBarWidget_showLeftIcon, true)) VISIBLE else GONE
        val rightIconId = attrsArray.getResourceId(R.styleable.ActionBarWidget_rightIcon, 0)
        if (rightIconId != 0) {
            rightIcon.setImageResource(rightIconId)
            rightIcon.visibility = VISIBLE
        }
        attrsArray.recycle()
    }

    fun setTitle(text: CharSequence?) {
        title.text = text
    }

    /**
     * 1 shows the drop-down icon beside the title, 0 hides it.
     */
    fun setTitleRightIcon(show: Int) {
        rightTitleIcon?.visibility = if (show == 1) VISIBLE else GONE
    }
}
