/*
 * Converts the text cost settings into a dollars-per-mile figure and applies it to one load.
 * mathFor calls costPerMile, which reads each setting through parseNumber, and milesFor, which
 * asks GeoIndex for the distance and turns missing or nonpositive miles into zero.
 */
package com.welrivel.app.data

object CostModel {

    const val DEFAULT_COST_PER_MILE = 1.85

    /**
     * Only a number at the start (after whitespace) matches, so "3.5 mpg" parses as 3.5 and any
     * trailing text is ignored.
     */
    private val LEADING = Regex("""^\s*([+-]?(?:\d+(?:\.\d*)?|\.\d+)(?:[eE][+-]?\d+)?)""")

    /** Parses the leading numeric run; null when there is none or it is not finite. */
    fun parseNumber(text: String): Double? {
        val m = LEADING.find(text) ?: return null
        val v = m.groupValues[1].toDoubleOrNull() ?: return null
        return if (v.isFinite()) v else null
    }

    /** Effective $/mile from the anchors: manual cost/mi if set, else (mpg, diesel) w/ fixed. */
    fun costPerMile(s: CostSettings): Double {
        // Any parseable costMi wins; the default "1.85" means the fuel path runs only when costMi
        // is blank or non-numeric.
        parseNumber(s.costMi)?.let { return it }
        val mpg = parseNumber(s.mpg)
        val diesel = parseNumber(s.diesel)
        // Positive mpg avoids dividing by zero; diesel 4.00, mpg 8, fixed 0.50 gives 1.00 per
        // mile.
        if (mpg != null && diesel != null && mpg > 0.0) {
            val fixed = parseNumber(s.fixedMi) ?: 0.0
            val cpm = diesel / mpg + fixed
            if (cpm.isFinite()) return cpm
        }
        return DEFAULT_COST_PER_MILE
    }

    fun milesFor(load: Load, geo: GeoData?): Int =
        GeoIndex.milesFor(load.miles, load.origin, load.dest, geo)?.takeIf { it > 0 } ?: 0

    fun mathFor(load: Load, geo: GeoData?, settings: CostSettings): CostMath {
        val cpm = costPerMile(settings)
        val miles = milesFor(load, geo)
        val hasRate = load.rate > 0
        val hasMiles = miles > 0
        // Rate 2000 over 500 miles at 1.85 gives net 1075 and rpm 4.0.
        val net = if (hasRate && hasMiles) load.rate - miles * cpm else null
        val rpm = if (hasRate && hasMiles) load.rate.toDouble() / miles else null
        return CostMath(
            costPerMile = cpm,
            miles = miles,
            hasMiles = hasMiles,
            hasRate = hasRate,
            net = net,
            rpm = rpm,
            hasNet = net != null,
        )
    }
}
