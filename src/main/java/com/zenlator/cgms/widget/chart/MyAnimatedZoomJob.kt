package com.zenlator.cgms.widget.chart

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import com.github.mikephil.charting.charts.CombinedChart

/**
 * Animates a chart's visible x range (its x axis minimum and maximum) to a new one. animators
 * counts the zooms running, so that touches can wait until they end.
 */
class MyAnimatedZoomJob(
    private val chart: CombinedChart,
    private val toMinimum: Float,
    private val toMaximum: Float
) {
    companion object {
        private const val DURATION = 300L

        var animators = 0
            private set
    }

    fun start() {
        val fromMinimum = chart.xAxis.axisMinimum
        val fromMaximum = chart.xAxis.axisMaximum
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = DURATION
        animator.addUpdateListener {
            val fraction = it.animatedValue as Float
            chart.xAxis.axisMinimum = fromMinimum + (toMinimum - fromMinimum) * fraction
            chart.xAxis.axisMaximum = fromMaximum + (toMaximum - fromMaximum) * fraction
            chart.invalidate()
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                animators++
            }

            override fun onAnimationEnd(animation: Animator) {
                animators--
            }
        })
        animator.start()
    }
}
