package com.welrivel.app.data

/** Net-RPM estimate for a single load. */
data class RateEstimate(
    val grossRate: Int,
    val linehaulMiles: Int,
    val deadheadMiles: Int,
    val costPerMile: Double,
    val rpm: Double,
    val net: Double,
)
