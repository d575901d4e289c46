/*
 * Shows a compact graph of one data point node. The node's source data is loaded once per node and
 * time range, then topped up by a five-second poll that runs only in the foreground. Both effects
 * read and write one remembered SourceData state: the load writes it through onResult, and
 * pollNewData receives the current snapshots and SourceData and reports a replacement. Rendering
 * checks loading, then error, then an empty list, and only then picks a view by the data type.
 */
package ixdafen.zone.app.krillapp.datapoint.graph

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.shared.io.FileOperations
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.datapoint.DataType
import ixdafen.zone.shared.krillapp.executor.compute.ComputeTimeRange
import ixdafen.zone.shared.krillapp.executor.compute.getTime
import ixdafen.zone.shared.lifecycle.AppLifecycle
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.id
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject
import kotlin.time.Clock

/**
 * Loads a node's source data, keeps it refreshed while the app is in the foreground,
 * and draws it as a timeline, chart or text list.
 */
@Composable
fun MiniGraph(
    node: Node,
    timeRange: ComputeTimeRange = ComputeTimeRange.WEEK,
    modifier: Modifier = Modifier
) {
    // The three services are injected before the meta check, so they are fetched even for nodes
    // that end up drawing nothing.
    val nodeManager: ClientNodeManager = koinInject()
    val nodeHttp: NodeHttp = koinInject()
    val fileOperations: FileOperations = koinInject()

    if (node.meta !is DataPointMetaData) {
        return // Not a DataPoint, cannot graph
    }
    
    // Use SourceData state for this one source
    val sourceData = remember { mutableStateOf<SourceData?>(null) }
    
    // The state holder is remembered without keys, so when node.id or timeRange changes, the
    // previous result stays on screen until the new load calls onResult.
    LaunchedEffect(node.id, timeRange) {
        loadSingleSourceData(
            source = NodeIdentity(node.id, node.host),
            timeRange = timeRange,
            nodeManager = nodeManager,
            nodeHttp = nodeHttp,
            fileOperations = fileOperations,
            onResult = { sourceData.value = it }
        )
    }

    // Poll for new data every 5 seconds while the app is in the foreground.
    // Restarts whenever the snapshot list changes; polling only happens once
    // the load has reported and there is no error.
    val list = sourceData.value?.snapshots
    // Each poll result that changes the snapshot list is a new key, so the loop is cancelled and
    // relaunched, and the five-second wait restarts after every update.
    LaunchedEffect(node.id, timeRange, list) {
        while (isActive) {
            delay(5000)
            if (AppLifecycle.isForeground().value) {
                val currentSnapshots = sourceData.value?.snapshots ?: emptyList()
                // With no snapshots yet, the poll starts at the range start, so the first values
                // show up; before any load this is null and no poll is made.
                val lastTimestamp = currentSnapshots.maxOfOrNull { it.timestamp } ?: sourceData.value?.let { timeRange.getTime() - 1 }
                // While the stored result carries an error, each tick skips the poll; polling
                // resumes only after a later result arrives without an error.
                if (lastTimestamp != null && sourceData.value?.error == null) {
                    pollNewData(
                        source = node.id(),
                        fromTimestamp = lastTimestamp + 1,
                        timeRange = timeRange,
                        nodeManager = nodeManager,
                        nodeHttp = nodeHttp,
                        fileOperations = fileOperations,
                        existingSnapshots = currentSnapshots,
                        existingSourceData = sourceData.value,
                        onResult = { updated -> sourceData.value = updated }
                    )
                }
            }
        }
    }

    // Both bounds are worked out on each recomposition, so the window's right edge moves to the
    // current time only when something recomposes, such as a poll result.
    val startTime = timeRange.getTime()
    val endTime = Clock.System.now().toEpochMilliseconds()
    
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        val data = sourceData.value
        // Loading is checked before error, so a result that is loading and also has an error still
        // shows the spinner.
        if (data == null || data.isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(CommonLayout.ICON_SIZE_MEDIUM),
                strokeWidth = CommonLayout.STROKE_WIDTH_THIN,
            )
        } else if (data.error != null) {
            Text(
                text = data.error,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error
            )
        } else if (data.snapshots.isEmpty()) {
            Text(
                text = "No data",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        } else {
            val snapshots = data.snapshots
            when (data.dataType) {
                // The timeline and chart views get the shared startTime and endTime and embedded =
                // true, while the text and JSON lists get only the snapshots.
                DataType.TEXT -> TextDataList(snapshots, Modifier.fillMaxSize())
                DataType.JSON -> JsonDataList(snapshots, Modifier.fillMaxSize())
                DataType.DIGITAL -> BoolTimelineView(snapshots, startTime, endTime, embedded = true, modifier = Modifier.fillMaxSize())
                // Only the line chart takes a colour, from the color carried in the SourceData.
                DataType.DOUBLE -> LineChartView(
                    snapshots = snapshots,
                    startTime = startTime,
                    endTime = endTime,
                    lineColor = data.color,
                    embedded = true,
                    modifier = Modifier.fillMaxSize()
                )
                DataType.COLOR -> ColorTimelineView(snapshots, startTime, endTime, embedded = true, modifier = Modifier.fillMaxSize())
            }
        }
    }
}
