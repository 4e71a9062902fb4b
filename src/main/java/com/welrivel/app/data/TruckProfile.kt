/*
 * Describes a serializable truck with a label, description and optional size and weight;
 * measurements that are not given stay null.
 */
package com.welrivel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class TruckProfile(
    val label: String = "",
    val description: String = "",
    val lengthFt: Double? = null,
    val heightFt: Double? = null,
    val widthFt: Double? = null,
    val weightLb: Double? = null
)
