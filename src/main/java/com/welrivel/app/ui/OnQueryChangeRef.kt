/*
 * Wraps BoardViewModel.onQueryChange as a (String) -> Unit callback, passing each value through
 * unchanged.
 */
package com.welrivel.app.ui

import com.welrivel.app.BoardViewModel

internal class OnQueryChangeRef(private val viewModel: BoardViewModel) : (String) -> Unit {
    override operator fun invoke(query: String) {
        viewModel.onQueryChange(query)
    }
}
