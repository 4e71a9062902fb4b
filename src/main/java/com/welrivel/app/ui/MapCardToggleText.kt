/*
 * Chooses the map card toggle label from string resources: the hide text while expanded, otherwise
 * the show text.
 */
package com.welrivel.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.welrivel.app.R

@Composable
fun RowScope.MapCardToggleText(expanded: Boolean) {
    Text(if (expanded) stringResource(R.string.board_map_hide) else stringResource(R.string.board_map_show))
}
