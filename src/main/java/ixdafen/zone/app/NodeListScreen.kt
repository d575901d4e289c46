/*
 * Shows a Compose list of the nodes whose type equals the given IxdafenApp. It reads nodes from an
 * injected ClientNodeManager and rebuilds its filtered lists whenever the manager's swarm state
 * emits. A Server type gets a flat list. Any other type is grouped first under the client node and
 * then under each server host, and groups with no matching nodes are skipped. Clicking a
 * selectable row calls ScreenCore.selectNode and then executes MenuCommand.Update, in that order.
 */
package ixdafen.zone.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.MenuCommand
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject

/**
 * Lists the nodes of the given type, grouped under the host they run on.
 */
@Composable
fun NodeListScreen(type: IxdafenApp) {
    val nodeManager = koinInject<ClientNodeManager>()
    val screenCore = koinInject<ScreenCore>()
    // The swarm value itself is never read; it only serves as the remember key, so the three lists
    // below are recomputed from nodeManager.nodes() each time it changes.
    val swarm by nodeManager.swarm.collectAsState()
    // Filter nodes matching the given IxdafenApp type
    val matchingNodes = remember(swarm) {
        // This uses equality on the type, while the two lists below use is-checks, which match any
        // Client or Server instance whatever its fields.
        nodeManager.nodes().filter { it.type == type }
    }
    // Get client node for client-type list
    val clientNode = remember(swarm) {
        // Only the first client node is used; when there is none, the whole client section is
        // skipped.
        nodeManager.nodes().firstOrNull { it.type is IxdafenApp.Client }
    }
    // Get server host nodes for client-type list
    val serverHosts = remember(swarm) {
        nodeManager.nodes().filter { it.type is IxdafenApp.Server }
    }
    Column(modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
        horizontalAlignment = Alignment.Start) {
        Text(
            text = type.title(),
            modifier = Modifier.padding(bottom = CommonLayout.PADDING_SMALL),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        // Server nodes are listed without host grouping, and this branch shows no empty-state
        // message when the list is empty.
        if (type is IxdafenApp.Server) {
            matchingNodes.forEach { serverNode ->
                Row(modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top) {
                    NodeRow(serverNode) {
                        screenCore.selectNode(serverNode.id)
                        screenCore.executeCommand(MenuCommand.Update)
                    }
                }
            }
        } else {
            // Client list: client at top-level, hosts next, nodes nested under their host
            clientNode?.let { client ->
                val clientNodes = matchingNodes.filter { it.host == client.id }
                // A matching node appears in a group only when its host equals that group's id. A
                // node whose host matches neither the client nor any server host is not drawn, yet
                // it still counts for the empty check at the end.
                if (clientNodes.isNotEmpty()) {
                    Row(modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top) {
                        // The client row gets an empty click handler, whereas server host rows
                        // select the host itself.
                        NodeRow(client) { } // Client not selectable
                    }
                    clientNodes.forEach { node ->
                        Row(modifier = Modifier.fillMaxWidth().padding(start = CommonLayout.PADDING_START_NESTED),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top) {
                            NodeRow(node) {
                                screenCore.selectNode(node.id)
                                screenCore.executeCommand(MenuCommand.Update)
                            }
                        }
                    }
                    // A divider closes each non-empty group, including the last one.
                    HorizontalDivider(modifier = Modifier.fillMaxWidth().padding(vertical = CommonLayout.PADDING_SMALL))
                }
            }
            // Then list server hosts and their nodes
            serverHosts.forEach { host ->
                val hostNodes = matchingNodes.filter { it.host == host.id }
                // For example, host A with two matching nodes and host B with none gives A's row,
                // two indented rows and a divider, while B draws nothing.
                if (hostNodes.isNotEmpty()) {
                    Row(modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top) {
                        NodeRow(host) {
                            screenCore.selectNode(host.id)
                            screenCore.executeCommand(MenuCommand.Update)
                        }
                    }
                    hostNodes.forEach { node ->
                        Row(modifier = Modifier.fillMaxWidth().padding(start = CommonLayout.PADDING_START_NESTED),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top) {
                            NodeRow(node) {
                                screenCore.selectNode(node.id)
                                screenCore.executeCommand(MenuCommand.Update)
                            }
                        }
                    }
                    HorizontalDivider(modifier = Modifier.fillMaxWidth().padding(vertical = CommonLayout.PADDING_SMALL))
                }
            }
            // The message depends only on whether any node of this type exists, not on how many
            // rows were actually drawn.
            if (matchingNodes.isEmpty()) {
                Text(
                    text = "No ${type.title()} nodes found.",
                    modifier = Modifier.padding(CommonLayout.PADDING_SMALL),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
