/*
 * Turns a RouteResult into display strings and screen coordinates for a route view. Most text
 * helpers return null when their field is absent, blank or not applicable, so a caller can hide
 * that line, while modeText and attribution always return text. Map drawing first calls
 * validPoints, which drops malformed or non-finite points and thins them to at most
 * MAX_MAP_POINTS, then project scales those points into a padded box. No state is kept between
 * calls.
 */
package com.welrivel.app.data

import java.util.Locale
import kotlin.math.round
import kotlin.math.roundToInt

object RoutePresentation {
    const val ATTRIBUTION: String = "Route data © OpenStreetMap contributors (ODbL)"
    const val OSM_URL: String = "https://www.openstreetmap.org/copyright"
    const val MAX_MAP_POINTS: Int = 512
    const val MAP_UNAVAILABLE: String = "Route map unavailable"
    const val FALLBACK_MODE: String = "Fallback estimate — not a routed truck distance."
    const val TOLL_LABEL: String = "Toll road on route — cost not included"
    const val TOLL_UNKNOWN: String = "Distance on toll roads not reported"

    data class MapPoint(val x: Float, val y: Float)

    fun tollLines(result: RouteResult): List<String>? {
        if (!result.hasTolls) return null
        /**
         * Toll mileage that is missing, non-finite or not positive becomes TOLL_UNKNOWN, so a
         * flagged toll route always yields two lines.
         */
        val miles = result.tollMiles
            ?.takeIf { it.isFinite() && it > 0.0 }
            ?.let { "≈ ${formatTollMiles(it)} mi on toll roads" }
            ?: TOLL_UNKNOWN
        return listOf(TOLL_LABEL, miles)
    }

    fun tollText(result: RouteResult): String? =
        tollLines(result)?.joinToString(separator = "\n")

    fun tollMilesText(result: RouteResult): String? =
        result.tollMiles
            ?.takeIf { it.isFinite() && it > 0.0 }
            ?.let(::formatTollMiles)

    fun modeText(result: RouteResult): String = when (result.mode) {
        "valhalla" -> "Valhalla route"
        "cache" -> "Cached route"
        "fallback_estimate" -> FALLBACK_MODE
        else -> "Route estimate"
    }

    fun profileText(result: RouteResult): String? =
        result.truckProfile?.description?.takeIf { it.isNotBlank() }

    fun attribution(result: RouteResult): String =
        result.attribution.ifBlank { ATTRIBUTION }

    fun approxText(result: RouteResult): String? {
        // The combined case must be checked first, or a route with both ends approximate would
        // mention only the origin.
        val label = when {
            result.originApprox && result.destApprox -> "origin and destination are"
            result.originApprox -> "origin is"
            result.destApprox -> "destination is"
            else -> return null
        }
        return "State-center estimate: $label not in the local city index."
    }

    fun osmExtractText(result: RouteResult): String? =
        result.osmExtractDate
            ?.takeIf { it.isNotBlank() }
            ?.let { "Map data extract: $it" }

    fun validPoints(result: RouteResult): List<Pair<Double, Double>> {
        val valid = result.pointsXY
            .mapNotNull { point ->
                if (point.size >= 2) {
                    val x = point[0]
                    val y = point[1]
                    if (x.isFinite() && y.isFinite()) Pair(x, y) else null
                } else null
            }
        return decimate(valid, MAX_MAP_POINTS)
    }

    fun project(
        result: RouteResult,
        width: Float,
        height: Float,
        padding: Float = 12f
    ): List<MapPoint> {
        if (width <= 0f || height <= 0f) return emptyList()
        val source = validPoints(result)
        // One point cannot form a line, so fewer than two points leaves nothing to draw.
        if (source.size < 2) return emptyList()
        val xs = source.map { it.first }
        val ys = source.map { it.second }
        val minX = xs.minOrNull() ?: return emptyList()
        val maxX = xs.maxOrNull() ?: return emptyList()
        val minY = ys.minOrNull() ?: return emptyList()
        val maxY = ys.maxOrNull() ?: return emptyList()
        val spanX = maxX - minX
        val spanY = maxY - minY
        // The coerceAtLeast(1f) keeps the scale positive when the padding takes up more than the
        // width or height.
        val usableWidth = (width - 2f * padding).coerceAtLeast(1f)
        val usableHeight = (height - 2f * padding).coerceAtLeast(1f)
        return source.map { (x, y) ->
            val px = if (spanX == 0.0) width / 2f
                else padding + ((x - minX) / spanX * usableWidth).toFloat()
            val py = if (spanY == 0.0) height / 2f
                else padding + ((y - minY) / spanY * usableHeight).toFloat()
            MapPoint(px, py)
        }
    }

    // Evenly samples at most maxPoints entries, keeping the first and last.
    private fun <T> decimate(points: List<T>, maxPoints: Int): List<T> {
        if (points.size <= maxPoints) return points
        // For example, 1000 points and a limit of 512 give step = 999/511 ≈ 1.955; index 511 gives
        // 999.0, so the last point is kept.
        val step = points.lastIndex.toDouble() / (maxPoints - 1).toDouble()
        return List(maxPoints) { idx ->
            points[(idx * step).roundToInt().coerceIn(0, points.lastIndex)]
        }
    }

    private fun formatTollMiles(value: Double): String {
        // Rounds to one decimal place, so 12.96 prints as "13" and 12.34 prints as "12.3".
        // Locale.US keeps the decimal point a dot.
        val rounded = round(value * 10.0) / 10.0
        return if (rounded % 1.0 == 0.0) rounded.toInt().toString()
        else String.format(Locale.US, "%.1f", rounded)
    }
}
