package com.welrivel.app.data

import kotlinx.serialization.Serializable

/**
 * One point of a rate trend. Any field that is omitted just yields
 * null/blank.
 */
@Serializable
data class RateTrendPoint(
    val week: String = "",
    val medianRate: Double? = null,
)
