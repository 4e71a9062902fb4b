package com.welrivel.app.data

/** One ranked backhaul candidate; distanceMiles is null when no coordinates were available. */
data class BackhaulMatch(
    val load: Load,
    val exactCity: Boolean,
    val sameState: Boolean,
    val pickupKnown: Boolean,
    val distanceMiles: Double?,
    val fallback: Boolean,
    val headsBack: Boolean = false,
)
