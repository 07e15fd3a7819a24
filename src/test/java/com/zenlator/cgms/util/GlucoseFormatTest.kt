/*
 * Checks the glucose helpers in both units. With MMOL_PER_L, values pass through unchanged and
 * print with one decimal. With MG_PER_DL, they are multiplied by 18 and rounded to whole numbers.
 * The unit is global state, so each test sets it first.
 */
package com.zenlator.cgms.util

import android.app.Application
import com.zenlator.cgms.manager.UnitManager
import com.zenlator.cgms.manager.UnitManager.GlucoseUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Glucose is kept in mmol/L and shown in the chosen unit (mg/dL = mmol/L x 18).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GlucoseFormatTest {
    /**
     * Resources of the plain Application, which give the unit texts.
     */
    private val res get() = RuntimeEnvironment.getApplication().resources

    @Test
    fun mmolPerLitreShowsOneDecimal() {
        UnitManager.setGlucoseUnit(GlucoseUnit.MMOL_PER_L)
        assertEquals("5.6", 5.6f.toGlucoseString(res))
        assertEquals("4.4", 4.4.toGlucoseString(res))
        assertEquals("10.0 mmol/L", 10f.toGlucoseStringWithUnit(res))
        assertEquals("3.9 mmol/L", toGlucoseStringWithUnit(3.9f, res))
        assertEquals(3.9f, toGlucoseValue(3.9f), 0f)
        assertEquals(3.9f, fromGlucoseValue(3.9f), 0f)
        assertEquals(5.6f, 5.6f.toCgatInt())
    }

    @Test
    fun milligramsPerDecilitreShowWholeNumbers() {
        UnitManager.setGlucoseUnit(GlucoseUnit.MG_PER_DL)
        // 5.6 x 18 = 100.8 rounds to 101, and 4.4 x 18 = 79.2 to 79.
        assertEquals("101", 5.6f.toGlucoseString(res))
        assertEquals("79", 4.4.toGlucoseString(res))
        assertEquals("180 mg/dL", 10f.toGlucoseStringWithUnit(res))
        // 3.9 x 18 = 70.2 shows as 70.
        assertEquals("70 mg/dL", toGlucoseStringWithUnit(3.9f, res))
        assertEquals(180f, 10f.toGlucoseValue(), 0.001f)
        assertEquals(10f, fromGlucoseValue(180f), 0.001f)
        assertEquals(101, 5.6f.toCgatInt())
    }
}
