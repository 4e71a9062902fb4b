/*
 * Immutable screen state for one load's rates: loading flag, result, or error.
 */
package com.welrivel.app

import com.welrivel.app.data.RatesResult

data class RatesUiState(
    val loadId: Int? = null,
    val loading: Boolean = false,
    val result: RatesResult? = null,
    val error: String? = null,
)
