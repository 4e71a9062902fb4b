/*
 * Immutable screen state for one load's route: loading flag, result, or error.
 */
package com.welrivel.app

import com.welrivel.app.data.RouteResult

data class RouteUiState(
    val loadId: Int? = null,
    val loading: Boolean = false,
    val result: RouteResult? = null,
    val error: String? = null,
)
