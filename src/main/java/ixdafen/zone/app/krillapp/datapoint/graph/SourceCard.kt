/*
 * Shows one graph source as a Material card, with a header for the source node and a body that
 * depends on the state of its SourceData. The header asks ClientNodeManager whether the node is
 * available. If it is, it collects the node's state flow so the icon and name recompose when the
 * node changes. The body shows one of four states in a fixed order: loading, error, empty, or a
 * view chosen by DataType. Views that work on time take the startTime/endTime window passed in by
 * the caller. The caller owns the list order: index and totalSources only enable or disable the
 * arrow buttons, and the callbacks do the moving or removal.
 */
package ixdafen.zone.app.krillapp.datapoint.graph

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.getIcon
import ixdafen.zone.shared.krillapp.datapoint.DataType
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.node.name

/**
 * sourceData is nullable, and null is shown the same way as a load still in progress, so the card
 * can appear before its data entry exists. embedded is only passed through to the chart and
 * timeline views and does not change the card itself.
 */
@Composable
fun SourceCard(
    sourceId: String,
    sourceData: SourceData?,
    nodeManager: ClientNodeManager,
    onRemove: () -> Unit,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    index: Int,
    totalSources: Int,
    embedded: Boolean,
    startTime: Long,
    endTime: Long
) {
    Card(
        Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        Column(
            modifier = Modifier.padding(CommonLayout.PADDING_MEDIUM)
        ) {
            // Header with name and controls
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Source info
                Row(
                    horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Availability is checked first, so readNodeState is only called for an id the
                    // manager reports as available. Otherwise a single error text that includes
                    // the raw id takes the place of both icon and name.
                    if (nodeManager.nodeAvailable(sourceId)) {
                        // collectAsState keeps the flow subscribed while this branch stays in
                        // composition, so later node updates reach the icon and name without the
                        // caller passing anything new.
                        val sourceNode = nodeManager.readNodeState(sourceId).collectAsState()

                        // Icon
                        Box(
                            modifier = Modifier.size(CommonLayout.PIN_DOT_SIZE_MEDIUM)
                        ) {
                            // getIcon returns a composable lambda rather than drawing directly, so
                            // the trailing () invokes it inside the fixed-size box.
                            getIcon(sourceNode.value)()
                        }

                        // Source name
                        Column {
                            Text(
                                text = sourceNode.value.name(),
                                style = MaterialTheme.typography.titleSmall
                            )
                        }
                    } else {
                        Text(
                            text = "Source not found: $sourceId",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }

                // Action buttons
                Row(
                    horizontalArrangement = Arrangement.spacedBy(CommonLayout.PADDING_EXTRA_SMALL)
                ) {
                    // Move up button
                    IconButton(
                        onClick = onMoveUp,
                        enabled = index > 0
                    ) {
                        // The IconButton above is enabled only when index > 0, so the first card
                        // in the list cannot move up.
                        Icon(
                            imageVector = Icons.Filled.KeyboardArrowUp,
                            contentDescription = "Move up"
                        )
                    }

                    // Move down button
                    IconButton(
                        onClick = onMoveDown,
                        enabled = index < totalSources - 1
                    ) {
                        // Down is disabled for the last card: with totalSources 3, index 2 fails 2
                        // < 2. With a single source, index 0 fails both checks, so both arrows are
                        // disabled.
                        Icon(
                            imageVector = Icons.Filled.KeyboardArrowDown,
                            contentDescription = "Move down"
                        )
                    }

                    // Remove button
                    IconButton(
                        onClick = onRemove
                    ) {
                        // Remove has no enabled condition, so even the only remaining source can
                        // be removed.
                        Icon(
                            imageVector = Icons.Filled.Close,
                            contentDescription = "Remove source"
                        )
                    }
                }
            }

            // Data content
            Spacer(Modifier.height(CommonLayout.SPACING_SMALL))

            HorizontalDivider()

            Spacer(Modifier.height(CommonLayout.SPACING_SMALL))

            // The branches are checked in order. Null or loading wins over an error, and an error
            // wins over snapshots, so any snapshots present are not drawn while a load runs or
            // after it failed.
            if (sourceData == null || sourceData.isLoading) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(200.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            } else if (sourceData.error != null) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(100.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The error value is put straight into the string, so what appears after the
                    // prefix is whatever its string form is.
                    Text(
                        text = "Error: ${sourceData.error}",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            } else if (sourceData.snapshots.isEmpty()) {
                // This branch is reached only after loading and error are ruled out, so an empty
                // snapshot list shows a message instead of an empty chart.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(100.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "No data available for this time range",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            } else {
                val snapshots = sourceData.snapshots
                // The data type picks the view. Numeric values get a line chart, digital and color
                // values get timelines, and text and JSON values get scrolling-style lists.
                when (sourceData.dataType) {
                    DataType.DOUBLE -> {
                        // Only the line chart receives sourceData.color. It and the two timelines
                        // get the time window and a fixed height, 250dp here and 150dp for the
                        // timelines.
                        LineChartView(
                            snapshots = snapshots,
                            startTime = startTime,
                            endTime = endTime,
                            lineColor = sourceData.color,
                            embedded = embedded,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(250.dp)
                        )
                    }
                    DataType.DIGITAL -> {
                        BoolTimelineView(
                            snapshots = snapshots,
                            startTime = startTime,
                            endTime = endTime,
                            embedded = embedded,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(150.dp)
                        )
                    }
                    DataType.COLOR -> {
                        ColorTimelineView(
                            snapshots = snapshots,
                            startTime = startTime,
                            endTime = endTime,
                            embedded = embedded,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(150.dp)
                        )
                    }
                    DataType.TEXT -> {
                        // The text and JSON lists receive neither the time window nor embedded.
                        // They use heightIn with only a maximum, so they shrink for short content
                        // and stop growing at 300dp for text and 400dp for JSON.
                        TextDataList(
                            snapshots = snapshots,
                            modifier = Modifier.heightIn(max = 300.dp)
                        )
                    }
                    DataType.JSON -> {
                        JsonDataList(
                            snapshots = snapshots,
                            modifier = Modifier.heightIn(max = 400.dp)
                        )
                    }
                }
            }
        }
    }
}
