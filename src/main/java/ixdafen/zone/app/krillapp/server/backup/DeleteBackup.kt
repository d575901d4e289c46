/*
 * Deletes a backup file on the host node and drops it from the local archive list only when the
 * server confirms.
 */
package ixdafen.zone.app.krillapp.server.backup

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp

private suspend fun deleteBackup(
    nodeHttp: NodeHttp,
    host: State<Node>,
    fileToDelete: String,
    archives: MutableState<List<Map<String, Any>>>
) {
    val success = nodeHttp.deleteBackupFile(host.value, fileToDelete)
    if (success) {
        // Entries match on their "filename" key, and assigning a new list lets observers see the
        // change.
        archives.value = archives.value.filterNot { it["filename"] == fileToDelete }
    }
}
