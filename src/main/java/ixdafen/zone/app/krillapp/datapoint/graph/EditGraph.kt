/*
 * Polls several graph data sources at once for one shared time window, and opens the graph edit
 * screen with its services taken from Koin. The polling function fixes the window's start and end
 * before any source is polled, then launches one child coroutine per source. Each child gets the
 * shared map, its list index and a fixed color list.
 */
package ixdafen.zone.app.krillapp.datapoint.graph

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import kotlin.time.Clock
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import ixdafen.zone.shared.io.FileOperations
import ixdafen.zone.shared.krillapp.executor.compute.ComputeTimeRange
import ixdafen.zone.shared.krillapp.executor.compute.getTime
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject

// ---- Polling ----

suspend fun pollAllSourcesForNewData(
    sources: List<NodeIdentity>,
    timeRange: ComputeTimeRange,
    nodeManager: ClientNodeManager,
    nodeHttp: NodeHttp,
    fileOperations: FileOperations,
    sourceDataMap: MutableMap<String, SourceData>,
) {
    val rangeStartTime = timeRange.getTime()
    // Taken once, before launching, so every source is polled up to the same instant.
    val endTime = Clock.System.now().toEpochMilliseconds()
    val colors = listOf(
        Color(0xFF4CAF50),
        Color(0xFF2196F3),
        Color(0xFFFF9800),
        Color(0xFFE91E63),
        Color(0xFF9C27B0),
        Color(0xFF00BCD4),
    )
    // Poll every source concurrently; returns once all of them have finished.
    coroutineScope {
        sources.forEachIndexed { index, sourceIdentity ->
            val sourceId = sourceIdentity.nodeId
            launch {
                pollSourceData(
                    sourceDataMap, sourceId, nodeManager, fileOperations,
                    colors, index, nodeHttp, endTime, rangeStartTime,
                )
            }
        }
    }
}

// ---- Graph Edit Screen ----

@Composable
fun EditGraph(
    node: Node,
) {
    // Services come from Koin, so callers pass only the node.
    val nodeManager: ClientNodeManager = koinInject()
    val nodeHttp: NodeHttp = koinInject()
    val fileOperations: FileOperations = koinInject()
    EditGraphContent(node, false, nodeManager, nodeHttp, fileOperations)
}
