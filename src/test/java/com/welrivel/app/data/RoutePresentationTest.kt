/*
 * Tests the text and map helpers for a route result: toll lines, state-center notes, mode labels,
 * and projecting route points into a padded drawing box.
 */
package com.welrivel.app.data

import com.welrivel.app.data.RoutePresentation.MapPoint
import org.junit.Assert.*
import org.junit.Test

class RoutePresentationTest {
    private val toll = "Toll road on route — cost not included"

    @Test fun tollApproxAndModeTexts() {
        // Toll miles are ignored unless hasTolls is set.
        assertNull(RoutePresentation.tollLines(RouteResult(hasTolls = false, tollMiles = 12.0)))
        for (m in listOf(null, 0.0, Double.NaN)) {
            assertEquals(listOf(toll, "Distance on toll roads not reported"), RoutePresentation.tollLines(RouteResult(hasTolls = true, tollMiles = m)))
        }
        // Toll miles show one decimal, and a whole result, such as 11.96 becoming 12, drops the
        // ".0".
        assertEquals(listOf(toll, "≈ 12.3 mi on toll roads"), RoutePresentation.tollLines(RouteResult(hasTolls = true, tollMiles = 12.34)))
        assertEquals(listOf(toll, "≈ 12 mi on toll roads"), RoutePresentation.tollLines(RouteResult(hasTolls = true, tollMiles = 11.96)))
        val approx = { o: Boolean, d: Boolean -> RoutePresentation.approxText(RouteResult(originApprox = o, destApprox = d)) }
        assertEquals("State-center estimate: origin and destination are not in the local city index.", approx(true, true))
        assertEquals("State-center estimate: origin is not in the local city index.", approx(true, false))
        assertEquals("State-center estimate: destination is not in the local city index.", approx(false, true))
        assertNull(approx(false, false))
        assertEquals(
            listOf("Valhalla route", "Cached route", "Fallback estimate — not a routed truck distance.", "Route estimate"),
            listOf("valhalla", "cache", "fallback_estimate", "osrm").map { RoutePresentation.modeText(RouteResult(mode = it)) },
        )
    }

    @Test fun projectFitsValidPointsIntoThePaddedBox() {
        fun pts(vararg p: List<Double>) = RouteResult(pointsXY = p.toList())
        // A single point gives no path.
        assertTrue(RoutePresentation.project(pts(listOf(1.0, 2.0)), 100f, 100f).isEmpty())
        val r = pts(listOf(0.0, 0.0), listOf(Double.NaN, 1.0), listOf(3.0), listOf(10.0, 5.0))
        // The NaN point and the one-value point are skipped. The remaining (0,0) and (10,5) fill
        // the 100 × 40 box left inside 124 × 64 by 12 pixels of padding, each axis scaled on its
        // own: x 10 becomes 112 (scale 10) and y 5 becomes 52 (scale 8).
        assertEquals(listOf(MapPoint(12f, 12f), MapPoint(112f, 52f)), RoutePresentation.project(r, 124f, 64f))
        assertTrue(RoutePresentation.project(r, 0f, 64f).isEmpty())
        val many = RoutePresentation.validPoints(RouteResult(pointsXY = (0 until 1024).map { listOf(it.toDouble(), 0.0) }))
        // 1024 points are thinned to 512, keeping the first and the last.
        assertEquals(512, many.size)
        assertEquals(0.0, many.first().first, 0.0)
        assertEquals(1023.0, many.last().first, 0.0)
    }
}
