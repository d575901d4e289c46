/*
 * Loads time-bounded data for several sources concurrently and renders snapshots as a list of
 * cards. loadAllSourceData fixes a single start and end time, then starts one child coroutine per
 * selected source and hands each the same map, a shared color palette and the source's list index.
 * TextDataList shows each snapshot's formatted timestamp above its value.
 */
package ixdafen.zone.app.krillapp.datapoint.graph

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import kotlin.time.Clock
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.shared.io.FileOperations
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.krillapp.executor.compute.ComputeTimeRange
import ixdafen.zone.shared.krillapp.executor.compute.getTime
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.manager.ClientNodeManager

// Loads the data of every source in parallel, one child coroutine per source,
// and returns once all of them have finished.
suspend fun loadAllSourceData(
    selectedSources: List<NodeIdentity>,
    timeRange: ComputeTimeRange,
    nodeManager: ClientNodeManager,
    nodeHttp: NodeHttp,
    fileOperations: FileOperations,
    sourceDataMap: MutableMap<String, SourceData>
) {
    // Both bounds are computed once, before any child starts, so every source is loaded over the
    // same window. The end is the current wall-clock time in epoch milliseconds.
    val startTime = timeRange.getTime()
    val endTime = Clock.System.now().toEpochMilliseconds()

    // The full six-entry palette is passed to every loader together with that source's index.
    val colors = listOf(
        Color(0xFF4CAF50),
        Color(0xFF2196F3),
        Color(0xFFFF9800),
        Color(0xFFE91E63),
        Color(0xFF9C27B0),
        Color(0xFF00BCD4)
    )

    // coroutineScope suspends until every launched child has finished. If one child throws, its
    // siblings are cancelled and the exception is rethrown here. An empty selection returns at
    // once.
    coroutineScope {
        selectedSources.forEachIndexed { index, source ->
            val sourceId = source.nodeId
            // Children run concurrently and all receive the same sourceDataMap instance.
            launch {
                loadSourceData(
                    sourceDataMap,
                    sourceId,
                    colors,
                    index,
                    nodeManager,
                    fileOperations,
                    nodeHttp,
                    startTime,
                    endTime
                )
            }
        }
    }
}

@Composable
fun TextDataList(
    snapshots: List<Snapshot>,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth()
    ) {
        // Cards follow list order; an empty list leaves an empty column. A plain Column composes
        // every card at once.
        snapshots.forEach { snapshot ->
            val formattedDate = formatTimestamp(snapshot.timestamp)

            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        vertical = CommonLayout.PADDING_EXTRA_SMALL
                    ),
                shape = RoundedCornerShape(
                    CommonLayout.CORNER_RADIUS_SMALL
                ),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceVariant,
                )
            ) {
                // Card content stacks vertically, so the date label sits above the value.
                Text(
                    text = formattedDate,
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.padding(CommonLayout.PADDING_EXTRA_SMALL)
                )
                Text(
                    text = snapshot.value,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(CommonLayout.PADDING_EXTRA_SMALL)
                )
            }
        }
    }
}
