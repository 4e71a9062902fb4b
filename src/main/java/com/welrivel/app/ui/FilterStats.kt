package com.welrivel.app.ui

/**
 * Counts of loads hidden by the user's filters because their length or
 * weight is blank.
 */
data class FilterStats(
    val blankLengthHidden: Int = 0,
    val blankWeightHidden: Int = 0,
)
