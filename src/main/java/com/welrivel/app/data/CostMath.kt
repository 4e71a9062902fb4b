/*
 * Per-load cost result; net and rpm are null unless rate and miles are both positive.
 */
package com.welrivel.app.data

data class CostMath(
    val costPerMile: Double,
    val miles: Int,
    val hasMiles: Boolean,
    val hasRate: Boolean,
    val net: Double?,
    val rpm: Double?,
    val hasNet: Boolean,
)
