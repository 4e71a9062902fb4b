/*
 * Runs LoadFilter.applyWithStats over small load lists and checks three things: the length and
 * weight caps with their counts of loads missing those fields, origin and destination radius
 * matching against a three-city GeoIndex, and the minimum rate per mile together with every
 * LoadSort order. Every case goes through run, which fixes today's date and the geo index, so
 * pickup dates and distances never depend on the clock. Assertions compare either the full
 * FilterResult or just the surviving ids in order.
 */
package com.welrivel.app.ui

import com.welrivel.app.data.GeoIndex
import com.welrivel.app.data.Load
import com.welrivel.app.ui.LoadFilter.FilterOptions
import org.junit.Assert.*
import org.junit.Test

/** Dallas-Denton is 34.5 straight-line miles, 41 estimated road miles. */
class LoadFilterApplyTest {
    /**
     * All three cities share one longitude, so distances depend on latitude alone: Denton lies
     * half a degree north of Dallas and Houston three degrees south. The TX point is the only
     * place the state name resolves to.
     */
    private val geo = GeoIndex.fromJson(
        """{"cities":{"dallas, tx":[33.0,-97.0],"denton, tx":[33.5,-97.0],"houston, tx":[30.0,-97.0]},"states":{"TX":[31.0,-99.0]}}""",
    )
    /**
     * The date and geo values override whatever each test's options carry.
     */
    private fun run(loads: List<Load>, o: FilterOptions) = LoadFilter.applyWithStats(loads, o.copy(todayIso = "2026-12-17", geo = geo))
    private fun ids(loads: List<Load>, o: FilterOptions) = run(loads, o).loads.map { it.id }

    @Test fun capsActiveOnlyBelowDefaultAndCountBlanks() {
        val loads = listOf(Load(1, truckLength = "26 ft", weight = "10,000 lbs"), Load(2, truckLength = "53 ft", weight = "45,000 lbs"), Load(3), Load(4, truckLength = "26 ft"))
        // Caps at 60 ft and 48,000 lbs are inactive, so every load passes and no missing field is
        // counted.
        assertEquals(FilterResult(loads, FilterStats(0, 0)), run(loads, FilterOptions(maxLengthFt = 60, maxWeightLbs = 48_000)))
        // Load 2 exceeds both caps. Load 3 lacks both fields but counts once, as missing length.
        // Load 4 lacks only weight, which gives stats (1, 1).
        assertEquals(FilterResult(loads.take(1), FilterStats(1, 1)), run(loads, FilterOptions(maxLengthFt = 48, maxWeightLbs = 40_000)))
        // Only the length cap is on, so load 4 passes without a weight. Load 3 is the only load
        // counted as missing length.
        assertEquals(FilterResult(listOf(loads[0], loads[3]), FilterStats(1, 0)), run(loads, FilterOptions(maxLengthFt = 26)))
        // None of the loads has a rate, so ratedOnly removes them all before any missing field is
        // counted.
        assertEquals(FilterStats(0, 0), run(loads, FilterOptions(ratedOnly = true, maxLengthFt = 26)).stats)
    }

    @Test fun originUsesRoadMilesDestinationStraightLine() {
        val loads = listOf("Denton, TX", "Houston, TX", "Dallas, TX", "Nowhere", "Dallas, TX (Love Field)")
            .mapIndexed { i, p -> Load(id = i + 1, origin = p, dest = p) }
        // The default origin radius is under Denton's 41 road miles. "Dallas, TX (Love Field)" is
        // not in the index, so load 5 matches by its text.
        assertEquals(listOf(3, 5), ids(loads, FilterOptions(origin = "Dallas, TX")))
        assertEquals(listOf(3, 5), ids(loads, FilterOptions(origin = "Dallas, TX", originRadiusMiles = 40)))
        // Origin distance uses road miles: Denton is in at 41 and out at 40.
        assertEquals(listOf(1, 3, 5), ids(loads, FilterOptions(origin = "Dallas, TX", originRadiusMiles = 41)))
        // Destination distance is straight-line: Denton's 34.5 miles passes at 35 and fails at 34.
        assertEquals(listOf(1, 3, 5), ids(loads, FilterOptions(dest = "Dallas, TX", destRadiusMiles = 35)))
        assertEquals(listOf(3, 5), ids(loads, FilterOptions(dest = "Dallas, TX", destRadiusMiles = 34)))
        // With a radius and both points known, distance decides: Dallas matches "TX" by name but is 181 mi out.
        assertEquals(listOf(1, 2, 3, 5), ids(loads, FilterOptions(dest = "TX")))
        // Houston lies within 150 miles of the TX point. Load 5 still passes by text, because it
        // has no coordinates.
        assertEquals(listOf(2, 5), ids(loads, FilterOptions(dest = "TX", destRadiusMiles = 150)))
    }

    @Test fun minRpmAndSortOrders() {
        val loads = listOf(
            Load(1, "Dallas, TX", "Houston, TX", 500, rate = 1000, postedMinutesAgo = 30, pickup = "Dec 19"),
            Load(2, "Houston, TX", "Dallas, TX", rate = 2450, postedMinutesAgo = -1, pickup = "Jan 2"),
            Load(3, "Denton, TX", "Dallas, TX", postedMinutesAgo = 5, pickup = "ASAP"),
            Load(4, "Nowhere", "Elsewhere", rate = 3000, postedMinutesAgo = 10, pickup = "Dec 18"),
        )
        // Load 1 pays 1000 over 500 miles, exactly 2.0 per mile, so the minimum is inclusive. Load
        // 3 has no rate, and load 4 has no distance at all.
        assertEquals(listOf(2, 1), ids(loads, FilterOptions(minRpm = 2.0, sort = LoadSort.HIGHEST_RATE)))
        assertEquals(listOf(2), ids(loads, FilterOptions(minRpm = 2.01)))
        // NaN switches the per-mile minimum off.
        assertEquals(4, ids(loads, FilterOptions(minRpm = Double.NaN)).size)
        // NEWEST puts the negative postedMinutesAgo last, and PICKUP_SOONEST ranks ASAP after
        // every dated pickup, including Jan 2 of next year. Loads with no rate per mile trail in
        // id order.
        val orders = mapOf(
            LoadSort.NEWEST to listOf(3, 4, 1, 2), LoadSort.HIGHEST_RATE to listOf(4, 2, 1, 3),
            LoadSort.BEST_RPM to listOf(2, 1, 3, 4), LoadSort.PICKUP_SOONEST to listOf(4, 1, 2, 3),
        )
        for ((sort, expected) in orders) assertEquals(sort.name, expected, ids(loads, FilterOptions(sort = sort)))
        // Load 4 is removed from the result because it has no known haul, so its position is not
        // asserted.
        assertEquals(listOf(3, 2, 1), ids(loads, FilterOptions(sort = LoadSort.SHORTEST_HAUL)) - 4)
        val nearDallas = FilterOptions(origin = "Dallas, TX", originRadiusMiles = 500, sort = LoadSort.SHORTEST_DEADHEAD)
        // Deadhead runs from Dallas: 0 for load 1, 41 for Denton, then Houston. Load 4 has no
        // origin match.
        assertEquals(listOf(1, 3, 2), ids(loads, nearDallas))
    }
}
