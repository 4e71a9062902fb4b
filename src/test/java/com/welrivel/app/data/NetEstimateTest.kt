/*
 * Tests cost per mile, per-load net math, and the rate calculator with its text formatting.
 */
package com.welrivel.app.data

import org.junit.Assert.*
import org.junit.Test

class NetEstimateTest {
    private fun s(costMi: String = "", mpg: String = "", diesel: String = "", fixed: String = "0") =
        CostSettings(costMi, mpg, diesel, fixed)

    @Test fun costPerMilePrecedence() {
        assertEquals(12.5, CostModel.parseNumber(" 12.5 mpg")!!, 0.0)
        // The number must lead the text, and "1e999" overflows to infinity and is refused.
        for (bad in listOf("mpg 12", "", "1e999")) assertNull(CostModel.parseNumber(bad))
        // A parsable manual cost/mi wins, even zero.
        assertEquals(0.0, CostModel.costPerMile(s(costMi = "0", mpg = "8", diesel = "4")), 0.0)
        // Fuel is 4.00 / 8 mpg = 0.50, and adding the fixed 0.35 gives 0.85. With cost/mi "n/a"
        // and a blank fixed cost, the fuel part alone gives 0.5.
        assertEquals(0.85, CostModel.costPerMile(s(mpg = "8", diesel = "4.00", fixed = "0.35")), 1e-9)
        assertEquals(0.5, CostModel.costPerMile(s(costMi = "n/a", mpg = "8", diesel = "4", fixed = "")), 1e-9)
        // A zero mpg or a missing diesel price falls back to 1.85.
        assertEquals(1.85, CostModel.costPerMile(s(mpg = "0", diesel = "4")), 0.0)
        assertEquals(1.85, CostModel.costPerMile(s(mpg = "8")), 0.0)
    }

    @Test fun mathForNeedsRateAndMiles() {
        val m = CostModel.mathFor(Load(rate = 2000, miles = 500), null, s(costMi = "1.85"))
        // 500 mi × 1.85 = 925, so net is 2000 − 925 = 1075 and the rate per mile is 2000 / 500 =
        // 4.0.
        assertEquals(1075.0, m.net!!, 1e-9); assertEquals(4.0, m.rpm!!, 1e-9); assertTrue(m.hasNet)
        val unrated = CostModel.mathFor(Load(rate = 0, miles = 500), null, s(costMi = "1.85"))
        assertNull(unrated.net); assertNull(unrated.rpm); assertFalse(unrated.hasNet)
        // Without posted miles the estimate is used: one degree of latitude is 82 road miles.
        val geo = GeoIndex.fromJson("""{"cities":{"a, tx":[33.0,-97.0],"b, tx":[34.0,-97.0]},"states":{}}""")
        val lane = Load(origin = "A, TX", dest = "B, TX", rate = 820, miles = 0)
        // With no posted miles, the 82 estimated miles are used: 820 − 82 × 1.0 = 738.
        assertEquals(738.0, CostModel.mathFor(lane, geo, s(costMi = "1")).net!!, 1e-9)
        val unknown = CostModel.mathFor(lane, null, s(costMi = "1"))
        assertEquals(0, unknown.miles); assertFalse(unknown.hasMiles); assertNull(unknown.net)
    }

    @Test fun calculateCountsDeadheadInCostButNotRpm() {
        // Rate per mile uses loaded miles only: 1000 / 400 = 2.5. Cost adds deadhead: (400 + 100)
        // × 1.85 = 925, so net is 75.
        val e = RateCalculator.calculate(1000, 400, 100, 1.85)!!
        assertEquals(2.5, e.rpm, 1e-9); assertEquals(75.0, e.net, 1e-9)
        val clamped = RateCalculator.calculate(1000, 400, -50, 1.85)!!
        // Negative deadhead is clamped to 0, giving 1000 − 400 × 1.85 = 260.
        assertEquals(0, clamped.deadheadMiles); assertEquals(260.0, clamped.net, 1e-9)
        assertEquals(1000.0, RateCalculator.calculate(1000, 400, 0, 0.0)!!.net, 0.0)
        assertNull(RateCalculator.calculate(0, 400))
        assertNull(RateCalculator.calculate(1000, null))
        assertNull(RateCalculator.calculate(1000, 0))
        for (bad in listOf(-0.01, Double.NaN, Double.POSITIVE_INFINITY)) assertNull(RateCalculator.calculate(1000, 400, 0, bad))
        // 2.5 rounds to 2 and 3.5 rounds to 4, which is half to even. The sign follows the rounded
        // value, so −0.4 shows "+$0".
        assertEquals(listOf("+$2", "+$4", "+$0", "-$41"), listOf(2.5, 3.5, -0.4, -40.6).map(RateCalculator::netText))
        assertEquals("$2.95/mi", RateCalculator.rpmText(2.949))
    }
}
