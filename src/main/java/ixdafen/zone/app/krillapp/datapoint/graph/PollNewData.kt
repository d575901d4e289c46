/*
 * Polls one data point source for snapshots newer than a given timestamp and reports a merged list
 * through a callback. Both the source node and its host must be available; the function then reads
 * the local data point log when this install is the host, or asks the host over HTTP. New and
 * existing snapshots are de-duplicated by timestamp, cut to the time range and sorted. Any
 * exception is logged and swallowed, so the callback is not called.
 */
package ixdafen.zone.app.krillapp.datapoint.graph

import androidx.compose.ui.graphics.Color
import co.touchlab.kermit.Logger
import kotlin.time.Clock
import ixdafen.zone.shared.installId
import ixdafen.zone.shared.io.FileOperations
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.krillapp.executor.compute.ComputeTimeRange
import ixdafen.zone.shared.krillapp.executor.compute.time
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.manager.ClientNodeManager

/**
 * Poll for new data from a source and compute the merged snapshot list.
 * Calls onResult with the updated SourceData when new snapshots were found,
 * or when old snapshots dropped out of the time range.
 */
suspend fun pollNewData(
    source: NodeIdentity,
    fromTimestamp: Long,
    timeRange: ComputeTimeRange,
    nodeManager: ClientNodeManager,
    nodeHttp: NodeHttp,
    fileOperations: FileOperations,
    existingSnapshots: List<Snapshot>,
    existingSourceData: SourceData?,
    onResult: (SourceData) -> Unit
) {
    val sourceId = source.nodeId
    // Lower bound of the window: on every path, snapshots older than this are dropped.
    val minTimestamp = timeRange.time
    // Upper bound for both the local filter and the remote request, so entries stamped later than
    // this poll are left for a later poll.
    val now = Clock.System.now().toEpochMilliseconds()
    val defaultColor = Color(0xFF4CAF50)
    // A color already assigned to this source is kept across polls, and the default is used only
    // when there is no earlier result.
    val color = existingSourceData?.color ?: defaultColor

    try {
        if (!nodeManager.nodeAvailable(sourceId)) return

        val sourceNode = nodeManager.readNodeState(sourceId).value
        val sourceMeta = sourceNode.meta as? DataPointMetaData ?: return
        val hostId = sourceNode.host
        if (!nodeManager.nodeAvailable(hostId)) return

        if (sourceNode.host == installId()) {
            // Local: read log file, filter to new entries only
            val newEntries = fileOperations.readDataPointLog(sourceId)
                .filter { (ts, _) -> ts >= fromTimestamp && ts <= now }
                .toList()
            if (newEntries.isNotEmpty()) {
                val newSnapshots = newEntries.map { (ts, value) ->
                    Snapshot(ts, logValueToSnapshotValue(sourceMeta.dataType, value))
                }
                // distinctBy keeps the first occurrence, so if existing and new both hold
                // timestamp 100, the existing snapshot wins.
                val merged = (existingSnapshots + newSnapshots)
                    .distinctBy { it.timestamp }
                    .filter { it.timestamp >= minTimestamp }
                    .sortedBy { it.timestamp }
                onResult(existingSourceData?.copy(snapshots = merged)
                    ?: SourceData(sourceId, sourceMeta.name, sourceMeta.dataType, merged, color = color))
            } else if (existingSnapshots.any { it.timestamp < minTimestamp }) {
                // No new entries, but old snapshots dropped out of the time range.
                existingSourceData?.let { onResult(it.copy(snapshots = existingSnapshots.filter { s -> s.timestamp >= minTimestamp })) }
            }
        } else {
            val hostNode = nodeManager.readNodeState(hostId).value
            val newSnapshots = nodeHttp.getDataSeries(hostNode, sourceId, fromTimestamp, now)
            if (newSnapshots.isNotEmpty()) {
                val merged = (existingSnapshots + newSnapshots)
                    .distinctBy { it.timestamp }
                    .filter { it.timestamp >= minTimestamp }
                    .sortedBy { it.timestamp }
                // A new SourceData is built here rather than copying existingSourceData, so only
                // the color carries over from the earlier result.
                onResult(SourceData(sourceId, sourceMeta.name, sourceMeta.dataType, merged, false, color = color))
            } else {
                // No new data, but old snapshots may have dropped out of the time range.
                val trimmed = existingSnapshots
                    .filter { it.timestamp >= minTimestamp }
                    .sortedBy { it.timestamp }
                // Equal sizes mean nothing expired, so no callback is made.
                if (trimmed.size != existingSnapshots.size) {
                    existingSourceData?.let { onResult(it.copy(snapshots = trimmed)) }
                }
            }
        }
    } catch (e: Exception) {
        logger.e("Error polling data for source $sourceId: ${e.message}")
    }
}
