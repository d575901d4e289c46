package ixdafen.zone.app.krillapp.datapoint.graph

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlin.time.Clock
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.shared.io.FileOperations
import ixdafen.zone.shared.krillapp.datapoint.graph.GraphMetaData
import ixdafen.zone.shared.krillapp.executor.compute.getTime
import ixdafen.zone.shared.lifecycle.AppLifecycle
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.manager.ClientNodeManager

@Composable
fun EditGraphContent(
    node: Node,
    embedded: Boolean,
    nodeManager: ClientNodeManager,
    nodeHttp: NodeHttp,
    fileOperations: FileOperations
) {
    // Without keys, remember keeps the first meta for the life of this composable, so outside
    // changes to node.meta do not reset the local edits. The cast depends on EditGraph being
    // dispatched only for graph nodes.
    val meta = remember { mutableStateOf(node.meta as GraphMetaData) }
    val showSourceList = remember { mutableStateOf(false) }
    val sourceDataMap = remember { mutableStateMapOf<String, SourceData>() }

    // Push every metadata change back to the node manager
    LaunchedEffect(meta.value) {
        // readNodeState throws for an unknown id, so the state is read only when the node is
        // available. The edit starts from the latest stored node, not the captured one, and
        // replaces only meta. This effect also runs once on first composition.
        if (nodeManager.nodeAvailable(node.id)) {
            nodeManager.edited(nodeManager.readNodeState(node.id).value.copy(meta = meta.value))
        }
    }

    // A new source list or time range cancels any running load and starts a full reload.
    LaunchedEffect(meta.value.sources, meta.value.timeRange) {
        loadAllSourceData(
            meta.value.sources,
            meta.value.timeRange,
            nodeManager,
            nodeHttp,
            fileOperations,
            sourceDataMap
        )
    }

    // Poll for new data every 5 seconds while the app is in the foreground. Data written into the
    // map does not restart the loop, so one source's new data cancels no other source's poll.
    LaunchedEffect(meta.value.sources, meta.value.timeRange) {
        while (isActive) {
            // The wait comes first, so the first poll starts five seconds after the full load is
            // launched.
            delay(5000L)
            // In the background, polls are skipped but the loop keeps running.
            if (AppLifecycle.isForeground().value) {
                pollAllSourcesForNewData(
                    meta.value.sources,
                    meta.value.timeRange,
                    nodeManager,
                    nodeHttp,
                    fileOperations,
                    sourceDataMap
                )
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM)
    ) {
        GraphMenuBar(
            meta.value.timeRange,
            { meta.value = meta.value.copy(timeRange = it) },
            { showSourceList.value = true }
        )

        // Every keystroke makes a new meta, which triggers the push above.
        OutlinedTextField(
            value = meta.value.name,
            onValueChange = { meta.value = meta.value.copy(name = it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Name") },
            singleLine = true
        )

        if (showSourceList.value) {
            // Selecting closes the picker and appends to the end of the list; Cancel only closes it.
            DataPointSourceList { selected -> editGraphSourceSelected(showSourceList, meta, selected) }
        } else {
            if (meta.value.sources.isEmpty()) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
                ) {
                    Text(
                        text = "No sources added",
                        modifier = Modifier.padding(CommonLayout.SPACING_MEDIUM)
                    )
                }
            } else {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM)
                ) {
                    meta.value.sources.forEachIndexed { index, source ->
                        SourceCard(
                            sourceId = source.nodeId,
                            sourceData = sourceDataMap[source.nodeId],
                            nodeManager = nodeManager,
                            index = index,
                            totalSources = meta.value.sources.size,
                            startTime = meta.value.timeRange.getTime(),
                            endTime = Clock.System.now().toEpochMilliseconds(),
                            embedded = embedded,
                            onMoveUp = {
                                // The first card cannot move up; this swaps it with its neighbour
                                // above.
                                if (index > 0) {
                                    val newList = meta.value.sources.toMutableList()
                                    val temp = newList[index]
                                    newList[index] = newList[index - 1]
                                    newList[index - 1] = temp
                                    meta.value = meta.value.copy(sources = newList)
                                }
                            },
                            onMoveDown = {
                                // The last card cannot move down.
                                if (index < meta.value.sources.size - 1) {
                                    val newList = meta.value.sources.toMutableList()
                                    val temp = newList[index]
                                    newList[index] = newList[index + 1]
                                    newList[index + 1] = temp
                                    meta.value = meta.value.copy(sources = newList)
                                }
                            },
                            onRemove = {
                                meta.value = meta.value.copy(sources = meta.value.sources - source)
                                // The cached data is dropped along with the source; the new
                                // source list changes the polling key.
                                sourceDataMap.remove(source.nodeId)
                            }
                        )
                    }
                }
            }
        }
    }
}
