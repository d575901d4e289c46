/*
 * Renders data point nodes as a list of clickable rows inside the caller's column, or a text
 * notice when the list is empty. Each row shows the node's icon, the data point name and the name
 * of its data type. Tapping a row passes that node's id and host to the callback as a
 * NodeIdentity.
 */
package ixdafen.zone.app.krillapp.datapoint.graph

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.getIcon
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeIdentity

// Card content for DataPointSourceList: one clickable row per data point,
// or a notice when there are none.
@Composable
fun ColumnScope.DataPointSourceListContent(
    dataPoints: List<Node>,
    callback: (NodeIdentity) -> Unit
) {
    // The notice appears only for an empty list. A non-empty list whose nodes all lack
    // DataPointMetaData shows an empty column.
    if (dataPoints.isEmpty()) {
        Text(
            text = "No Data Points available",
            modifier = Modifier.padding(CommonLayout.PADDING_MEDIUM)
        )
    } else {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Nodes whose meta is not DataPointMetaData are skipped before anything is emitted, so
            // they get neither a row nor a divider.
            dataPoints.forEach { dataPointNode ->
                val dpMeta = (dataPointNode.meta as? DataPointMetaData) ?: return@forEach
                // The click lambda is remembered with callback and node as keys, so it is rebuilt
                // whenever either of them changes.
                val onRowClick = remember(callback, dataPointNode) {
                    {
                        // The identity is built from the node's id and host when the row is
                        // clicked.
                        callback(NodeIdentity(dataPointNode.id, dataPointNode.host))
                    }
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onRowClick)
                        .padding(CommonLayout.PADDING_SMALL),
                    horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Icon
                    Box(
                        modifier = Modifier
                            .size(CommonLayout.PIN_DOT_SIZE_MEDIUM)
                    ) {
                        // getIcon() returns a function, and the trailing call invokes it to draw
                        // inside the fixed-size box.
                        dataPointNode.getIcon()()
                    }

                    // Data Point Name and Type
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = dpMeta.name,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        // The second line shows the type's name in a smaller, muted style.
                        Text(
                            text = dpMeta.dataType.name,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }

                // A divider follows every row that is shown, the last one included.
                HorizontalDivider()
            }
        }
    }
}
