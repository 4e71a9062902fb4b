/*
 * Serializable count plus min, median and max as strings, all defaulted.
 */
package com.welrivel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class RpmStats(
    val n: Int = 0,              val min: String = "",
    val median: String = "",     val max: String = "",
)
