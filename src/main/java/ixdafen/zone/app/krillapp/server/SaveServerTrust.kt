package ixdafen.zone.app.krillapp.server

import androidx.compose.runtime.MutableState
import co.touchlab.kermit.Logger
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.id

private val logger = Logger.withTag("SaveServerTrust")

/**
 * Tells the server [node] whether to [trust] the self-signed certificate of the peer in
 * [selectedServer]. Success closes the dialog (the peer becomes null); a failure keeps it open with
 * the reason in [error]. [isSaving] is cleared either way.
 */
suspend fun saveServerTrust(
    selectedServer: MutableState<Node?>,
    nodeHttp: NodeHttp,
    node: Node,
    error: MutableState<String>,
    isSaving: MutableState<Boolean>,
    trust: Boolean,
) {
    try {
        selectedServer.value?.let { peer -> nodeHttp.trustPeer(node, peer.id(), trust) }
        selectedServer.value = null
    } catch (e: Exception) {
        logger.e(e) { "Saving the certificate trust failed" }
        error.value = "Save failed: ${e.message}"
    } finally {
        isSaving.value = false
    }
}
