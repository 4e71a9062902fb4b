package com.welrivel.app.ui

import com.welrivel.app.BoardViewModel

/**
 * Passes each origin string unchanged to the view model.
 */
internal class OnOriginChangeRef(private val viewModel: BoardViewModel) : (String) -> Unit {
    override operator fun invoke(p1: String) {
        viewModel.onOriginChange(p1)
    }
}
