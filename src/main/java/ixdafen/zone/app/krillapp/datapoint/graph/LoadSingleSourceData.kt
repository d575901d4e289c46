/*
 * Loads the time series of one data-point node for a graph and reports progress through a callback
 * rather than a return value. The callback first gets a loading state. It then gets an error state
 * from the first failed check (source node, metadata, host node), or the snapshots read from the
 * local log when this install hosts the source, or those fetched over HTTP from the host
 * otherwise. Any exception after the loading state is logged and turned into an error state.
 */
package ixdafen.zone.app.krillapp.datapoint.graph

import co.touchlab.kermit.Logger
import ixdafen.zone.shared.getInstallId
import ixdafen.zone.shared.io.FileOperations
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.datapoint.DataType
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.krillapp.executor.compute.ComputeTimeRange
import ixdafen.zone.shared.krillapp.executor.compute.getTime
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.manager.ClientNodeManager
import kotlin.time.Clock

/**
 * Top-level and public, so any code in this package can log under this tag.
 */
val logger = Logger.withTag("GraphScreen")

// Loads the snapshots of a single data source, or reports why they cannot be loaded,
// and passes each state to the callback.
suspend fun loadSingleSourceData(
    source: NodeIdentity,
    timeRange: ComputeTimeRange,
    nodeManager: ClientNodeManager,
    nodeHttp: NodeHttp,
    fileOperations: FileOperations,
    onResult: (SourceData) -> Unit
) {
    val sourceId = source.nodeId
    // Lower bound of the window, in the same unit the log timestamps and the HTTP request use.
    val startTime = timeRange.getTime()
    // The window always ends at the current wall-clock time in epoch milliseconds.
    val endTime = Clock.System.now().toEpochMilliseconds()

    // Color used for every state of this source
    val defaultColor = androidx.compose.ui.graphics.Color(0xFF4CAF50)

    // Start with loading state
    onResult(
        SourceData(
            sourceId = sourceId,
            sourceName = "",
            dataType = DataType.DOUBLE,
            snapshots = emptyList(),
            isLoading = true,
            color = defaultColor
        )
    )

    // Each check below is inside the try, so a throw from the node manager, the file read or the
    // HTTP call becomes an error state instead of escaping.
    try {
        // Check if source node exists
        if (!nodeManager.nodeAvailable(sourceId)) {
            onResult(
                SourceData(
                    sourceId = sourceId,
                    sourceName = "Unknown",
                    dataType = DataType.DOUBLE,
                    snapshots = emptyList(),
                    error = "Source node not found",
                    color = defaultColor
                )
            )
            // Returning here keeps the success callback from also firing.
            return
        }

        val stateFlow = nodeManager.readNodeState(sourceId)
        // Takes the current value once; later updates to this node's state are not seen by this
        // load.
        val sourceNode = stateFlow.value
        // A safe cast, so a node whose metadata is not data-point metadata yields null and the
        // error below.
        val sourceMeta = sourceNode.meta as? DataPointMetaData
        if (sourceMeta == null) {
            onResult(
                SourceData(
                    sourceId = sourceId,
                    sourceName = "Unknown",
                    dataType = DataType.DOUBLE,
                    snapshots = emptyList(),
                    error = "Invalid source metadata",
                    color = defaultColor
                )
            )
            return
        }

        // Check if host node is available
        if (!nodeManager.nodeAvailable(sourceNode.host)) {
            // The metadata is known by now, so this error state carries the real name and data
            // type.
            onResult(
                SourceData(
                    sourceId = sourceId,
                    sourceName = sourceMeta.name,
                    dataType = sourceMeta.dataType,
                    snapshots = emptyList(),
                    error = "Host server not found",
                    color = defaultColor
                )
            )
            return
        }

        // Only the remote branch uses this host state.
        val hostNode = nodeManager.readNodeState(sourceNode.host).value

        // Load the data - read from local log if source is on this instance
        val snapshots = if (sourceNode.host == getInstallId().invoke()) {
            // Local log entries are kept only if they fall within the window, including both ends,
            // read as the data type stores them, and are then sorted oldest first.
            fileOperations.readDataPointLog(
                sourceId
            ).filter { (timestamp, _) -> timestamp in startTime..endTime }
                .map { (timestamp, value) -> Snapshot(timestamp, logValueToSnapshotValue(sourceMeta.dataType, value)) }
                .sortedBy { it.timestamp }
                .toList()
        } else {
            // The remote series is passed on as returned, without the window filter or sort
            // applied to the local log.
            nodeHttp.getDataSeries(
                hostNode,
                sourceId,
                startTime,
                endTime
            )
        }

        onResult(
            SourceData(
                sourceId = sourceId,
                sourceName = sourceMeta.name,
                dataType = sourceMeta.dataType,
                snapshots = snapshots,
                isLoading = false,
                color = defaultColor
            )
        )
    } catch (e: Exception) {
        logger.e("Error loading data for source $sourceId: ${e.message}")
        // The metadata may not have been read when the exception was thrown, so the name and type
        // fall back to the same defaults as the loading state.
        onResult(
            SourceData(
                sourceId = sourceId,
                sourceName = "",
                dataType = DataType.DOUBLE,
                snapshots = emptyList(),
                isLoading = false,
                error = e.message ?: "Unknown error",
                color = defaultColor
            )
        )
    }
}
