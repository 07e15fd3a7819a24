/*
 * Pairs an integer name with a value that getValue formats by a DecimalFormat pattern.
 */
package com.zenlator.cgms.entity

import java.text.DecimalFormat

class CgatEntity(
    val name: Int,
    val normal: String,
    private val value: Double,
    private val format: String,
    var needUnit: Boolean = false
) {

    /**
     * Returns "- -" for NaN; otherwise, for example, pattern "0.0" turns 5.67 into "5.7".
     */
    fun getValue(): String {
        return if (value.isNaN()) {
            "- -"
        } else {
            DecimalFormat(format).format(value)
        }
    }
}
