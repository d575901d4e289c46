/*
 * Renders a labelled, horizontally scrolling row of retention chips and, when a limit is active, a
 * note on what that limit does. The picker holds no state: the selection comes only from
 * currentMaxAge, and a click only reports millis upward. The caller must feed the new value back
 * in as currentMaxAge, or the highlighted chip will not move.
 */
package ixdafen.zone.app.krillapp.datapoint

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.shared.krillapp.executor.compute.ComputeTimeRange
import ixdafen.zone.shared.krillapp.executor.compute.title

/**
 * Retention picker for a Value Point. The presets from [RetentionChips]
 * are shown as chips; [ComputeTimeRange.NONE] is labelled "Forever".
 *
 * The callback gets the new `maxAge` in millis.
 */
@Composable
fun RetentionPicker(
    currentMaxAge: Long,
    onChange: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Derived once per composition, so every chip is compared against the same range instead of
    // re-deriving it from millis per chip.
    val matchingRange = currentMaxAge.toMatchingRetentionRange()
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.PADDING_EXTRA_SMALL),
    ) {
        Text(
            text = "Retention",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The horizontal scroll lets the chips run past the screen edge on narrow layouts instead
        // of wrapping or being clipped.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RetentionChips.forEach { range ->
                val label = if (range == ComputeTimeRange.NONE) "Forever" else title(range)
                // onClick fires even for the chip that is already selected, so tapping it reports
                // the same millis again.
                FilterChip(
                    selected = matchingRange == range,
                    onClick = { onChange(range.toRetentionMillis()) },
                    label = { Text(label) },
                )
            }
        }
        // The note shows only for a positive maxAge; a value of zero or below hides it entirely.
        if (currentMaxAge > 0L) {
            Text(
                text = "Snapshots older than this window are filtered from queries and deleted on the next hourly cleanup sweep.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 2.dp),
            )
        }
    }
}
