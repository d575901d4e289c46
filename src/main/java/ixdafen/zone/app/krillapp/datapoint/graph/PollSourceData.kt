package ixdafen.zone.app.krillapp.datapoint.graph

import androidx.compose.ui.graphics.Color
import ixdafen.zone.shared.installId
import ixdafen.zone.shared.io.FileOperations
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.manager.ClientNodeManager

/**
 * Polls for new data for a single source node using diff-fetching strategy:
 * - Only requests new data points beyond what we already have
 * - Trims old data that falls outside the range
 */
internal suspend fun pollSourceData(
    sourceDataMap: MutableMap<String, SourceData>,
    sourceId: String,
    nodeManager: ClientNodeManager,
    fileOperations: FileOperations,
    colors: List<Color>,
    index: Int,
    nodeHttp: NodeHttp,
    endTime: Long,
    rangeStartTime: Long
) {
    val existingData = sourceDataMap[sourceId]
    // A missing entry makes the function return unchanged; an empty series is polled from the
    // range start, so its first points show up while the graph is open.
    val existingSnapshots = existingData?.snapshots ?: emptyList()

    // Find the latest timestamp we have - we only want data AFTER this
    val latestSnapshotTime = existingSnapshots.maxOfOrNull { it.timestamp } ?: existingData?.let { rangeStartTime - 1 } ?: return

    // Skip polling while the source is in an error state
    if (existingData?.error != null) return

    // Any failure is only logged. The map entry stays as it was and its
    // error field is not set.
    try {
        if (nodeManager.nodeAvailable(sourceId)) {
            val sourceNode = nodeManager.readNodeState(sourceId).value

            val metaData = sourceNode.meta as? DataPointMetaData ?: return

            val hostId = sourceNode.host
            val hostAvailable = nodeManager.nodeAvailable(hostId)

            if (hostAvailable) {
                // Points for a node hosted by this install are read from the local log. Points for
                // other nodes come over HTTP from their host.
                if (sourceNode.host == installId()) {
                    // Local node - read directly from log, fetch only NEW records
                    val newRecords = fileOperations.readDataPointLog(sourceId)
                        .filter { it.first > latestSnapshotTime && it.first <= endTime }
                        .toList()

                    // With no new records, only points older than rangeStartTime are trimmed.
                    if (newRecords.isNotEmpty()) {
                        // Append only new records
                        val newSnapshots = newRecords.map { (timestamp, value) ->
                            Snapshot(timestamp, logValueToSnapshotValue(metaData.dataType, value))
                        }
                        // distinctBy keeps the first occurrence, so an existing point wins over a
                        // new one with the same timestamp. Sorting restores time order after
                        // filtering.
                        val mergedSnapshots = (existingSnapshots + newSnapshots)
                            .distinctBy { it.timestamp }
                            .filter { it.timestamp >= rangeStartTime }
                            .sortedBy { it.timestamp }

                        // The color index wraps: with 4 colors, index 5 uses colors[1].
                        sourceDataMap[sourceId] = SourceData(
                            sourceId = sourceId,
                            sourceName = metaData.name,
                            dataType = metaData.dataType,
                            snapshots = mergedSnapshots,
                            isLoading = false,
                            error = null,
                            color = colors[index % colors.size]
                        )
                    } else if (existingData != null && existingSnapshots.any { it.timestamp < rangeStartTime }) {
                        sourceDataMap[sourceId] = existingData.copy(snapshots = existingSnapshots.filter { it.timestamp >= rangeStartTime })
                    }
                } else {
                    // Remote node - fetch only data AFTER our latest timestamp
                    val hostNode = nodeManager.readNodeState(hostId).value

                    // Request only new data points (startTime + 1 to avoid duplicates)
                    val newSnapshots = nodeHttp.getDataSeries(
                        node = hostNode,
                        sourceId = sourceId,
                        startTime = latestSnapshotTime + 1,
                        endTime = endTime
                    )

                    if (newSnapshots.isNotEmpty()) {
                        // Merge with existing, keeping only recent data
                        val mergedSnapshots = (existingSnapshots + newSnapshots)
                            .distinctBy { it.timestamp }
                            .filter { it.timestamp >= rangeStartTime }
                            .sortedBy { it.timestamp }

                        sourceDataMap[sourceId] = SourceData(
                            sourceId = sourceId,
                            sourceName = metaData.name,
                            dataType = metaData.dataType,
                            snapshots = mergedSnapshots,
                            isLoading = false,
                            error = null,
                            color = colors[index % colors.size]
                        )
                    } else {
                        // Even with no new data, trim old data that's outside range
                        val trimmedSnapshots = existingSnapshots
                            .filter { it.timestamp >= rangeStartTime }
                            .sortedBy { it.timestamp }
                        // existingData is always non-null here, because an empty list returned
                        // earlier. The map is written only when trimming dropped points.
                        if (trimmedSnapshots.size != existingSnapshots.size && existingData != null) {
                            sourceDataMap[sourceId] = existingData.copy(snapshots = trimmedSnapshots)
                        }
                    }
                }
            }
        }
    } catch (e: Exception) {
        logger.e("Error polling data for source $sourceId: ${e.message}")
    }
}
