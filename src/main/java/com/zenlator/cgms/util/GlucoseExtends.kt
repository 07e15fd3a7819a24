package com.zenlator.cgms.util

import android.content.res.Resources
import androidx.core.os.ConfigurationCompat
import com.zenlator.cgms.manager.UnitManager
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import kotlin.math.roundToInt

/**
 * Glucose is stored in mmol/L; these turn it into the display unit of UnitManager.glucoseUnit
 * (mg/dL = mmol/L x 18) and back.
 */
private const val MG_PER_DL_PER_MMOL_PER_L = 18f

private fun isMgPerDl() = UnitManager.glucoseUnit == UnitManager.GlucoseUnit.MG_PER_DL

/** The display-unit number for charts. */
fun Float.toGlucoseValue(): Float = if (isMgPerDl()) this * MG_PER_DL_PER_MMOL_PER_L else this

@JvmName("toGlucoseValueOf")
fun toGlucoseValue(value: Float): Float = value.toGlucoseValue()

/** A display-unit number (e.g. from a ruler) back in mmol/L. */
fun fromGlucoseValue(value: Float): Float = if (isMgPerDl()) value / MG_PER_DL_PER_MMOL_PER_L else value

/** The value without unit, in the locale of res: mmol/L with one decimal ("5.6"), mg/dL whole ("101"). */
fun Float.toGlucoseString(res: Resources): String {
    val locale = ConfigurationCompat.getLocales(res.configuration)[0]
    return if (isMgPerDl()) {
        DecimalFormat("0", DecimalFormatSymbols.getInstance(locale)).format(toGlucoseValue().roundToInt())
    } else {
        DecimalFormat("0.0", DecimalFormatSymbols.getInstance(locale)).format(this)
    }
}

fun Double.toGlucoseString(res: Resources): String = toFloat().toGlucoseString(res)

fun Float.toGlucoseStringWithUnit(res: Resources): String = toGlucoseString(res) + " " + UnitManager.glucoseUnit.text

@JvmName("glucoseStringWithUnitOf")
fun toGlucoseStringWithUnit(value: Float, res: Resources): String = value.toGlucoseStringWithUnit(res)

/** A CGA threshold for its %s title: whole in mg/dL (101), else as it is (5.6). */
fun Float.toCgatInt(): Any = if (isMgPerDl()) toGlucoseValue().roundToInt() else this
