/*
 * Carries one rate-statistics result: sample count, minimum, median, maximum, RPM stats, a weekly
 * trend, and status text or an error.
 */
package com.welrivel.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that omits a field still succeeds, and absent
 * statistics stay null.
 */
@Serializable
data class RatesResult(
    val ok: Boolean = false,
    val equipment: String = "All",
    val scope: String = "",
    val n: Int = 0,
    val sufficient: Boolean = false,
    val min: Double? = null,
    val median: Double? = null,
    val max: Double? = null,
    val rpm: RpmStats? = null,
    val distinctWeeks: Int = 0,
    val trend: List<RateTrendPoint> = emptyList(),
    val trendNote: String = "",
    val disclaimer: String = "",
    val message: String = "",
    val origin: String = "",
    val dest: String = "",
    val observationsAvailable: Boolean? = null,
    val error: String? = null
)
