/*
 * Tests state outline parsing, the fixed map projection, and hit testing on hand-made rings.
 */
package com.welrivel.app.data

import org.junit.Assert.*
import org.junit.Test

class StateGeomTest {
    private val lake = """"lakes":{"erie":[300,300, 310,300, 310,310]}"""
    // L-shaped TX (the notch at the upper right is outside) and a square OK.
    private val geom = StateGeom.fromJson(
        """{"states":{"tx":[[0,0, 100,0, 100,50, 50,50, 50,100, 0,100],[0,0, 961,0, 5,5]],
           "OK":[[300,100, 400,100, 400,200, 300,200]],"AR":[[1,1, 2,2]],"TEX":[[1,1, 9,1, 9,9]]},$lake}""",
    )!!

    @Test fun fromJsonKeepsOnlyValidRingsAndNeedsALake() {
        // Keys are upper-cased, so "tx" becomes "TX". AR's two-point ring is dropped, which
        // removes AR, and the three-letter TEX is dropped too.
        assertEquals(setOf("TX", "OK"), geom.states.keys)
        // TX keeps only its first ring.
        assertEquals(1, geom.states["TX"]!!.size)
        assertEquals(1, geom.lakes.size)
        // Parsing returns null without a lakes entry, and also with an unusable lake.
        assertNull(StateGeom.fromJson("""{"states":{"OK":[[300,100, 400,100, 400,200]]}}"""))
        assertNull(StateGeom.fromJson("""{"states":{"OK":[[300,100, 400,100, 400,200]]},"lakes":{"erie":[1000,1, 2,2, 3,3]}}"""))
    }

    @Test fun projectAndRadius() {
        assertEquals(SchematicPoint(480f, 260f), StateGeom.project(37.0, -95.75))
        // Points far outside the map are clamped: far north-west lands at (22, 22) and far
        // south-east at (938, 498).
        assertEquals(SchematicPoint(22f, 22f), StateGeom.project(60.0, -170.0))
        assertEquals(SchematicPoint(938f, 498f), StateGeom.project(GeoPoint(10.0, -50.0)))
        // The radius depends on latitude as well as miles, and zero, negative or NaN miles give 0.
        assertEquals(45.27f, StateGeom.radiusPixels(60.0, 100.0), 0.01f)
        for (r in listOf(0.0, -5.0, Double.NaN)) assertEquals(0f, StateGeom.radiusPixels(37.0, r), 0f)
    }

    @Test fun hitTesting() {
        val tx = geom.states["TX"]!!.single()
        assertTrue(StateGeom.pointInPolygon(25f, 75f, tx))
        assertTrue(StateGeom.pointInPolygon(75f, 25f, tx))
        assertFalse(StateGeom.pointInPolygon(75f, 75f, tx))
        // A ring cut to its first two entries encloses nothing.
        assertFalse(StateGeom.pointInPolygon(1f, 1f, tx.take(2)))
        assertEquals("TX", StateGeom.stateAt(geom, 25f, 75f))
        assertEquals("OK", StateGeom.stateAt(geom, 350f, 150f))
        assertNull(StateGeom.stateAt(geom, 250f, 150f))
    }
}
