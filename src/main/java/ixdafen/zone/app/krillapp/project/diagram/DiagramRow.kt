/*
 * Renders one diagram entry as a row by getting a node manager through Koin, reading the node's
 * state by id, and placing the node's icon beside a column with its name and optional description.
 * Nothing is drawn when the node is unavailable.
 */
package ixdafen.zone.app.krillapp.project.diagram

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import ixdafen.zone.app.getIcon
import ixdafen.zone.shared.krillapp.project.diagram.DiagramMetaData
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject

// Shows the icon, name and description of a diagram node.
@Composable
fun DiagramRow(id: String) {
    val nodeManager = koinInject<ClientNodeManager>()
    // State is read only after this check, so an unknown id emits nothing.
    if (nodeManager.nodeAvailable(id)) {
        val node = nodeManager.readNodeState(id)
        // The safe cast with an early return draws nothing for non-diagram metadata instead of
        // throwing.
        val nodeData = node.value.meta as? DiagramMetaData ?: return
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier
        ) {
            // getIcon returns a composable lambda, and the second () calls it here.
            node.value.getIcon()()
            Column(
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    nodeData.name,
                    color = MaterialTheme.colorScheme.primary,
                    textDecoration = TextDecoration.Underline,
                )
                // An empty description leaves out the second Text entirely, so no blank line is
                // shown.
                if (nodeData.description.isNotEmpty())
                    Text(
                        text = nodeData.description,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
            }
        }
    }
}
