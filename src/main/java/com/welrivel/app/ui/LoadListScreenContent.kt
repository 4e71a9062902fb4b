/*
 * Renders the load board as one lazy list that fills its parent box. If the state has no visible
 * loads, the list holds only an empty-state item wired to refresh. Otherwise it shows table rows
 * under a header or cards, chosen by the shared view mode, then a footer. Open and save taps go
 * back to the caller with the tapped load.
 */
package com.welrivel.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welrivel.app.BoardUiState
import com.welrivel.app.data.CostModel
import com.welrivel.app.data.GeoData
import com.welrivel.app.data.Load

@Composable
fun BoxScope.LoadListScreenContent(
    state: BoardUiState,
    onRefresh: () -> Unit,
    viewMode: MutableState<String>,
    onOpen: (Load) -> Unit,
    onToggleSaved: (Load) -> Unit,
    geo: GeoData? = null,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        if (state.visible.isEmpty()) {
            item { LoadListEmptyItem(state, onRefresh) }
        } else {
            // Only the exact string "Table" selects the table layout; any other value falls back
            // to cards.
            if (viewMode.value == "Table") {
                item { LoadListTableHeader() }
            }
            // Keying by load id keeps item state with its load when the list reorders; LazyColumn
            // requires these ids to be unique.
            items(
                items = state.visible,
                key = { it.id },
            ) { load ->
                if (viewMode.value == "Table") {
                    // remember keyed on the callback and load reuses the click lambda across
                    // recompositions until either changes.
                    LoadTableRow(
                        load = load,
                        onClick = remember(onOpen, load) { { onOpen(load) } },
                    )
                } else {
                    // Cost math is recomputed for each card from the optional geo data and the
                    // state's cost settings; saved status is membership in savedIds.
                    LoadCard(
                        load = load,
                        isSaved = load.id in state.savedIds,
                        onToggleSaved = remember(onToggleSaved, load) { { onToggleSaved(load) } },
                        onClick = remember(onOpen, load) { { onOpen(load) } },
                        math = CostModel.mathFor(load, geo, state.costSettings()),
                    )
                }
            }
            // The footer is shown only when there are loads, after the last one.
            item { LoadListFooter(state) }
        }
    }
}
