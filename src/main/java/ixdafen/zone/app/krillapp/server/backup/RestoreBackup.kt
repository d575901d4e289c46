/*
 * Asks the host node to restore a named backup and stores its reply, or "Restore failed" when the
 * call yields null.
 */
package ixdafen.zone.app.krillapp.server.backup

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp

suspend fun restoreBackup(
    nodeHttp: NodeHttp,
    host: State<Node>,
    fileToRestore: String,
    restoreResult: MutableState<String?>
) {
    restoreResult.value = nodeHttp.restoreBackup(host.value, fileToRestore) ?: "Restore failed"
}
