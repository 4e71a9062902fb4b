package com.welrivel.app.data

import java.util.Locale
import kotlin.math.abs
import kotlin.math.round

/**
 * Pure client-side net-RPM math. Same inputs → same result.
 */
object RateCalculator {

    /** Default operating cost per mile. */
    const val DEFAULT_COST_PER_MILE = 1.85

    /**
     * Returns null when the inputs cannot yield a meaningful figure (no load
     * miles/rate, or an unusable cost per mile).
     */
    fun calculate(
        grossRate: Int,
        miles: Int?,
        deadheadMiles: Int = 0,
        costPerMile: Double = DEFAULT_COST_PER_MILE,
    ): RateEstimate? {
        if (grossRate <= 0 || miles == null || miles <= 0) return null
        if (!costPerMile.isFinite() || costPerMile < 0.0) return null
        // Negative deadhead counts as zero instead of lowering cost.
        val dh = deadheadMiles.coerceAtLeast(0)
        val total = miles + dh
        val rpm = grossRate.toDouble() / miles.toDouble()
        // Cost covers linehaul plus deadhead, but rpm uses linehaul only: 1000 gross, 400 miles,
        // 100 deadhead at 1.85 gives rpm 2.50 and net 75.
        val net = grossRate.toDouble() - total * costPerMile
        return RateEstimate(
            grossRate = grossRate,
            linehaulMiles = miles,
            deadheadMiles = dh,
            costPerMile = costPerMile,
            rpm = rpm,
            net = net,
        )
    }

    /** "$2.95/mi" — display formatting. */
    fun rpmText(rpm: Double): String = "$" + String.format(Locale.US, "%.2f", rpm) + "/mi"

    /** "+$512" / "-$40" — rounded to whole dollars. */
    fun netText(net: Double): String {
        // Ties round to the even integer, so 2.5 gives "+$2" and -0.4 gives "+$0".
        val rounded = round(net).toInt()
        return if (rounded < 0) "-$" + abs(rounded) else "+$" + rounded
    }
}
