package com.zenlator.edititem

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * A number field kept within a region: input that would go above the maximum is refused, and a
 * value below the minimum is raised to it when the field loses focus.
 */
class RegionNumberEditText : AppCompatEditText {
    private var max = Int.MAX_VALUE
    private var min = Int.MIN_VALUE

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val value = text.toString().toFloatOrNull()
                if (value != null && value < min) {
                    setText(min.toString())
                }
            }
        }
    }

    /**
     * Argument order is max, then min.
     */
    fun setRegion(max: Int, min: Int) {
        this.max = max
        this.min = min
        // A new InputFilter array: the present one may be typed narrower (e.g. DigitFilter[]).
        filters = arrayOf(*filters, InputFilter { source, start, end, dest, dstart, dend ->
            val result = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString())
            val value = result.toString().toFloatOrNull()
            if (value != null && value > this.max) "" else null
        })
    }
}
