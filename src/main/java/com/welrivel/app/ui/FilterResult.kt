package com.welrivel.app.ui

import com.welrivel.app.data.Load

/** The filtered loads plus their filter stats. */
data class FilterResult(
    val loads: List<Load>,
    val stats: FilterStats = FilterStats(),
)
