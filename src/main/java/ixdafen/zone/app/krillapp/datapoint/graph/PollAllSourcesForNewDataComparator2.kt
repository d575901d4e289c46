package ixdafen.zone.app.krillapp.datapoint.graph

import androidx.compose.ui.graphics.Color

import ixdafen.zone.shared.krillapp.datapoint.DataType
import ixdafen.zone.shared.krillapp.datapoint.Snapshot

/**
 * Updates source data by appending a new data point.
 * Maintains chronological order and updates loading state.
 */
internal fun updateSourceDataWithNewPoint(
    nodeId: NodeId,
    newPoint: Snapshot<Comparable<*>>,
    sourceDataMap: MutableMap<NodeId, SourceData>
) {
    // The new point is appended and the list is re-sorted, so a point that arrives out of order
    // still lands in timestamp order. Any earlier error is cleared. With no existing entry, a
    // placeholder is made with an empty name, DOUBLE and an unspecified colour.
    sourceDataMap[nodeId] = sourceDataMap[nodeId]?.let { sourceData ->
        val newDataPoints =
            (sourceData.dataPoints + newPoint).sortedBy { it.timestamp }
        sourceData.copy(
            dataPoints = newDataPoints,
            isLoading = false,
            errorMessage = null
        )
    } ?: SourceData(
        sourceId = nodeId,
        sourceName = "",
        dataType = DataType.DOUBLE,
        dataPoints = listOf(newPoint),
        isLoading = false,
        errorMessage = null,
        color = Color.Unspecified
    )
}
