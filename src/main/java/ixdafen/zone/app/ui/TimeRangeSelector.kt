/*
 * Shows one FilterChip per ComputeTimeRange except NONE, in a row that scrolls sideways when the
 * chips overflow. The chip equal to selectedRange is marked, and a tap only reports its range
 * through onRangeSelected, so the caller must keep the pick and pass it back in.
 */
package ixdafen.zone.app.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.shared.krillapp.executor.compute.ComputeTimeRange
import ixdafen.zone.shared.krillapp.executor.compute.title

/** Chips for the time windows a graph or diagram can show (every range but NONE). */
@Composable
fun TimeRangeSelector(
    selectedRange: ComputeTimeRange,
    onRangeSelected: (ComputeTimeRange) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)
    ) {
        // Because NONE never gets a chip, passing NONE as selectedRange leaves every chip
        // unmarked.
        ComputeTimeRange.entries.filter { it != ComputeTimeRange.NONE }.forEach { range ->
            FilterChip(
                selected = range == selectedRange,
                onClick = { onRangeSelected(range) },
                label = { Text(title(range)) }
            )
        }
    }
}
