/*
 * Draws the load board and switches to a single load's detail when one is opened. BoardScreen
 * collects the view model's board, route and rates state and keeps the opened load's id, which
 * BoardContent sets from a card or map tap and the detail's close action clears. BoardContent
 * stacks the header, error banner, search box, toggles for the filter panel, map and view mode,
 * and the pull-to-refresh list. BoardFilters reads every shown value from the board state and
 * hands edits to handlers built on the view model.
 */
package com.welrivel.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.welrivel.app.BoardUiState
import com.welrivel.app.BoardViewModel
import com.welrivel.app.data.Load
import com.welrivel.app.data.StateGeometry

/** The one board screen: header, search, filters, map, the list, and the detail of an opened load. */
@Composable
fun BoardScreen(viewModel: BoardViewModel) {
    // collectAsState recomposes the screen on each new board, route or rates value.
    val state by viewModel.state.collectAsState()
    val routeState by viewModel.routeState.collectAsState()
    val ratesState by viewModel.ratesState.collectAsState()
    // Only the id is kept, and rememberSaveable restores it after rotation or process recreation;
    // the Load itself is looked up again from the current list each time.
    var selectedId by rememberSaveable { mutableStateOf<Int?>(null) }
    // If the id no longer matches any entry in state.loads, selected is null and the board shows
    // instead of the detail.
    val selected = state.loads.firstOrNull { it.id == selectedId }
    val geometry = rememberStateGeometry()

    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        if (selected != null) {
            // Closing clears the view model's route and rates state along with the selection; the
            // same lambda serves the Back button, system back and Hide.
            val close = {
                selectedId = null
                viewModel.clearRoute()
                viewModel.clearRates()
            }
            // Registered only while a load is open, so system back closes the detail instead of
            // leaving the activity.
            BackHandler(onBack = close)
            // onOpen switches to another load without clearing route or rates; LoadDetail ignores
            // results whose loadId differs, so the previous load's route is not shown. onHide
            // hides the load first and then closes.
            LoadDetail(
                load = selected,
                state = state,
                routeState = routeState,
                ratesState = ratesState,
                geo = viewModel.geoData,
                geometry = geometry,
                onClose = close,
                onOpen = { selectedId = it.id },
                onToggleSaved = viewModel::toggleSaved,
                onHide = { viewModel.hideLoad(it); close() },
                onRoute = viewModel::requestRoute,
                onRates = viewModel::requestRates,
            )
        } else {
            // A card or map tap stores the tapped load's id, which switches this Surface to the
            // detail on the next composition.
            BoardContent(state, viewModel, geometry) { selectedId = it.id }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BoardContent(
    state: BoardUiState,
    viewModel: BoardViewModel,
    geometry: StateGeometry?,
    onOpen: (Load) -> Unit,
) {
    // Kept as a MutableState object rather than a delegated var because the list content receives
    // the state itself; this screen only ever sets it to "Cards" or "Table".
    val viewMode = rememberSaveable { mutableStateOf("Cards") }
    // The filter and map panels survive rotation but start closed.
    var filtersOpen by rememberSaveable { mutableStateOf(false) }
    var mapOpen by rememberSaveable { mutableStateOf(false) }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Load Board", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
                // Reads like "12 of 40 loads · synced …" with the visible count first and the
                // loaded count second, and " · stale" appended only when state.stale is true.
                Text(
                    "${state.visible.size} of ${state.loads.size} loads · synced ${TimeFormat.ago(state.lastSyncAt, System.currentTimeMillis())}" +
                        if (state.stale) " · stale" else "",
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.testTag("board_header"),
                )
            }
            // Disabled while a refresh is running, so this button cannot start another;
            // pull-to-refresh below calls the same refresh.
            TextButton(onClick = viewModel::refresh, enabled = !state.isRefreshing) { Text("Refresh") }
        }
        // The error banner appears only while state.error is non-null.
        state.error?.let {
            Surface(color = MaterialTheme.colorScheme.errorContainer, modifier = Modifier.fillMaxWidth()) {
                Text(it, modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp).testTag("error_banner"))
            }
        }
        // The change handler is remembered per view model, so the same object is passed on every
        // recomposition; the Clear button appears only while the query is non-empty.
        OutlinedTextField(
            value = state.query,
            onValueChange = remember(viewModel) { OnQueryChangeRef(viewModel) },
            label = { Text("Search loads") },
            singleLine = true,
            trailingIcon = { if (state.query.isNotEmpty()) TextButton(onClick = viewModel::clearQuery) { Text("Clear") } },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).testTag("search"),
        )
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            TextButton(onClick = { filtersOpen = !filtersOpen }) { Text(if (filtersOpen) "Hide filters" else "Filters") }
            TextButton(onClick = { mapOpen = !mapOpen }) { MapCardToggleText(mapOpen) }
            // Flips between the two modes; the button label names the mode it switches to, not the
            // current one.
            TextButton(onClick = { viewMode.value = if (viewMode.value == "Table") "Cards" else "Table" }) {
                Text(if (viewMode.value == "Table") "Cards" else "Table")
            }
        }
        if (filtersOpen) {
            // Height is capped at 360 dp and scrolls, so the long filter panel leaves room for the
            // list below.
            Column(Modifier.heightIn(max = 360.dp).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
                BoardFilters(state, viewModel)
            }
        }
        if (mapOpen) {
            // The map draws on a dark panel, so its buttons and chips take light colours there.
            MaterialTheme(colorScheme = MaterialTheme.colorScheme.copy(primary = Color(0xFFFFB703), onSurfaceVariant = Color(0xFFB3BEC9))) {
                // originCount takes the origin radius text as a whole number: "150" gives 150,
                // while "", "12.5" or "abc" give 0.
                BoardMap(
                    loads = state.visible,
                    geo = viewModel.geoData,
                    geometry = geometry,
                    originText = state.originText,
                    originCount = state.originRadiusText.toIntOrNull() ?: 0,
                    onOpen = onOpen,
                    onFilterOrigin = viewModel::onOriginChange,
                    modifier = Modifier.padding(horizontal = 8.dp),
                    height = 240.dp,
                )
            }
        }
        // weight(1f) gives the list whatever height the header, search box, filter panel and map
        // leave.
        PullToRefreshBox(
            isRefreshing = state.isRefreshing,
            onRefresh = viewModel::refresh,
            modifier = Modifier.weight(1f).testTag("pull_to_refresh"),
        ) {
            // viewMode is passed as the state object, so the list reads the same value the toggle
            // above writes.
            LoadListScreenContent(state, viewModel::refresh, viewMode, onOpen, viewModel::toggleSaved, viewModel.geoData)
        }
    }
}

