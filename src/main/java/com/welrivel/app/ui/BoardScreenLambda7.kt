package com.welrivel.app.ui

import androidx.compose.runtime.Composer
import com.welrivel.app.RatesUiState
import com.welrivel.app.RouteUiState
import com.welrivel.app.data.BackhaulMatch
import com.welrivel.app.data.BoardConfig
import com.welrivel.app.data.CostSettings
import com.welrivel.app.data.GeoData
import com.welrivel.app.data.Load

// Re-invokes the load detail content with the captured arguments when its scope recomposes.
internal class BoardScreenLambda7(private val load: Load, private val matches: List<BackhaulMatch>, private val routeState: RouteUiState, private val ratesState: RatesUiState, private val config: BoardConfig, private val flag: Boolean, private val settings: CostSettings, private val data: GeoData, private val onTap8: () -> Unit, private val onTap9: () -> Unit, private val onTap10: () -> Unit, private val onChange11: (Any?) -> Unit, private val onChange12: (Any?) -> Unit, private val onChange13: (Any?) -> Unit, private val onChange14: (Any?) -> Unit, private val onChange15: (Any?) -> Unit, private val onChange16: (Any?) -> Unit, private val onTap17: () -> Unit, private val changed18: Int, private val changed19: Int) : Function2<Any?, Any?, Any?> {
    /**
     * Order must match boardScreenContent7. The three () -> Unit taps and six (Any?) -> Unit
     * callbacks can be swapped without a compile error. p1 must be a Composer and p2 an Int, or
     * the casts throw ClassCastException.
     */
    override operator fun invoke(p1: Any?, p2: Any?): Any? = boardScreenContent7(
        load,
        matches,
        routeState,
        ratesState,
        config,
        flag,
        settings,
        data,
        onTap8,
        onTap9,
        onTap10,
        onChange11,
        onChange12,
        onChange13,
        onChange14,
        onChange15,
        onChange16,
        onTap17,
        changed18,
        changed19,
        p1 as Composer,
        p2 as Int,
    )
}
