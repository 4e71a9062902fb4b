package com.welrivel.app.ui

import androidx.compose.runtime.Composer
import com.welrivel.app.BoardUiState
import com.welrivel.app.data.GeoData

// Re-invokes the board content with the captured arguments when its scope recomposes.
internal class BoardScreenLambda17(private val state: BoardUiState, private val data: GeoData, private val onChange2: (Any?) -> Unit, private val onTap3: () -> Unit, private val onChange4: (Any?) -> Unit, private val onChange5: (Any?) -> Unit, private val onChange6: (Any?) -> Unit, private val onChange7: (Any?) -> Unit, private val onChange8: (Any?) -> Unit, private val onChange9: (Any?) -> Unit, private val onChange10: (Any?) -> Unit, private val onChange11: (Any?) -> Unit, private val onChange12: (Any?) -> Unit, private val onChange13: (Any?) -> Unit, private val onChange14: (Any?) -> Unit, private val onChange15: (Any?) -> Unit, private val onTap16: () -> Unit, private val onChange17: (Any?) -> Unit, private val onChange18: (Any?) -> Unit, private val onTap19: () -> Unit, private val onChange20: (Any?) -> Unit, private val onChange21: (Any?) -> Unit, private val onChange22: (Any?) -> Unit, private val onChange23: (Any?) -> Unit, private val onChange24: (Any?) -> Unit, private val onChange25: (Any?) -> Unit, private val changed: Int, private val changed1: Int, private val changed2: Int) : Function2<Any?, Any?, Any?> {
    /**
     * Arguments must stay in the exact parameter order of boardScreenContent17. Most callbacks
     * share the type (Any?) -> Unit, so a swapped pair still compiles but wires the wrong handler.
     * p1 must be the Composer and p2 an Int, or the casts throw ClassCastException. The three
     * captured changed values pass through untouched.
     */
    override operator fun invoke(p1: Any?, p2: Any?): Any? = boardScreenContent17(
        state,
        data,
        onChange2,
        onTap3,
        onChange4,
        onChange5,
        onChange6,
        onChange7,
        onChange8,
        onChange9,
        onChange10,
        onChange11,
        onChange12,
        onChange13,
        onChange14,
        onChange15,
        onTap16,
        onChange17,
        onChange18,
        onTap19,
        onChange20,
        onChange21,
        onChange22,
        onChange23,
        onChange24,
        onChange25,
        changed,
        changed1,
        changed2,
        p1 as Composer,
        p2 as Int,
    )
}
