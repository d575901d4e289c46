/*
 * Loads one source's snapshots for a time window into a shared map keyed by source id. It first
 * writes a loading entry, then replaces it with either the data or an error entry. Three checks
 * run in order and stop at the first failure: the source node is available, its state carries
 * DataPointMetaData, and its host node is available. Points come from the local log file when the
 * host equals this install's id, and otherwise from the host over HTTP.
 */
package ixdafen.zone.app.krillapp.datapoint.graph

import androidx.compose.ui.graphics.Color

import ixdafen.zone.shared.installId
import ixdafen.zone.shared.io.FileOperations
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.datapoint.DataType
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.manager.ClientNodeManager

/**
 * colors must not be empty; index picks a colour cyclically, so index 5 with 3 colours uses
 * colors[2].
 */
suspend fun loadSourceData(
    sourceDataMap: MutableMap<String, SourceData>,
    sourceId: String,
    colors: List<Color>,
    index: Int,
    nodeManager: ClientNodeManager,
    fileOperations: FileOperations,
    nodeHttp: NodeHttp,
    startTime: Long,
    endTime: Long
) {
    // Update state to show loading
    val currentState = sourceDataMap[sourceId]
    // An existing entry keeps its snapshots and name while loading, so old data stays in the map
    // during a refresh.
    sourceDataMap[sourceId] =
        currentState?.copy(isLoading = true) ?: SourceData(
            sourceId = sourceId,
            sourceName = "",
            dataType = DataType.DOUBLE,
            snapshots = emptyList(),
            isLoading = true,
            color = colors[index % colors.size]
        )

    try {
        if (!nodeManager.nodeAvailable(sourceId)) {
            sourceDataMap[sourceId] = SourceData(
                sourceId = sourceId,
                sourceName = "Unknown",
                dataType = DataType.DOUBLE,
                snapshots = emptyList(),
                error = "Source node not found",
                color = colors[index % colors.size]
            )
            return
        }

        // Get the source data point to determine data type
        val sourceDataPoint = nodeManager.readNodeState(sourceId).value
        // A safe cast: any other metadata type produces an error entry instead of an exception.
        val sourceMeta = sourceDataPoint.meta as? DataPointMetaData
        if (sourceMeta == null) {
            sourceDataMap[sourceId] = SourceData(
                sourceId = sourceId,
                sourceName = "Unknown",
                dataType = DataType.DOUBLE,
                snapshots = emptyList(),
                error = "Invalid source metadata",
                color = colors[index % colors.size]
            )
            return
        }

        val serverNodeId = sourceDataPoint.host
        if (!nodeManager.nodeAvailable(serverNodeId)) {
            sourceDataMap[sourceId] = SourceData(
                sourceId = sourceId,
                sourceName = sourceMeta.name,
                dataType = sourceMeta.dataType,
                snapshots = emptyList(),
                error = "Host server not found",
                color = colors[index % colors.size]
            )
            return
        }

        // Check if source is on current server (localhost)
        val isLocalSource = sourceDataPoint.host == installId()
        // On the local path, log entries outside startTime..endTime (both ends included) are
        // dropped, values are converted for the source's data type, and the result is sorted by
        // timestamp; the remote result is used as returned.
        val dataPoints = if (isLocalSource) {
            // Read directly from local log file
            fileOperations.readDataPointLog(sourceId)
                .filter { it.first in startTime..endTime }
                .map { Snapshot(it.first, logValueToSnapshotValue(sourceMeta.dataType, it.second)) }
                .sortedBy { it.timestamp }
                .toList()
        } else {
            // Load historical data from remote server
            val serverNode = nodeManager.readNodeState(serverNodeId).value
            nodeHttp.getDataSeries(serverNode, sourceId, startTime, endTime)
        }

        // Update source data
        sourceDataMap[sourceId] = SourceData(
            sourceId = sourceId,
            sourceName = sourceMeta.name,
            dataType = sourceMeta.dataType,
            snapshots = dataPoints,
            isLoading = false,
            color = colors[index % colors.size]
        )

    } catch (e: Exception) {
        logger.e("Error loading data for source $sourceId: ${e.message}")
        // The loading entry written above is normally still present, so the copy branch keeps the
        // earlier snapshots alongside the error message.
        sourceDataMap[sourceId] = sourceDataMap[sourceId]?.copy(
            isLoading = false,
            error = e.message ?: "Unknown error"
        ) ?: SourceData(
            sourceId = sourceId,
            sourceName = "",
            dataType = DataType.DOUBLE,
            snapshots = emptyList(),
            isLoading = false,
            error = e.message ?: "Unknown error",
            color = colors[index % colors.size]
        )
    }
}
