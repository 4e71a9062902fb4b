/*
 * Holds one freight load decoded with kotlinx.serialization, where every field has a default, so
 * absent keys become empty, zero, false or null. Three keys are read from snake_case names.
 * Computed properties turn the decoded fields into display text and a rate-per-mile figure,
 * reading only the fields.
 */
package com.welrivel.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Load(
    val id: Int = 0,
    val origin: String = "",
    val dest: String = "",
    val miles: Int? = null,
    val originPoster: String = "",
    val boardPoster: String = "",
    val rateNote: String = "",
    val equip: String = "",
    val weight: String = "",
    val rate: Int = 0,
    val pickup: String = "",
    val company: String = "",
    val escrow: Boolean = false,
    val net30: Boolean = false,
    val terms: String = "",
    val escrowApproved: Boolean = false,
    val depositState: String = "",
    val commodity: String = "",
    val status: String = "",
    val isNew: Boolean = false,
    val postedDays: Int = 0,
    val verified: Boolean = false,
    val daysToPay: Int? = null,
    val rating: Double? = null,
    val reviews: Int = 0,
    val authDays: Int = 0,
    val phone: String = "",
    @SerialName("created_at") val createdAt: String = "",
    val shared: Boolean = false,
    val boosted: Boolean = false,
    val brokerPhone: String = "",
    val brokerEmail: String = "",
    @SerialName("broker_dot") val brokerDot: String = "",
    @SerialName("broker_mc") val brokerMc: String = "",
    val dot: String = "",
    val mc: String = "",
    val originLat: Double? = null,
    val originLng: Double? = null,
    val destLat: Double? = null,
    val destLng: Double? = null,
    val notes: String = "",
    val truckLength: String = "",
    val sourceRef: String = "",
    val postedMinutesAgo: Int = 0,
    val viewsCount: Int = 0,
    val contactClicks: Int = 0
) {
    val lane: String get() = "$origin → $dest"

    fun rateLabel(): String = when {
        // A positive rate always wins over rateNote; rate 2400 gives "$2400 posted".
        rate > 0 -> "\$$rate posted"
        // Reached only when rate is zero or negative.
        rateNote.isNotBlank() -> rateNote
        else -> "Rate not shown"
    }

    val isRateShown: Boolean get() = rate > 0
    // Null unless miles is present and positive and rate is positive, so there is no division by
    // zero; rate 2400 over 800 miles gives 3.0.
    val ratePerMile: Double? get() = miles.takeIf { it != null && rate > 0 && it > 0 }?.let { rate.toDouble() / it }
    // Whitespace-only phone or email counts as missing.
    val hasBrokerContact: Boolean get() = brokerPhone.isNotBlank() || brokerEmail.isNotBlank()
}
