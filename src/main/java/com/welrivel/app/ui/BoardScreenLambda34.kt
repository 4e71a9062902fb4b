package com.welrivel.app.ui

import androidx.compose.runtime.Composer
import com.welrivel.app.BoardUiState

// Re-invokes the board content with the captured arguments when its scope recomposes.
internal class BoardScreenLambda34(private val state: BoardUiState, private val onChange1: (Any?) -> Unit, private val onChange2: (Any?) -> Unit, private val onChange3: (Any?) -> Unit, private val onChange4: (Any?) -> Unit, private val onChange5: (Any?) -> Unit, private val onChange6: (Any?) -> Unit, private val onChange7: (Any?) -> Unit, private val onChange8: (Any?) -> Unit, private val onChange9: (Any?) -> Unit, private val onChange10: (Any?) -> Unit, private val onChange11: (Any?) -> Unit, private val onChange12: (Any?) -> Unit, private val onTap13: () -> Unit, private val onChange14: (Any?) -> Unit, private val label15: String, private val label16: String, private val label17: String, private val label18: String, private val onChange19: (Any?) -> Unit, private val onChange20: (Any?) -> Unit, private val onChange21: (Any?) -> Unit, private val onChange22: (Any?) -> Unit, private val changed23: Int, private val changed24: Int, private val changed25: Int) : Function2<Any?, Any?, Any?> {
    /**
     * Order must match boardScreenContent34 exactly. The four String labels and the many (Any?) ->
     * Unit callbacks share types, so swapping any two still compiles but shows the wrong text or
     * calls the wrong handler. p1 must be a Composer and p2 an Int, or the casts throw.
     */
    override operator fun invoke(p1: Any?, p2: Any?): Any? = boardScreenContent34(
        state,
        onChange1,
        onChange2,
        onChange3,
        onChange4,
        onChange5,
        onChange6,
        onChange7,
        onChange8,
        onChange9,
        onChange10,
        onChange11,
        onChange12,
        onTap13,
        onChange14,
        label15,
        label16,
        label17,
        label18,
        onChange19,
        onChange20,
        onChange21,
        onChange22,
        changed23,
        changed24,
        changed25,
        p1 as Composer,
        p2 as Int,
    )
}
