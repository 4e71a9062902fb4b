/*
 * Holds one load record as an immutable value; changed records are made with copy, since every
 * field is read-only.
 */
package com.welrivel.app.data

/**
 * Generated equals and hashCode compare every field, cachedAt included, so identical loads cached
 * at different times are unequal; only miles, daysToPay and rating can be null.
 */
data class LoadEntity(
    val id: Int,
    val origin: String, val dest: String,
    val miles: Int?, val originPoster: String, val boardPoster: String,
    val rateNote: String, val equip: String, val weight: String,
    val rate: Int, val pickup: String, val company: String,
    val escrow: Boolean, val net30: Boolean, val terms: String,
    val escrowApproved: Boolean, val depositState: String,
    val commodity: String, val status: String, val isNew: Boolean,
    val postedDays: Int, val verified: Boolean, val daysToPay: Int?,
    val rating: Double?, val reviews: Int, val authDays: Int,
    val phone: String, val createdAt: String, val shared: Boolean,
    val boosted: Boolean, val brokerPhone: String, val brokerEmail: String,
    val notes: String, val truckLength: String, val sourceRef: String,
    val postedMinutesAgo: Int, val viewsCount: Int, val contactClicks: Int,
    val cachedAt: Long,
)