/** Equipment, rated/saved only, size, pickup, caps, minimum $/mi, origin and destination, sort, reset and cost fields. */
@Composable
private fun BoardFilters(state: BoardUiState, viewModel: BoardViewModel) {
    // Each chip row marks the entry equal to the current state value as selected and sends a
    // tapped entry to the view model.
    ChipRow("Equipment", EquipmentFilter.entries, { it.label }, { it == state.equipment }, viewModel::onEquipmentChange)
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // These chips send the negation of the current flag, so each tap toggles it.
        FilterChip(selected = state.ratedOnly, onClick = { viewModel.onRatedOnlyChange(!state.ratedOnly) }, label = { Text("Rated only") })
        FilterChip(selected = state.savedOnly, onClick = { viewModel.onSavedOnlyChange(!state.savedOnly) }, label = { Text("Saved only") })
    }
    ChipRow("Load size", LoadSizeFilter.entries, { it.label }, { it == state.loadSize }, viewModel::onLoadSizeChange)
    ChipRow("Pickup", PickupWindow.entries, { it.label }, { it == state.pickup }, viewModel::onPickupChange)
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Number fields forward the text exactly as typed, with no filtering here; the Decimal
        // keyboard type does not stop other characters being pasted.
        NumberField("Max length ft", state.maxLengthText, viewModel::onMaxLengthChange, Modifier.weight(1f))
        NumberField("Max weight lbs", state.maxWeightText, viewModel::onMaxWeightChange, Modifier.weight(1f))
    }
    // Min $/mi and origin edits go through remembered handler objects, like the search box, rather
    // than method references.
    NumberField("Min \$/mi", state.minRpmText, remember(viewModel) { OnMinRpmChangeRef(viewModel) }, Modifier.fillMaxWidth())
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        OutlinedTextField(state.originText, remember(viewModel) { OnOriginChangeRef(viewModel) }, Modifier.weight(2f).testTag("origin"), label = { Text("Origin") }, singleLine = true)
        NumberField("Origin radius mi", state.originRadiusText, viewModel::onOriginRadiusChange, Modifier.weight(1f))
    }
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        OutlinedTextField(state.destText, viewModel::onDestChange, Modifier.weight(2f).testTag("dest"), label = { Text("Destination") }, singleLine = true)
        NumberField("Destination radius mi", state.destRadiusText, viewModel::onDestRadiusChange, Modifier.weight(1f))
    }
    ChipRow("Sort", LoadSort.entries, { it.label }, { it == state.sort }, viewModel::onSortChange)
    TextButton(onClick = viewModel::resetFilters) { Text("Reset filters") }
    // Cost fields share the filter panel but sit below the reset button.
    Text("Costs", style = MaterialTheme.typography.labelLarge)
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        NumberField("Cost \$/mi", state.costMiText, viewModel::onCostMiChange, Modifier.weight(1f))
        NumberField("MPG", state.mpgText, viewModel::onMpgChange, Modifier.weight(1f))
    }
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        NumberField("Diesel \$/gal", state.dieselText, viewModel::onDieselChange, Modifier.weight(1f))
        NumberField("Fixed \$/mi", state.fixedMiText, viewModel::onFixedMiChange, Modifier.weight(1f))
    }
}

/**
 * Generic over the option type so every enum filter shares one layout; FlowRow wraps chips onto
 * further lines when they do not fit the width.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun <T> ChipRow(title: String, options: List<T>, label: (T) -> String, isSelected: (T) -> Boolean, onSelect: (T) -> Unit) {
    Text(title, style = MaterialTheme.typography.labelLarge)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { option ->
            FilterChip(selected = isSelected(option), onClick = { onSelect(option) }, label = { Text(label(option)) })
        }
    }
}

/**
 * The label doubles as the test tag, so tests find each number field by its visible label, for
 * example "Max length ft".
 */
@Composable
private fun NumberField(label: String, value: String, onChange: (String) -> Unit, modifier: Modifier) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        modifier = modifier.testTag(label),
    )
}
