package ixdafen.zone.app.krillapp.datapoint.graph

import ixdafen.zone.shared.installId
import ixdafen.zone.shared.io.FileOperations
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp

/**
 * Checks whether two data point lists differ by comparing their earliest and
 * latest points and their sizes, instead of comparing every element.
 */
private fun areDataPointsDifferent(
    list1: List<Snapshot<Comparable<*>>>,
    list2: List<Snapshot<Comparable<*>>>
): Boolean {
    // Only the earliest point, the latest point and the count are compared. For example, two lists
    // of 5 points with the same first and last points count as equal even if a middle point
    // differs. Two empty lists are equal, and an empty list differs from a non-empty one.
    val genesis1 = list1.minByOrNull { it.timestamp }
    val genesis2 = list2.minByOrNull { it.timestamp }
    val first1 = list1.maxByOrNull { it.timestamp }
    val first2 = list2.maxByOrNull { it.timestamp }
    return (genesis1 != genesis2 || list1.size != list2.size || first1 != first2)
}

/**
 * Performs a full data load when fast path is unavailable.
 * Loads data from remote server or local file based on source location.
 * Only updates if new data points are detected.
 */
internal suspend fun updateSourceDataFullLoad(
    nodeId: NodeId,
    fileOperations: FileOperations,
    nodeHttp: NodeHttp,
    appState: ClientAppState,
    sourceDataMap: MutableMap<NodeId, SourceData>,
    findDataPoint: (ClientAppState, NodeId) -> Node?
) {
    // Get the source data point
    val sourceDataPoint = findDataPoint(appState, nodeId) ?: return
    val meta = sourceDataPoint.meta as? DataPointMetaData ?: return

    // Check if source is on current server (localhost)
    val isLocalSource = sourceDataPoint.host == installId()
    // The poll window is derived from the data point's name, not from the range the graph was
    // loaded with.
    val pollTimespan = meta.name.logTimespanFor()

    val newDataPoints = if (isLocalSource) {
        // Read directly from local log file with time range
        fileOperations.readDataPointLog(nodeId)
            .filter { it.first in pollTimespan }
            .map { logValueToSnapshotValue(meta.dataType, it.second) snapshotAt it.first }
            .sortedBy {  it.timestamp }
            .toList()
    } else {
        // Load historical data from remote server
        val serverNode = findDataPoint(appState, sourceDataPoint.host) ?: return
        nodeHttp.getDataSeries(
            source = serverNode,
            dataPointNodeId = nodeId,
            startTime = pollTimespan.start,
            endTime = pollTimespan.endInclusive
        )
    }

    // A source with no entry yet compares as an empty list.
    val existingDataPoints = sourceDataMap[nodeId]?.dataPoints ?: emptyList()

    // Only update if new data points are detected
    if (areDataPointsDifferent(existingDataPoints, newDataPoints)) {
        // Only one point is appended, not the whole new list. On the local path the list is sorted
        // by timestamp, so last() is the newest point.
        updateSourceDataWithNewPoint(
            nodeId,
            newDataPoints.last(),
            sourceDataMap
        ) // Assuming the last point is the newest
    }
}
