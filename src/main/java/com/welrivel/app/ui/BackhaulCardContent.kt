/*
 * Builds the backhaul card as a Compose column. The column holds a header, then either an
 * empty-state message or one button per shown match, then a disclaimer. It is an operator
 * extension on ColumnScope, so callers invoke it from inside a column scope. The matches, the
 * open-load callback and the return place are fixed at construction, and each tap passes that
 * match's load to onOpenLoad.
 */
package com.welrivel.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welrivel.app.data.BackhaulFinder
import com.welrivel.app.data.BackhaulMatch
import com.welrivel.app.data.Load
import java.util.Locale

// Content of the backhaul card: a count header, up to eight tappable matches and a disclaimer.
internal class BackhaulCardContent(
    private val matches: List<BackhaulMatch>,
    private val onOpenLoad: (Load) -> Unit,
    private val returnToward: String,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The count uses the full list, not just the rows shown, so 12 matches reads "12
            // matching open loads" above only eight rows.
            Text(
                text = "${matches.size} matching open loads",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
            if (matches.isEmpty()) {
                Text(
                    text = "No open backhauls found near the destination.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                // At most eight matches are listed.
                matches.take(8).forEach { match ->
                    TextButton(
                        onClick = { onOpenLoad(match.load) },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // A known distance is rounded to whole miles with a fixed locale, so 42.6
                        // becomes " · ~43 mi deadhead (est.)". A null distance shows
                        // BackhaulFinder.FALLBACK_LABEL instead.
                        val distance = match.distanceMiles?.let {
                            " · ~" + String.format(Locale.US, "%.0f", it) + " mi deadhead (est.)"
                        } ?: (" · " + BackhaulFinder.FALLBACK_LABEL)
                        // The suffix needs both the match flag and a non-blank returnToward, so a
                        // blank place name never yields "Heads back toward " with nothing after
                        // it.
                        val headsBack = if (match.headsBack && returnToward.isNotBlank()) {
                            " · Heads back toward $returnToward"
                        } else {
                            ""
                        }
                        // Both the distance and headsBack strings carry their own leading " · "
                        // separator, so they are appended directly and an empty headsBack adds
                        // nothing.
                        Text(
                            text = "${match.load.origin} → ${match.load.dest} · ${match.load.rateLabel()}$distance$headsBack",
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            }
            // The disclaimer sits outside the if/else, so it appears whether or not there are
            // matches.
            Text(
                text = "Backhauls use board data only; matching is a local estimate.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
