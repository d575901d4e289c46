/*
 * Two composables show a backup node's name, with "Backup" used when the name is empty, and a
 * smaller line giving retention and path. BackupChip is given a Node and draws inside
 * NodeChipScaffold. BackupRow gets an injected ClientNodeManager, looks the node up by id and
 * collects its state so the row redraws when the node changes. BackupRow passes the id to its
 * callback on click. Either composable draws nothing when the node's meta is not BackupMetaData.
 */
package ixdafen.zone.app.krillapp.server.backup

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ixdafen.zone.app.NodeChipScaffold
import ixdafen.zone.app.getIcon
import ixdafen.zone.shared.krillapp.server.backup.BackupMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject

@Composable
fun BackupChip(
    node: Node,
) {
    // A safe cast with an early return means a node of another kind leaves no chip at all, not an
    // empty one.
    val meta = node.meta as? BackupMetaData ?: return
    NodeChipScaffold(
        type = node.type,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(meta.name.ifEmpty { "Backup" })
            Text(
                buildString {
                    // Zero or a negative maxAgeDays is shown as "No expiry". For example, 30 with
                    // an empty path reads "30d retention • /srv/ixdafen/backup".
                    if (meta.maxAgeDays > 0) {
                        append("${meta.maxAgeDays}d retention")
                    } else {
                        append("No expiry")
                    }
                    append(" • ")
                    append(meta.backupPath.ifEmpty { "/srv/ixdafen/backup" })
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
fun BackupRow(
    id: String,
    callback: (String) -> Unit = {},
) {
    val nodeManager = koinInject<ClientNodeManager>()
    // The availability check runs before any state is read, so an unknown id draws nothing.
    if (!nodeManager.nodeAvailable(id)) return
    // collectAsState subscribes to the node's state, so a new name, retention or path recomposes
    // the row.
    val node by nodeManager.readNodeState(id).collectAsState()
    val meta = node.meta as? BackupMetaData ?: return

    Row(
        modifier = Modifier
            .clickable { callback(id) },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // getIcon returns a composable, which the trailing parentheses invoke in place.
        getIcon(node)()
        Column(modifier = Modifier.weight(1f)) {
            Text(meta.name.ifEmpty { "Backup" })
            Text(
                buildString {
                    // This is the same text as in BackupChip: a maxAgeDays of 0 and an empty path
                    // gives "No expiry • /srv/ixdafen/backup".
                    if (meta.maxAgeDays > 0) {
                        append("${meta.maxAgeDays}d retention")
                    } else {
                        append("No expiry")
                    }
                    append(" • ")
                    append(meta.backupPath.ifEmpty { "/srv/ixdafen/backup" })
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
