/*
 * Renders graph nodes in two compact Compose forms: a chip built on NodeChipScaffold, and a
 * full-width row found by id through the injected ClientNodeManager. Both cast the node's meta to
 * GraphMetaData and draw nothing when it is another type. Whether the source list is non-empty is
 * passed to the chip scaffold as a flag, and the row adds a source count.
 */
package ixdafen.zone.app.krillapp.datapoint.graph

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import co.touchlab.kermit.Logger
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.NodeChipScaffold
import ixdafen.zone.shared.krillapp.datapoint.graph.GraphMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject

@Composable
fun GraphChip(node: Node) {
    val meta = node.meta as? GraphMetaData ?: return
    NodeChipScaffold(
        node.type,
        meta.sources.isNotEmpty()
    ) {
        Text(text = meta.name)
    }
}

@Composable
fun GraphRow(id: String) {
    val nodeManager: ClientNodeManager = koinInject()
    // Returns early when the manager reports the id unavailable, so readNodeState is only called
    // for available ids.
    if (!nodeManager.nodeAvailable(id)) return
    val state = nodeManager.readNodeState(id)
    val meta = state.value.meta as? GraphMetaData ?: return
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = meta.name,
            style = MaterialTheme.typography.bodyMedium
        )
        // The count label appears only for one or more sources; three sources show "(3 sources)",
        // and an empty list leaves just the name.
        if (meta.sources.isNotEmpty()) {
            Text(
                text = "(${meta.sources.size} sources)",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
