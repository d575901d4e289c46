package ixdafen.zone.app.krillapp.datapoint.graph

import ixdafen.zone.shared.io.FileOperations
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp

private suspend fun pollAllSourcesForNewData(
    appState: ClientAppState,
    dataSourceIds: List<NodeId>,
    sourceDataMap: MutableMap<NodeId, SourceData>,
    fileOperations: FileOperations,
    nodeHttp: NodeHttp
) {
    try {
        // The inner try makes one failing source get logged and skipped while the rest are still
        // polled.
        dataSourceIds.forEach { nodeId ->
            try {
                fun findDataPoint(appState: ClientAppState, nodeId: NodeId): Node? =
                    appState.nodes.find { it.id == nodeId }

                // Skip if this source is currently loading
                if (sourceDataMap[nodeId]?.isLoading == true) {
                    return@forEach
                }

                val sourceDataPoint = findDataPoint(appState, nodeId)
                // Unknown nodes and nodes that are not data points are skipped without any change
                // to their entry.
                if (sourceDataPoint == null || !sourceDataPoint.meta.metaIs<DataPointMetaData>()) {
                    return@forEach
                }

                // Fast path: Get latest data point directly from memory (no I/O)
                val latestDataPoint = sourceDataPoint.dataPointValue?.let {
                    // Both a value and a current timestamp are needed. If either is null the
                    // result is null and the slow path runs.
                    it snapshotAt (sourceDataPoint.currentTimestamp ?: return@let null)
                }


                if (latestDataPoint != null) {
                    // Update the source data with the fast path data
                    updateSourceDataWithNewPoint(nodeId, latestDataPoint, sourceDataMap)
                } else {
                    // Slow path fallback: Read full data only if in-memory data is unavailable
                    updateSourceDataFullLoad(
                        nodeId,
                        fileOperations,
                        nodeHttp,
                        appState,
                        sourceDataMap,
                        ::findDataPoint
                    )
                }
            } catch (e: Exception) {
                logger.e("Error polling data for source $nodeId: ${e.message}")
            }
        }
    } catch (e: Exception) {
        logger.e("Error during polling for new data: ${e.message}")
    }
}
