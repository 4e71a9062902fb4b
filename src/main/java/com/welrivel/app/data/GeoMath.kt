/*
 * Computes great-circle miles between two GeoPoints with the haversine formula, after checking
 * that both points are finite and within latitude and longitude range. Invalid input gives NaN
 * rather than an exception.
 */
package com.welrivel.app.data

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object GeoMath {
    private const val EARTH_RADIUS_MILES = 3958.7613

    /**
     * Validate lat/lon range and numeric sanity.
     */
    fun isValidPoint(point: GeoPoint): Boolean =
        point.lat.isFinite() &&
        point.lng.isFinite() &&
        point.lat in -90.0..90.0 &&
        point.lng in -180.0..180.0

    /**
     * Great-circle straight-line miles using haversine.
     * Returns NaN for malformed input or unexpected numeric output.
     */
    fun haversineMiles(from: GeoPoint, to: GeoPoint): Double {
        if (!isValidPoint(from) || !isValidPoint(to)) return Double.NaN
        val dLat = Math.toRadians(to.lat - from.lat)
        val dLon = Math.toRadians(to.lng - from.lng)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(from.lat)) * cos(Math.toRadians(to.lat)) *
            sin(dLon / 2) * sin(dLon / 2)
        // Clamping keeps asin(sqrt(a)) defined when rounding pushes a just outside 0..1, such as
        // at near-antipodal points.
        val clamped = a.coerceIn(0.0, 1.0)
        if (!clamped.isFinite()) return Double.NaN
        // c is the central angle in radians; multiplying by the radius gives miles, about 69.09
        // per degree along the equator.
        val c = 2 * asin(sqrt(clamped))
        return EARTH_RADIUS_MILES * c
    }
}
