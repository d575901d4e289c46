/*
 * Shows the server currently selected in ClientNodeManager and lets the user link it to other
 * known servers as peers. On first display it asks the selected node over NodeHttp for its node
 * list, merges each result into the manager, and shows a spinner until that request finishes. It
 * then lists every Server node other than the selected one. Tapping a row sends NodeAction.EXECUTE
 * to the selected node with that server as the target. Each row keeps its own in-progress flag and
 * message, and its marker shows whether a Peer node already links the two servers.
 */
package ixdafen.zone.app.krillapp.server.peer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import co.touchlab.kermit.Logger
import kotlinx.coroutines.launch
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.EmojiText
import ixdafen.zone.app.krillapp.server.ServerRow
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeAction
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.id
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject

private val logger = Logger.withTag("ConnectPeer")

@Composable
fun ConnectPeer() {
    val nodeManager = koinInject<ClientNodeManager>()
    // The selected id drives which node state is read; while that state is null the screen renders
    // nothing at all.
    val selectedId = nodeManager.selectedNodeId.collectAsState()
    val selectedNode = nodeManager.readNodeStateOrNull(selectedId.value).collectAsState()
    // Followed so that the server list and each peer's status change as nodes come and go.
    nodeManager.swarm.collectAsState()

    val nodeHttp = koinInject<NodeHttp>()
    // Not keyed to the selected node, so once set to true it stays true for the life of this
    // composition.
    val nodeListRead = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    selectedNode.value?.let { node ->
        ServerRow(node.id) {}
        Text("If you have configured servers that aren't on your LAN or not discoverable, you can add one manually using the main avatar menu then configure this server to act as a bridge to that peer here.")
        HorizontalDivider()

        // The spinner and the fetch below exist only while the list has not been read yet.
        if (!nodeListRead.value) {
            CircularProgressIndicator(
                modifier = Modifier.width(24.dp),
                color = MaterialTheme.colorScheme.secondary,
                trackColor = MaterialTheme.colorScheme.surfaceVariant,
            )
            // Runs once on entering composition. A null result from readNodes skips the merge but
            // still clears the flag, so the spinner never hangs on an empty reply.
            LaunchedEffect(Unit) {
                nodeHttp.readNodes(node)?.let { nodes ->
                    nodes.forEach {
                        // Merging here is what makes the fetched servers appear in nodes() further
                        // down.
                        nodeManager.update(it)
                    }
                }
                nodeListRead.value = true
            }
        }

        Column(
            modifier = Modifier.fillMaxWidth().padding(vertical = CommonLayout.PADDING_LARGE),
            verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)
        ) {
            // Excludes the selected node so a server is never offered as a peer of itself.
            nodeManager.nodes()
                .filter { it.type is IxdafenApp.Server && it.id != node.id }
                .forEach { peer ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Per-row state, keyed by peer id so it stays with its peer when the list
                        // changes. An empty message shows the peer link status below.
                        val attempting = remember(peer.id) { mutableStateOf(false) }
                        val message = remember(peer.id) { mutableStateOf("") }
                        Box(modifier = Modifier.weight(1f)) {

                            ServerRow(peer.id) {
                                logger.i { "Server ${peer.id} clicked" }
                                // Both values are set before the coroutine starts, so the spinner
                                // and the connecting text appear on this same frame.
                                attempting.value = true
                                message.value = "connecting..."
                                // The scope comes from rememberCoroutineScope, so the request is
                                // tied to this composition's lifetime.
                                scope.launch {
                                    try {
                                        // The request goes to the selected node, which acts on the
                                        // listed server; the peer itself is not called directly
                                        // here.
                                        nodeHttp.invokeNode(
                                            node = node,
                                            target = peer,
                                            targetId = peer.id(),
                                            nodeAction = NodeAction.EXECUTE
                                        )
                                        // On success the link status shows again; a failure
                                        // keeps its message. The spinner stops either way.
                                        message.value = ""
                                    } catch (e: Exception) {
                                        // Only Exception is caught; the finally block below still
                                        // resets the row for anything else thrown.
                                        logger.e("Failed to connect to ${peer.id}: ${e.message}")
                                        // If the exception has no message, the text reads "Failed
                                        // null".
                                        message.value = "Failed ${e.message}"
                                    } finally {
                                        attempting.value = false
                                    }
                                }
                            }
                        }

                        // Existing peer link from this server to the listed one
                        val peerLink = nodeManager.nodes().firstOrNull { n ->
                            n.type is IxdafenApp.Server.Peer && n.parent == node.id && n.id.substringAfterLast(":") == peer.id
                        }
                        // For example, a link node with id "a:b:srv1" matches a listed server
                        // whose id is "srv1", because only the part after the last colon is
                        // compared.
                        val status = if (peerLink == null) "unknown" else "known peer"
                        // Status reflects whether a Peer node exists whose parent is the selected
                        // server and whose id ends in ":" and this listed server's id, as the
                        // peer ring reads it.
                        if (!attempting.value) {
                            // The marker is hidden while a request for this row is in flight, so a
                            // stale link state is not shown mid-attempt.
                            if (peerLink == null)
                                EmojiText("\uD83D\uDD34")
                            else
                                EmojiText("\uD83D\uDFE2")
                        } else {
                            // Same size and colours as the list-loading spinner, so a row's layout
                            // does not jump when the attempt starts.
                            CircularProgressIndicator(
                                modifier = Modifier.width(24.dp),
                                color = MaterialTheme.colorScheme.secondary,
                                trackColor = MaterialTheme.colorScheme.surfaceVariant,
                            )
                        }
                        // A failure message keeps replacing the status until the next successful
                        // attempt clears it.
                        Text(message.value.ifEmpty { status })
                    }
                }
        }
    }
}
