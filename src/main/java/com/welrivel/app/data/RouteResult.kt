/*
 * Holds one route result as a kotlinx.serialization data class whose fields all have defaults, so
 * absent keys decode to those values.
 */
package com.welrivel.app.data

import kotlinx.serialization.Serializable

/**
 * miles, driveMinutes and tollMiles default to null rather than zero, so an unknown distance or
 * time stays distinct from a real zero.
 */
@Serializable
data class RouteResult(
    val ok: Boolean = false,
    val mode: String = "",
    val origin: String = "",
    val dest: String = "",
    val equipment: String = "",
    val miles: Double? = null,
    val driveMinutes: Int? = null,
    val hasTolls: Boolean = false,
    val tollMiles: Double? = null,
    val warnings: List<String> = emptyList(),
    val disclaimer: String = "",
    val error: String? = null,
    val pointsXY: List<List<Double>> = emptyList(),
    val truckProfile: TruckProfile? = null,
    val originApprox: Boolean = false,
    val destApprox: Boolean = false,
    val centroidFallback: Boolean = false,
    val attribution: String = "",
    val osmExtractDate: String? = null,
    // Encoded route polyline at precision 6.
    val polyline6: String? = null,
)
