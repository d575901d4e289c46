/*
 * Fetches the node list that one node reports over HTTP, merges each entry into the client node
 * manager and reports the outcome in Compose state.
 */
package ixdafen.zone.app.krillapp.server

import androidx.compose.runtime.MutableState
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.manager.ClientNodeManager

private suspend fun refreshNodes(
    nodeHttp: NodeHttp,
    node: Node,
    refreshMessage: MutableState<String>,
    nodeManager: ClientNodeManager,
    isRefreshing: MutableState<Boolean>
) {
    try {
        val nodes = nodeHttp.readNodes(node)
        // A null result is shown as unreachable, while a thrown exception gets its own message
        // below.
        if (nodes == null) {
            refreshMessage.value = "Refresh failed: server unreachable"
        } else {
            nodes.forEach { nodeManager.update(it) }
            refreshMessage.value = "Refreshed ${nodes.size} nodes"
        }
    } catch (e: Exception) {
        refreshMessage.value = "Refresh failed: ${e.message ?: "unknown error"}"
    } finally {
        // Runs on success, null and exception alike, so the refreshing flag is always cleared.
        isRefreshing.value = false
    }
}
