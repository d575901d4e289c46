/*
 * Supplies the formatting, state helpers and menu bar content for a graph screen. Time labels pick
 * their precision from the span on screen. Private helpers read and write SourceData state, keep
 * (timestamp, value) pairs whose timestamp lies in a range for the first load or a poll, and turn
 * pairs into Snapshots. Edit helpers put a modified copy of GraphMetaData into its MutableState,
 * and the menu bar passes its button and range events to the caller.
 */
package ixdafen.zone.app.krillapp.datapoint.graph

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.ui.TimeRangeSelector
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.krillapp.datapoint.graph.GraphMetaData
import ixdafen.zone.shared.krillapp.executor.compute.ComputeTimeRange
import ixdafen.zone.shared.node.NodeIdentity

/**
 * Precision follows the span in milliseconds. Above 48 hours gives "MM-DD HH:MM", above 2 hours
 * gives "HH:MM", and anything else gives "HH:MM:SS". For example, a 3-day span of 259,200,000 ms
 * exceeds 172,800,000, so it gets the month-day form. A span of exactly 2 hours shows seconds,
 * because both checks are strict.
 */
fun formatTimeLabelFromMillis(epochMillis: Long, span: Long): String {
    val dt = epochMillisToComponents(epochMillis)
    return when {
        span > 48 * 3600_000L -> {
            val month = dt.month.toString().padStart(2, '0')
            val day = dt.day.toString().padStart(2, '0')
            val hour = dt.hour.toString().padStart(2, '0')
            val min = dt.minute.toString().padStart(2, '0')
            "$month-$day $hour:$min"
        }
        span > 2 * 3600_000L -> {
            val hour = dt.hour.toString().padStart(2, '0')
            val min = dt.minute.toString().padStart(2, '0')
            "$hour:$min"
        }
        else -> {
            val hour = dt.hour.toString().padStart(2, '0')
            val min = dt.minute.toString().padStart(2, '0')
            val sec = dt.second.toString().padStart(2, '0')
            "$hour:$min:$sec"
        }
    }
}

@Composable
private fun androidx.compose.foundation.layout.RowScope.GraphChipContent(meta: GraphMetaData) {
    Text(
        text = meta.name,
        style = MaterialTheme.typography.bodyMedium
    )
    // The source count appears only when there is at least one source, so an empty graph shows
    // just its name.
    if (meta.sources.isNotEmpty()) {
        Text(
            text = "(${meta.sources.size} sources)",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * Reads the source data state from its delegate.
 */
private fun readSourceData(delegate: MutableState<SourceData>): SourceData {
    return delegate.value
}

/**
 * Writes the source data state to its delegate.
 */
private fun writeSourceData(delegate: MutableState<SourceData>, data: SourceData) {
    delegate.value = data
}

/**
 * Filter for the initial load: only include entries with timestamps in range.
 */
private fun loadSingleSourceDataInRange(
    startTime: Long,
    endTime: Long,
    pair: Pair<Long, String>
): Boolean {
    val ts = pair.first
    // Both ends are inclusive. If startTime is greater than endTime, the range is empty and
    // nothing passes.
    return ts in startTime..endTime
}

/**
 * Map a (timestamp, value) pair to a Snapshot, converting value for the data type.
 */
private fun loadSingleSourceDataSnapshot(
    sourceMeta: DataPointMetaData,
    pair: Pair<Long, String>
): Snapshot {
    val (ts, v) = pair
    // The raw string is converted according to the source's data type, so one pair list can
    // produce typed Snapshots.
    return Snapshot(ts, logValueToSnapshotValue(sourceMeta.dataType, v))
}

/**
 * Filter for polling: only include entries from fromTimestamp up to endTime.
 */
private fun pollNewDataInRange(
    fromTimestamp: Long,
    endTime: Long,
    pair: Pair<Long, *>
): Boolean {
    val ts = pair.first
    // Both ends are inclusive, so an entry stamped exactly fromTimestamp is kept as well.
    return ts in fromTimestamp..endTime
}

/**
 * State updates for the EditGraph screen actions.
 */
private fun editGraphRangeSelected(meta: MutableState<GraphMetaData>, timeRange: ComputeTimeRange) {
    // Assigning a new copy to the state, rather than changing fields in place, is what lets
    // readers of the state see the update.
    meta.value = meta.value.copy(timeRange = timeRange)
}

private fun editGraphNameChanged(meta: MutableState<GraphMetaData>, name: String) {
    meta.value = meta.value.copy(name = name)
}

fun editGraphSourceSelected(
    showSourceList: MutableState<Boolean>,
    meta: MutableState<GraphMetaData>,
    selected: NodeIdentity?
) {
    // The list closes on every call, even when the selection is null.
    showSourceList.value = false
    val nodeId = selected?.nodeId
    // A selection without a non-empty nodeId is ignored.
    if (selected != null && nodeId != null && nodeId.isNotEmpty()) {
        val sources = meta.value.sources
        // Duplicates are matched by nodeId. A repeat leaves the list unchanged, and a new source
        // is added at the end.
        if (sources.none { it.nodeId == selected.nodeId }) {
            meta.value = meta.value.copy(sources = sources + selected)
        }
    }
}

@Composable
fun ColumnScope.GraphMenuBarContent(
    onAddSource: () -> Unit,
    selectedRange: ComputeTimeRange,
    onRangeSelected: (ComputeTimeRange) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(CommonLayout.PADDING_SMALL),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
        horizontalAlignment = androidx.compose.ui.Alignment.Start
    ) {
        Button(
            onClick = onAddSource,
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primaryContainer,
                contentColor = MaterialTheme.colorScheme.onPrimaryContainer
            ),
        ) {
            Text("Add Source")
        }

        Spacer(Modifier.height(CommonLayout.SPACING_SMALL))
        // The selector holds no range of its own. It shows the range passed in and reports choices
        // through the callback, so the caller keeps the state.
        TimeRangeSelector(
            selectedRange = selectedRange,
            onRangeSelected = onRangeSelected,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
