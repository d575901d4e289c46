/*
 * Fetches the archive list from the backup node's host through NodeHttp and shows it below the
 * node's chip. The fetch runs in an effect keyed on the host and writes either the list or an
 * error message into remembered states. The body picks among four views by checking, in order: the
 * error, a missing list, an empty list, then the archives themselves.
 */
package ixdafen.zone.app.krillapp.server.backup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import co.touchlab.kermit.Logger
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject

private val logger = Logger.withTag("BackupView")

/** The read-only face of a backup node: its settings as the chip shows them, and the hub's archives. */
@Composable
fun BackupView(node: Node) {
    val nodeManager: ClientNodeManager = koinInject()
    val nodeHttp: NodeHttp = koinInject()
    // Null while loading. A failed load, or an unknown host, shows its reason instead of the list.
    val archives = remember { mutableStateOf<List<Map<String, Any?>>?>(null) }
    val archivesError = remember { mutableStateOf<String?>(null) }

    LaunchedEffect(node.host) {
        try {
            // The host node's state is read once, as it is when the fetch starts.
            archives.value = nodeHttp.getBackupList(nodeManager.readNodeState(node.host).value)
        } catch (e: Exception) {
            logger.e(e) { "Failed to load backup list" }
            // An exception without a message still produces a non-null error, so the failure view
            // is shown.
            archivesError.value = e.message ?: "unknown error"
        }
    }

    Column(verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM)) {
        BackupChip(node)
        Text("Existing Archives", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleSmall)
        val list = archives.value
        // The error is checked first, so it wins over both the spinner and any list. In the
        // archive lines, a missing "hostname" prints as empty text, while a missing "filename"
        // prints as "null".
        when {
            archivesError.value != null -> Text("Failed to load archives: ${archivesError.value}", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            list == null -> CircularProgressIndicator()
            list.isEmpty() -> Text("No backup archives found", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            else -> list.forEach { archive ->
                Text("${archive["filename"]} - ${archive["hostname"] ?: ""}", style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
