/*
 * Tests place lookup over a two-city, two-state index: resolving "city, ST" or a bare state to
 * coordinates, estimating road miles, preferring posted miles, and loose place matching.
 */
package com.welrivel.app.data

import org.junit.Assert.*
import org.junit.Test

class GeoIndexTest {
    private val dallas = GeoPoint(33.0, -97.0)
    private val geo = GeoIndex.fromJson(
        """{"cities":{"dallas, tx":[33.0,-97.0],"denton, tx":[34.0,-97.0]},
           "states":{"TX":[31.0,-99.0],"OK":[35.5,-97.5]}}""",
    )!!

    @Test fun fromJsonNeedsCitiesAndStates() {
        assertNull(GeoIndex.fromJson("""{"cities":{}}"""))
        assertNull(GeoIndex.fromJson("""{"states":{}}"""))
        assertNull(GeoIndex.fromJson("not json"))
    }

    @Test fun coordsResolvesCityThenStateFallback() {
        assertEquals(dallas, GeoIndex.coords(geo, "  Dallas, TX "))
        assertEquals(dallas, GeoIndex.coords(geo, "dallas,tx"))
        // Waco is not indexed, so coords falls back to the TX state center; exactCityCoords,
        // checked below, does not fall back.
        assertEquals(GeoPoint(31.0, -99.0), GeoIndex.coords(geo, "Waco, TX"))
        assertEquals(GeoPoint(35.5, -97.5), GeoIndex.coords(geo, "ok"))
        assertNull(GeoIndex.coords(geo, "Waco, ZZ"))
        // A city without a state resolves to nothing, even when that city is indexed.
        assertNull(GeoIndex.coords(geo, "Dallas"))
        assertNull(GeoIndex.coords(null, "Dallas, TX"))
        assertNull(GeoIndex.exactCityCoords(geo, "Waco, TX"))
    }

    @Test fun roadMilesPostedMilesAndPlaceMatching() {
        // The points are one degree of latitude apart, about 69 straight-line miles, which the
        // estimate reports as 82 road miles. A latitude of 95 is out of range and gives null.
        assertEquals(82, GeoIndex.estRoadMiles(dallas, GeoPoint(34.0, -97.0)))
        assertNull(GeoIndex.estRoadMiles(GeoPoint(95.0, 0.0), dallas))
        assertNull(GeoIndex.estRoadMiles(null, dallas))
        // Positive posted miles win, while 0 and null fall back to the estimate.
        assertEquals(500, GeoIndex.milesFor(500, "Dallas, TX", "Denton, TX", geo))
        assertEquals(82, GeoIndex.milesFor(0, "Dallas, TX", "Denton, TX", geo))
        assertEquals(82, GeoIndex.milesFor(null, "Dallas, TX", "Denton, TX", geo))
        assertNull(GeoIndex.milesFor(null, "Dallas, TX", "Nowhere", geo))
        assertEquals(82, GeoIndex.deadheadMiles("dallas,tx", "Denton, TX", geo))
        assertTrue(GeoIndex.placeMatches("Dallas, TX", " dallas "))
        assertTrue(GeoIndex.placeMatches("Dallas, TX", "TX"))
        assertFalse(GeoIndex.placeMatches("Dallas, TX", "Houston"))
    }
}
