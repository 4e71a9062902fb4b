package com.welrivel.app.data

import android.content.res.AssetManager
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Utility to project the bundled state geometry into the 960x520 schematic viewBox. */
object StateGeom {
    const val ASSET = "geo/state-geom.json"

    // Schematic viewBox size, padding and projection bounds.
    const val PAD = 22f
    const val WIDTH = 960f
    const val HEIGHT = 520f
    const val LON_LO = -125.0
    const val LON_HI = -66.5
    const val LAT_LO = 24.5
    const val LAT_HI = 49.5

    private var cached: StateGeometry? = null

    /** Loads once and caches. Returns null if the asset is missing or malformed. */
    fun load(assets: AssetManager): StateGeometry? {
        // Failures are not cached, so a later call retries reading the asset.
        cached?.let { return it }
        return runCatching {
            assets.open(ASSET).bufferedReader().use { reader ->
                fromJson(reader.readText())
            }
        }.getOrNull()?.also { cached = it }
    }

    /** Parses the geometry JSON; null when the content is malformed. */
    fun fromJson(text: String): StateGeometry? = runCatching {
        val root = Json.parseToJsonElement(text).jsonObject
        // This return leaves fromJson with null, because runCatching's lambda is inline. Entries
        // of the wrong type throw, and the whole parse then yields null.
        val states = root["states"]?.jsonObject ?: return null
        val lakes = root["lakes"]?.jsonObject ?: return null
        val stateMap = states.entries
            .mapNotNull { (abbr, rings) ->
                if (abbr.length != 2) return@mapNotNull null
                val polygons = parseRings(rings.jsonArray)
                if (polygons.isEmpty()) null else abbr.uppercase() to polygons
            }
            .toMap()
        val lakeRings = lakes.values.mapNotNull { parseRing(it.jsonArray) }
        // Geometry is rejected unless there is at least one state and at least one lake ring.
        if (stateMap.isEmpty() || lakeRings.isEmpty()) null
        else StateGeometry(stateMap, lakeRings)
    }.getOrNull()

    /** Projects a geo coordinate into the 960x520 viewBox pixel space. */
    fun project(lat: Double, lon: Double): SchematicPoint {
        // Points outside the bounds land on the edge. For example, lat 37, lon -95.75 projects to
        // (480, 260).
        val clampedLat = lat.coerceIn(LAT_LO, LAT_HI)
        val clampedLon = lon.coerceIn(LON_LO, LON_HI)
        return SchematicPoint(
            x = ((clampedLon - LON_LO) / (LON_HI - LON_LO) * (WIDTH - 2 * PAD) + PAD).roundToInt().toFloat(),
            y = (PAD + (LAT_HI - clampedLat) / (LAT_HI - LAT_LO) * (HEIGHT - 2 * PAD)).roundToInt().toFloat(),
        )
    }

    /** Projects a [GeoPoint]. */
    fun project(point: GeoPoint): SchematicPoint = project(point.lat, point.lng)

    /**
     * Converts a great-circle radius (miles) into viewBox pixels near [lat].
     * Longitude shrinks with cos(lat), so the horizontal scale is corrected.
     */
    fun radiusPixels(lat: Double, radiusMiles: Double): Float {
        // A non-positive or non-finite radius gives 0 and draws nothing.
        if (!radiusMiles.isFinite() || radiusMiles <= 0) return 0f
        // The latitude cap and the 0.05 floor keep the divisor from reaching zero near the poles.
        val eastScale = cos(Math.toRadians(lat.coerceIn(-80.0, 80.0)))
            .coerceAtLeast(0.05)
        val milesPerDegree = 69.172
        // About 15.66 px per degree of longitude. For example, 100 mi at lat 60 (cos 0.5) gives
        // about 45 px.
        val pixels = radiusMiles * ((WIDTH - 2 * PAD) / (LON_HI - LON_LO)) /
            (milesPerDegree * eastScale)
        return pixels.toFloat().coerceIn(1f, 1440f)
    }

    /** Ray-casting point-in-polygon (open-coded, no geometry dependencies). */
    fun pointInPolygon(x: Float, y: Float, polygon: List<SchematicPoint>): Boolean {
        // With fewer than three points, no area can contain the point.
        if (polygon.size < 3) return false
        var inside = false
        var j = polygon.lastIndex
        for (i in polygon.indices) {
            val xi = polygon[i].x
            val yi = polygon[i].y
            val xj = polygon[j].x
            val yj = polygon[j].y
            // Edges with both ends on the same side of y are skipped, so a horizontal edge never
            // reaches the division.
            if ((yi > y) != (yj > y) &&
                x < (xj - xi) * (y - yi) / (yj - yi + 1e-9f) + xi
            ) {
                inside = !inside
            }
            j = i
        }
        return inside
    }

    /** Returns the 2-letter state whose polygon contains the viewBox pixel. */
    fun stateAt(geometry: StateGeometry, x: Float, y: Float): String? {
        // The first match in map order wins. Lake rings are not checked, so a lake point still
        // returns its state.
        for ((abbr, polygons) in geometry.states) {
            for (ring in polygons) {
                if (pointInPolygon(x, y, ring)) return abbr
            }
        }
        return null
    }

    private fun parseRings(rings: JsonArray): List<List<SchematicPoint>> =
        rings.mapNotNull { parseRing(it.jsonArray) }

    private fun parseRing(ring: JsonArray): List<SchematicPoint>? {
        // Rings are flat x,y arrays of at least three points. One bad coordinate drops the whole
        // ring.
        if (ring.size < 6 || ring.size % 2 != 0) return null
        val points = ArrayList<SchematicPoint>(ring.size / 2)
        var i = 0
        while (i < ring.size) {
            // A non-numeric entry throws here, and fromJson turns that into null.
            val x = ring[i].jsonPrimitive.double
            val y = ring[i + 1].jsonPrimitive.double
            // Reject non-finite or out-of-viewBox coordinates.
            if (!x.isFinite() || !y.isFinite() ||
                x !in 0.0..WIDTH.toDouble() || y !in 0.0..HEIGHT.toDouble()
            ) return null
            points.add(SchematicPoint(x.toFloat(), y.toFloat()))
            i += 2
        }
        return points
    }
}
