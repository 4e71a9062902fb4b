/*
 * Compose building blocks for the board's load list: a card per load, a table header with matching
 * rows, an empty-list message and a footer with counts. Cards and rows carry test tags ending in
 * the load id, and the screen tests parse those tags back into ids in screen order. A card adds a
 * cost line only when a CostMath is passed in. The empty item picks its message from BoardUiState
 * flags in a fixed priority. The footer compares the visible count with the total and reports rows
 * dropped for a blank length or weight.
 */
package com.welrivel.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welrivel.app.BoardUiState
import com.welrivel.app.data.CostMath
import com.welrivel.app.data.Load
import com.welrivel.app.data.RateCalculator

/** One load as a card: lane, equipment and rate, miles with $/mi and net, pickup, company, save toggle. */
@Composable
fun LoadCard(
    load: Load,
    isSaved: Boolean,
    onToggleSaved: () -> Unit,
    onClick: () -> Unit,
    math: CostMath? = null,
) {
    // The tag "load_card_<id>" is parsed by BoardUiTest.cardIds, which turns the suffix into an
    // Int, so the prefix and the id format must stay as they are.
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick).testTag("load_card_${load.id}")) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f lets the lane take all width left over, which pushes the save button
                // to the row's end.
                Text(load.lane, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                // Tests find this button by the exact labels "Save" and "Saved" inside a given
                // card, so renaming them breaks the save test.
                TextButton(onClick = onToggleSaved) { Text(if (isSaved) "Saved" else "Save") }
            }
            // A blank equipment value becomes a placeholder here, unlike the table row, which
            // shows it as it is.
            Text("${load.equip.ifBlank { "Equipment not shown" }} · ${load.rateLabel()}")
            if (math != null) {
                // Builds one line from up to three parts: the miles text always, then the $/mi and
                // net parts, each prefixed " · ", only when non-null. For example, 240 miles at a
                // $720 rate gives "240 mi · $3.00/mi · Net +$276".
                val miles = if (math.hasMiles) "${math.miles} mi" else "Miles unknown"
                val rpm = math.rpm?.let { " · " + RateCalculator.rpmText(it) }.orEmpty()
                val net = math.net?.let { " · Net " + RateCalculator.netText(it) }.orEmpty()
                Text(miles + rpm + net, style = MaterialTheme.typography.bodySmall)
            }
            // A blank pickup or company becomes null and is dropped before joining, so one blank
            // part leaves no stray separator and both blank gives an empty line.
            Text(
                listOf(load.pickup.takeIf { it.isNotBlank() }?.let { "Pickup $it" }, load.company.ifBlank { null })
                    .filterNotNull().joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * The weights 3, 2, 2, 1 and 1.5 must match LoadTableRow one for one, or the header and row
 * columns drift apart.
 */
@Composable
fun LoadListTableHeader() {
    Row(Modifier.fillMaxWidth().testTag("load_table_header")) {
        TableCell("Lane", 3f, bold = true)
        TableCell("Equip", 2f, bold = true)
        TableCell("Rate", 2f, bold = true)
        TableCell("Miles", 1f, bold = true)
        TableCell("Pickup", 1.5f, bold = true)
    }
}

/**
 * Row cells show raw values: a blank equipment or pickup stays empty, and null miles becomes a
 * dash.
 */
@Composable
fun LoadTableRow(load: Load, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).testTag("load_row_${load.id}")) {
        TableCell(load.lane, 3f)
        TableCell(load.equip, 2f)
        TableCell(load.rateLabel(), 2f)
        TableCell(load.miles?.toString() ?: "—", 1f)
        TableCell(load.pickup, 1.5f)
    }
}

/**
 * Declared on RowScope so Modifier.weight is available; the 4 dp end padding keeps neighbouring
 * cells from touching.
 */
@Composable
private fun RowScope.TableCell(text: String, weight: Float, bold: Boolean = false) {
    Text(
        text,
        modifier = Modifier.weight(weight).padding(end = 4.dp),
        style = MaterialTheme.typography.bodySmall,
        fontWeight = if (bold) FontWeight.SemiBold else null,
    )
}

/** Why nothing is listed, with a Refresh action. */
@Composable
fun LoadListEmptyItem(state: BoardUiState, onRefresh: () -> Unit) {
    // Order matters. "Loading" wins when nothing has loaded yet or a refresh runs with no rows.
    // With no rows at all, the error is shown if there is one, otherwise the no-posts line. With
    // rows present, the filters are blamed.
    val reason = when {
        !state.loadedOnce || (state.isRefreshing && state.loads.isEmpty()) -> "Loading loads…"
        state.loads.isEmpty() -> state.error ?: "No loads are posted right now."
        else -> "No loads match your filters."
    }
    Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // The "empty_reason" tag is how tests read this message.
        Text(reason, modifier = Modifier.testTag("empty_reason"))
        OutlinedButton(onClick = onRefresh) { Text("Refresh") }
    }
}

/** How many rows show, and how many a blank length or weight hid. */
@Composable
fun LoadListFooter(state: BoardUiState) {
    Column(Modifier.fillMaxWidth().testTag("load_list_footer")) {
        // Compares the filtered list with every row in state, for example "Showing 1 of 3 loads"
        // after a filter keeps one load.
        Text("Showing ${state.visible.size} of ${state.loads.size} loads", style = MaterialTheme.typography.bodySmall)
        // Each hidden-count line appears only when its count is above zero.
        if (state.blankLengthHidden > 0) {
            Text("${state.blankLengthHidden} hidden for a blank length", style = MaterialTheme.typography.bodySmall)
        }
        if (state.blankWeightHidden > 0) {
            Text("${state.blankWeightHidden} hidden for a blank weight", style = MaterialTheme.typography.bodySmall)
        }
    }
}
