/*
 * Presents the graph screen's controls: a menu-bar card for picking a compute time range and
 * adding sources, a selector listing data point nodes that can be graph sources, and a card
 * wrapper for one graph source. The menu bar and the private source card forward their arguments
 * to content composables. The selector reads its nodes from an injected ClientNodeManager. The
 * selector reports the choice through one callback, with null meaning cancel.
 */
package ixdafen.zone.app.krillapp.datapoint.graph

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.krillapp.executor.compute.ComputeTimeRange
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.NodeState
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject

// ========== GRAPH MENU BAR ==========

@Composable
fun GraphMenuBar(
    selectedRange: ComputeTimeRange,
    onRangeSelected: (ComputeTimeRange) -> Unit,
    onAddSource: () -> Unit
) {
    // The selected range is not stored here: the caller owns it and updates it through
    // onRangeSelected.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_MEDIUM)
    ) {
        GraphMenuBarContent(onAddSource, selectedRange, onRangeSelected)
    }
}

// ========== DATA POINT SOURCE SELECTION ==========

/**
 * Selector for choosing a data point source.
 */
@Composable
fun DataPointSourceList(callback: (NodeIdentity?) -> Unit) {
    val nodeManager: ClientNodeManager = koinInject()
    // A node is kept only if it is a DataPoint and not DELETING, so a DataPoint in state DELETING
    // is hidden, as is a node of any other type.
    val dataPoints = nodeManager.nodes()
        .filter { it.type == IxdafenApp.DataPoint && it.state != NodeState.DELETING }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Select Data Point Source",
            style = MaterialTheme.typography.titleMedium
        )

        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_MEDIUM)
        ) {
            // The content gets the same callback that Cancel calls, so the caller handles both
            // outcomes in one place.
            DataPointSourceListContent(dataPoints, callback)
        }

        // Dismisses the selector without choosing a source
        Button(
            onClick = remember(callback) { { callback(null) } },
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant,
                contentColor = MaterialTheme.colorScheme.onSurfaceVariant
            )
        ) {
            Text("Cancel")
        }
    }
}

// ========== SOURCE CARD ==========

/**
 * Card tile for a single graph source.
 */
@Composable
private fun SourceCard(
    sourceId: String,
    sourceData: SourceData,
    nodeManager: ClientNodeManager,
    index: Int,
    totalSources: Int,
    startTime: Long,
    endTime: Long,
    embedded: Boolean,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onRemove: () -> Unit
) {
    // The call inside passes arguments by position in a different order, with onRemove fourth and
    // index seventh, so changing either parameter list needs this call checked.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_MEDIUM)
    ) {
        // The card body is the full SourceCard of SourceCard.kt, called in its own parameter order.
        SourceCard(sourceId, sourceData, nodeManager, onRemove, onMoveUp, onMoveDown, index, totalSources, embedded, startTime, endTime)
    }
}
