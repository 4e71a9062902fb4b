/*
 * Checks MapZoom's view math: the base scale for a width, wheel steps, pan clamping, zooming
 * around the cursor and named region presets, all for a 960 by 520 view.
 */
package com.welrivel.app.ui

import org.junit.Assert.*
import org.junit.Test

class MapZoomTest {
    private fun assertState(z: Float, x: Float, y: Float, s: MapZoomState) {
        assertEquals(z, s.zoom, 1e-4f); assertEquals(x, s.panX, 1e-3f); assertEquals(y, s.panY, 1e-3f)
    }

    @Test fun baseScaleAndWheelSteps() {
        // The base scale is width over 960, capped at 1, and a zero width gives 0.
        assertEquals(0.5f, MapZoom.baseScaleFor(480f, 520f), 0f)
        assertEquals(1f, MapZoom.baseScaleFor(1920f, 520f), 0f)
        assertEquals(0f, MapZoom.baseScaleFor(0f, 520f), 0f)
        // Each 120 units of the first delta is a 1.2 step, with at most four steps in either
        // direction (1.2^4 = 2.0736). When the first delta is zero or NaN, the second delta gives
        // one step, and both zero give 1.
        val wheel = mapOf(
            (120f to 0f) to 1.2f, (240f to 0f) to 1.44f, (-9999f to 0f) to 1f / 2.0736f, (1200f to 0f) to 2.0736f,
            (0f to 15f) to 1.2f, (120f to -999f) to 1.2f, (Float.NaN to 15f) to 1.2f, (0f to 0f) to 1f,
        )
        for ((d, f) in wheel) assertEquals("$d", f, MapZoom.wheelFactor(d.first, d.second), 1e-4f)
    }

    @Test fun panClampAndZoomAtCursor() {
        // Pan is limited to ±(zoom−1)·size/2, which is ±480 and ±260 at zoom 2 and 0 at zoom 1.
        assertEquals(MapPan(480f, -260f), MapZoom.clampPan(1000f, -1000f, 960f, 520f, 1f, zoom = 2f))
        assertEquals(MapPan(100f, 50f), MapZoom.clampPan(100f, 50f, 960f, 520f, 1f, zoom = 2f))
        assertEquals(MapPan(0f, 0f), MapZoom.clampPan(300f, 300f, 960f, 520f, 1f, zoom = 1f))
        fun at(px: Float, py: Float, zoom: Float, factor: Float, panX: Float = 0f, panY: Float = 0f) =
            MapZoom.zoomAt(px = px, py = py, width = 960f, height = 520f, baseScale = 1f, zoom = zoom, factor = factor, panX = panX, panY = panY)
        // The map point under the cursor stays there: (240,130) at zoom 1 is map (240,130).
        assertState(2f, 240f, 130f, at(240f, 130f, 1f, 2f))
        // At zoom 2 with pan (100,50), cursor (300,200) sits over map point (340,205) relative to
        // the view. Keeping that point fixed at zoom 3 needs pan (240,105).
        assertState(3f, 240f, 105f, at(300f, 200f, 2f, 1.5f, 100f, 50f))
        // Zoom is capped at 6 and floored at 1. A zero factor also resets zoom to 1, and the pan
        // is then clamped to 0.
        assertState(6f, 0f, 0f, at(480f, 260f, 5f, 2f))
        assertState(1f, 0f, 0f, at(100f, 100f, 1.5f, 0.5f, 100f, 0f))
        assertState(1f, 0f, 0f, at(100f, 100f, 2f, 0f, 100f, 0f))
    }

    @Test fun regionPresets() {
        assertState(2.4f, -324f, 48f, MapZoom.regionPreset("midwest", 960f, 520f, 1f))
        // Preset names ignore case. "US", unknown names and a zero base scale all give the whole
        // map.
        assertState(1f, 0f, 0f, MapZoom.regionPreset("US", 960f, 520f, 1f))
        assertState(1f, 0f, 0f, MapZoom.regionPreset("Atlantis", 960f, 520f, 1f))
        assertState(1f, 0f, 0f, MapZoom.regionPreset("Midwest", 960f, 520f, 0f))
    }
}
