/*
 * Tests backhaul search in two forms: around a seed load's destination (find) and around a typed
 * origin with an optional destination (findCustom). The five-city index sits on one meridian, so
 * every distance follows from latitude alone. Each load differs in one property, so each expected
 * list shows what includes, drops or orders a load.
 */
package com.welrivel.app.data

import java.util.Calendar
import org.junit.Assert.*
import org.junit.Test

/** Dallas-Denton 34.5 mi, Dallas-Waco 103.6 mi, Dallas-Houston 207 mi (straight line). */
class BackhaulFinderTest {
    private val geo = GeoIndex.fromJson(
        """{"cities":{"dallas, tx":[33.0,-97.0],"denton, tx":[33.5,-97.0],"waco, tx":[31.5,-97.0],
           "houston, tx":[30.0,-97.0],"oklahoma city, ok":[35.5,-97.0]},"states":{"TX":[31.0,-99.0]}}""",
    )
    /**
     * Pickup strings are read relative to this fixed day.
     */
    private val today = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 10, 9, 0, 0) }
    private fun l(id: Int, origin: String, equip: String = "Box Truck", pickup: String = "", rate: Int = 0, dest: String = "") =
        Load(id = id, origin = origin, dest = dest, equip = equip, pickup = pickup, rate = rate)

    private val seed = l(1, "Houston, TX", dest = "Dallas, TX")
    private val loads = listOf(
        seed,
        l(2, "Denton, TX", equip = "box truck", pickup = "Mar 12"),
        l(3, "Dallas Yard, TX", rate = 1500).copy(originLat = 33.0, originLng = -97.0),
        l(4, "Dallas, TX", rate = 500),
        l(5, "Dallas, TX", equip = "Reefer"),
        l(6, "Houston, TX"),
        l(7, "Tyler, TX", rate = 700),
        l(8, "Tulsa, OK"),
        l(9, "Denton, TX", pickup = "Mar 18"),
        l(10, "Denton, TX", pickup = "Mar 17"),
    )

    @Test fun findRanksMeasuredFirstThenExactCityAndKeepsTheWindow() {
        val m = BackhaulFinder.find(seed, loads, today, geo = geo)
        // Load 4 (exact city, rate 500) ranks ahead of load 3 (coordinates at the same point, rate
        // 1500) because both measure 0.0. The Denton loads follow at 34.5, including the lowercase
        // "box truck". Tyler is not in the index, so it comes last, unmeasured. Load 5 fails on
        // equipment and Houston load 6 lies 207 mi away. Load 9's pickup is one day after load
        // 10's and falls outside the window.
        assertEquals(listOf(4, 3, 2, 10, 7), m.map { it.load.id })
        assertEquals(listOf(0.0, 0.0, 34.5, 34.5, null), m.map { it.distanceMiles })
        assertEquals(listOf(true, false, false, false, false), m.map { it.exactCity })
        assertEquals(listOf(false, false, false, false, true), m.map { it.fallback })
        // Without a usable radius only same-state loads remain, none measured.
        val noRadius = BackhaulFinder.find(seed, loads, today, radiusMiles = 0.0, geo = geo)
        // Houston load 6 returns here, while the seed itself stays out, as it does above.
        assertEquals(listOf(2, 3, 4, 6, 7, 10), noRadius.map { it.load.id }.sorted())
        assertTrue(noRadius.all { it.distanceMiles == null && it.fallback })
        assertTrue(BackhaulFinder.find(seed.copy(dest = "Dallas"), loads, today, geo = geo).isEmpty())
    }

    @Test fun findCustomRanksHeadingBackFirst() {
        val custom = listOf(
            l(1, "Dallas, TX", dest = "Houston, TX"),
            l(2, "Denton, TX", dest = "Houston, TX", rate = 800),
            l(3, "Dallas, TX", equip = "Reefer", dest = "Oklahoma City, OK", rate = 2000),
            l(4, "Waco, TX", dest = "Houston, TX"),
            l(5, "Tyler, TX", dest = "Houston, TX"),
            l(6, "Tulsa, OK", dest = "Houston, TX"),
            l(7, "Dallas ,TX", dest = "Waco, TX", rate = 100),
        )
        // The fifth argument drops the load with that id: load 1 is missing here and in the Reefer
        // query, but kept when the argument is 0. The equipment " all " is trimmed and matches
        // every type.
        val m = BackhaulFinder.findCustom("Dallas, TX", "Houston, TX", 100.0, " all ", 1, custom, geo)
        // Loads heading back toward Houston come first, nearest first, so load 7 at 0 mi leads
        // load 2 at 35 mi despite its lower rate. Waco load 4, about 103.6 mi away, is past the
        // 100 mi radius.
        assertEquals(listOf(7, 2, 3, 5), m.map { it.load.id })
        assertEquals(listOf(true, true, false, false), m.map { it.headsBack })
        assertEquals(listOf(0.0, 35.0, 0.0, null), m.map { it.distanceMiles })
        assertEquals(listOf(3), BackhaulFinder.findCustom("Dallas, TX", "", 100.0, "Reefer", 1, custom, geo).map { it.load.id })
        // A bare state keeps that state's loads, unmeasured.
        val state = BackhaulFinder.findCustom("tx", "", 100.0, "All", 0, custom, geo)
        assertEquals(listOf(1, 2, 3, 4, 5, 7), state.map { it.load.id }.sorted())
        assertTrue(state.all { it.distanceMiles == null && it.fallback && !it.headsBack })
        assertTrue(BackhaulFinder.findCustom("Dallas", "", 100.0, "All", 0, custom, geo).isEmpty())
    }
}
