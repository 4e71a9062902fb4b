/*
 * Wraps BoardViewModel.onOriginChange as a (String) -> Unit callback, passing each value through
 * unchanged.
 */
package com.welrivel.app.ui

import com.welrivel.app.BoardViewModel

internal class OnOriginChangeRef(private val viewModel: BoardViewModel) : (String) -> Unit {
    override operator fun invoke(origin: String) {
        viewModel.onOriginChange(origin)
    }
}
