package com.zenlator.cgms.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zenlator.cgms.R
import com.zenlator.cgms.manager.UnitManager
import java.util.Locale
import kotlin.math.roundToInt

/**
 * A horizontal ruler for picking a glucose value, shown in the current unit in its tv_number text.
 * Dragging the ruler changes the value by one step (0.1 mmol/L or 1 mg/dL) per tick.
 * currentValue follows the shown number, in the shown unit; a blank number reads as 0.
 */
class RulerWidget(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /** The ranges in mmol/L: a meter reading, a low alert, a high alert. */
    enum class RulerType(val min: Float, val max: Float) {
        NORMAL(1.1f, 33.3f),
        HYPO(3.1f, 5.6f),
        HYPER(6.7f, 22.2f)
    }

    private val numberView: TextView
    private val rulerView: RulerView

    /** The ruler position, in steps; min and max bound it. */
    private var step = 0
    private var minStep = 0
    private var maxStep = 0
    private var isMgPerDl = false

    val currentValue: Float
        get() = numberView.text.toString().toFloatOrNull() ?: 0f

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.widget_ruler, this, true)
        numberView = findViewById(R.id.tv_number)
        rulerView = RulerView(context)
        addView(rulerView, LayoutParams(LayoutParams.MATCH_PARENT, dp(64f)))
        setType(RulerType.NORMAL, 5f)
    }

    /**
     * Sets the range by type and shows value, given in mmol/L, in the current unit.
     */
    fun setType(type: RulerType, value: Float) {
        isMgPerDl = UnitManager.getGlucoseUnit() == UnitManager.GlucoseUnit.MG_PER_DL
        minStep = toStep(type.min)
        maxStep = toStep(type.max)
        moveTo(toStep(value))
    }

    private fun toStep(mmol: Float): Int =
        if (isMgPerDl) (mmol * 18).roundToInt() else (mmol * 10).roundToInt()

    private fun moveTo(newStep: Int) {
        step = newStep.coerceIn(minStep, maxStep)
        numberView.text = if (isMgPerDl) step.toString() else String.format(Locale.US, "%.1f", step / 10f)
        rulerView.invalidate()
    }

    private fun dp(value: Float): Int = (value * resources.displayMetrics.density).roundToInt()

    private inner class RulerView(context: Context) : View(context) {
        private val tickSpacing = dp(10f).toFloat()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = dp(1f).toFloat()
            color = numberView.currentTextColor
        }
        private val cursorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = dp(3f).toFloat()
            color = numberView.currentTextColor
        }
        private var lastX = 0f
        private var dragged = 0f

        override fun onDraw(canvas: Canvas) {
            val center = width / 2f
            val ticks = (center / tickSpacing).toInt() + 1
            for (i in -ticks..ticks) {
                val s = step + i
                if (s < minStep || s > maxStep) continue
                val x = center + i * tickSpacing - dragged
                val length = if (s % 10 == 0) height * 0.6f else if (s % 5 == 0) height * 0.4f else height * 0.25f
                canvas.drawLine(x, 0f, x, length, paint)
            }
            canvas.drawLine(center, 0f, center, height * 0.7f, cursorPaint)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    parent.requestDisallowInterceptTouchEvent(true)
                    lastX = event.x
                    dragged = 0f
                }
                MotionEvent.ACTION_MOVE -> {
                    dragged += lastX - event.x
                    lastX = event.x
                    val steps = (dragged / tickSpacing).toInt()
                    if (steps != 0) {
                        dragged -= steps * tickSpacing
                        moveTo(step + steps)
                    }
                    invalidate()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    dragged = 0f
                    // A touch without a drag still picks the value under the cursor.
                    moveTo(step)
                }
            }
            return true
        }
    }
}
