/*
 * Labels the market rate button "Refresh" once the rates state holds a result, and "Check" when
 * the state or its result is null.
 */
package com.welrivel.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.welrivel.app.RatesUiState

@Composable
fun RowScope.RateEstimateButtonText(ratesState: RatesUiState?) {
    Text(if (ratesState?.result != null) "Refresh Market Rates" else "Check Market Rates")
}
