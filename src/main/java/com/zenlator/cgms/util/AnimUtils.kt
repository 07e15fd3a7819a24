/*
 * Animates a view's height open or shut over 450 ms, and showStatus picks the direction. expand
 * and collapse each measure the view at its parent's width with unlimited height, then run a
 * custom Animation that rewrites layoutParams.height on every frame and requests layout. The
 * parent must be a View, or the cast fails.
 */
package com.zenlator.cgms.util

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.interpolator.view.animation.FastOutLinearInInterpolator

object AnimUtils {

    fun showStatus(view: View, isExpandStatus: Boolean) {
        // The flag gives the current state, so false expands and true collapses.
        if (!isExpandStatus) {
            expand(view)
        } else {
            collapse(view)
        }
    }

    /**
     * 展开效果
     */
    fun expand(view: View) {
        // Takes the natural height first (the parent's width, any height), because the height is
        // set to 0 on the next lines.
        view.measure(View.MeasureSpec.makeMeasureSpec((view.parent as View).width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val measuredHeight = view.measuredHeight
        // The height is zeroed before the view is made visible, so it starts from nothing instead
        // of showing at full size.
        view.layoutParams.height = 0
        view.visibility = View.VISIBLE
        val animation: Animation = object : Animation() {
            protected override fun applyTransformation(
                interpolatedTime: Float,
                t: Transformation
            ) {
                // On the last frame the height becomes WRAP_CONTENT, so later content changes can
                // resize the view.
                if (interpolatedTime == 1f) {
                    view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    // For example, a measured height of 200 at interpolatedTime 0.5 gives 100 px.
                    view.layoutParams.height = (measuredHeight * interpolatedTime).toInt()
                }
                view.requestLayout()
            }
        }
        animation.duration = 450L
        animation.interpolator = FastOutLinearInInterpolator()
        view.startAnimation(animation)
    }

    /**
     * 收缩效果
     */
    fun collapse(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec((view.parent as View).width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val measuredHeight = view.measuredHeight
        val animation: Animation = object : Animation() {
            protected override fun applyTransformation(
                interpolatedTime: Float,
                t: Transformation
            ) {
                // On the last frame GONE removes the view from layout.
                if (interpolatedTime == 1f) {
                    view.visibility = View.GONE
                } else {
                    // For example, 200 at 0.25 gives 200 - 50 = 150 px left.
                    view.layoutParams.height =
                        measuredHeight-(measuredHeight * interpolatedTime).toInt()
                    view.requestLayout()
                }
            }
        }
        animation.duration = 450L
        animation.interpolator = FastOutLinearInInterpolator()
        view.startAnimation(animation)
    }
}
