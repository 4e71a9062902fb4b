/*
 * Wraps BoardViewModel.onMinRpmChange as a (String) -> Unit callback, passing each value through
 * unchanged.
 */
package com.welrivel.app.ui

import com.welrivel.app.BoardViewModel

internal class OnMinRpmChangeRef(private val viewModel: BoardViewModel) : (String) -> Unit {
    override operator fun invoke(minRpm: String) {
        viewModel.onMinRpmChange(minRpm)
    }
}
