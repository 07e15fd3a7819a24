package com.zenlator.cgat

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Two days of 288 slots with five readings (mmol/L): day 0 has 3.0, 5.0, 12.0 in slots 0-2, day 1
 * has 5.0, 7.0 in slots 0-1; every other slot is missing (0).
 */
class CGATest {
    private val cga = CGA(arrayOf(
        DoubleArray(288).also { it[0] = 3.0; it[1] = 5.0; it[2] = 12.0 },
        DoubleArray(288).also { it[0] = 5.0; it[1] = 7.0 }
    ))

    @Test
    fun periodFiguresPerDayThenForThePeriod() {
        assertArrayEquals(doubleArrayOf(3.0, 2.0, 5.0), cga.periodNUM, 0.0)
        // means 20 / 3, 12 / 2, 32 / 5
        assertArrayEquals(doubleArrayOf(20.0 / 3, 6.0, 6.4), cga.periodMBG, 1e-9)
        // below 3.9, 3.9 to 10 (10 included), above 10, in percent
        val pt = cga.getPeriodPT(doubleArrayOf(0.0, 3.9, 10.0, 30.0))
        assertArrayEquals(doubleArrayOf(100.0 / 3, 100.0 / 3, 100.0 / 3), pt[0], 1e-9)
        assertArrayEquals(doubleArrayOf(0.0, 100.0, 0.0), pt[1], 1e-9)
        assertArrayEquals(doubleArrayOf(20.0, 60.0, 20.0), pt[2], 1e-9)
        val edges = CGA(arrayOf(doubleArrayOf(3.9, 10.0)))
        assertArrayEquals(doubleArrayOf(0.0, 100.0, 0.0), edges.getPeriodPT(doubleArrayOf(0.0, 3.9, 10.0, 30.0)).last(), 1e-9)
    }

    @Test
    fun dailyTrendPerSlotOverTheDays() {
        val mean = cga.getDailyTrendMean()
        assertEquals(288, mean.size)
        assertEquals(4.0, mean[0], 1e-9)
        assertEquals(6.0, mean[1], 1e-9)
        assertEquals(12.0, mean[2], 1e-9)
        assertTrue(mean[3].isNaN())
        // slot 0 holds {3, 5}: the 1st value stands at 25 %, the 2nd at 75 %, linear between
        assertEquals(3.0, cga.getDailyTrendPrctile(10.0)[0], 1e-9)
        assertEquals(4.0, cga.getDailyTrendPrctile(50.0)[0], 1e-9)
        assertEquals(5.0, cga.getDailyTrendPrctile(90.0)[0], 1e-9)
        assertTrue(cga.getDailyTrendPrctile(25.0)[3].isNaN())
    }

    @Test
    fun riskIndexAndHbA1c() {
        // f(BG) = 1.509 ((ln 18 BG)^1.084 - 5.381): f(3) = -1.35873, f(5) = -0.41530, f(7), f(12) > 0;
        // LBGI = 10 (1.35873^2 + 2 x 0.41530^2) / 5
        assertEquals(4.38217, cga.lbgi, 1e-4)
        // (6.4 + 2.59) / 1.59
        assertEquals(5.65409, cga.getHBA1C(), 1e-4)
        val empty = CGA(arrayOf(DoubleArray(288)))
        assertTrue(empty.getHBA1C().isNaN())
        assertTrue(empty.lbgi.isNaN())
        assertEquals(0.0, empty.periodNUM.last(), 0.0)
    }
}
