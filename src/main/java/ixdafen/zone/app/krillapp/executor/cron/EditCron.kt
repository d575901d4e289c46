/*
 * Compose UI for cron-triggered nodes: a chip showing the node's cron expression, and an editor
 * holding a local copy of the node's CronMetaData. Edits update that local state, and a
 * LaunchedEffect keyed on it writes the metadata back through the injected ClientNodeManager.
 * CronRow and CronView reuse the same chip.
 */
package ixdafen.zone.app.krillapp.executor.cron

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.TitledChip
import ixdafen.zone.shared.krillapp.trigger.cron.CronMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager

import org.koin.compose.koinInject

@Composable
fun CronChip(node: Node) {
    val meta = (node.meta as? CronMetaData)
    // A blank expression becomes null, the same as meta that is not CronMetaData, so TitledChip
    // gets no content in either case.
    val content = meta?.expression?.takeIf { it.isNotEmpty() }
    TitledChip(node, content)
}

@Composable
fun EditCron(node: Node) {
    val nodeManager = koinInject<ClientNodeManager>()
    // Nodes without CronMetaData render nothing here.
    val meta = node.meta as? CronMetaData ?: return

    // remember has no key, so this state is seeded only from the first meta seen, and later
    // changes to node.meta do not reset it.
    var metaState by remember { mutableStateOf(meta) }

    // Propagate changes to ClientNodeManager whenever metaState changes
    LaunchedEffect(metaState) {
        // The write is skipped when the node is unavailable or its stored meta already equals
        // metaState, as on first composition.
        if (nodeManager.nodeAvailable(node.id)) {
            val currentState = nodeManager.readNodeState(node.id).value
            if (currentState.meta != metaState) {
                nodeManager.edited(currentState.copy(meta = metaState))
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM),
        horizontalAlignment = Alignment.Start
    ) {
        CronChip(node)

        // Cron expression editor
        CronExpressionEditor(
            expression = metaState.expression,
            onChange = { newCron ->
                metaState = metaState.copy(expression = newCron)
            }
        )

    }
}


@Composable
fun CronRow(id: String) {
    val nodeManager = koinInject<ClientNodeManager>()
    if(nodeManager.nodeAvailable(id)) {
        val node = nodeManager.readNodeState(id)
        val nodeMeta = node.value.meta
        // Only nodes with CronMetaData get a chip.
        if(nodeMeta !is CronMetaData){
            return
        }
        CronChip(node.value)
    }
}

@Composable
fun CronView(node: Node) {
    CronChip(node)
}
