@file:JvmName("MapViewportKt")

package com.welrivel.app.ui

/**
 * Arcs bend 0.18 map units per canonical unit of distance, capped at 90 map units.
 */
fun laneArcBend(distanceCanonical: Float): Float =
    minOf(90f, distanceCanonical * 0.18f)
