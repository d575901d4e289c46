package ixdafen.zone.app.krillapp.datapoint.graph

import androidx.compose.ui.graphics.Color

import ixdafen.zone.shared.krillapp.datapoint.DataType
import ixdafen.zone.shared.krillapp.datapoint.Snapshot

/**
 * Updates source data by appending a new data point.
 * Maintains chronological order and updates loading state.
 */
internal fun updateSourceDataWithNewPoint(
    nodeId: String,
    newPoint: Snapshot,
    sourceDataMap: MutableMap<String, SourceData>
) {
    // The new point is appended and the list is re-sorted, so a point that arrives out of order
    // still lands in timestamp order; a point whose timestamp is already held is not added again.
    // Any earlier error is cleared. With no existing entry, a placeholder is made with an empty
    // name, DOUBLE and an unspecified colour.
    sourceDataMap[nodeId] = sourceDataMap[nodeId]?.let { sourceData ->
        val newDataPoints = if (sourceData.snapshots.any { it.timestamp == newPoint.timestamp }) sourceData.snapshots
            else (sourceData.snapshots + newPoint).sortedBy { it.timestamp }
        sourceData.copy(
            snapshots = newDataPoints,
            isLoading = false,
            error = null
        )
    } ?: SourceData(
        sourceId = nodeId,
        sourceName = "",
        dataType = DataType.DOUBLE,
        snapshots = listOf(newPoint),
        isLoading = false,
        error = null,
        color = Color.Unspecified
    )
}
