/*
 * Shows a project node in three ways: a compact chip, a row for the node that the injected
 * ClientNodeManager reports as selected, and an edit form. Each one reads the node's meta and
 * draws nothing when it is not ProjectMetaData. The chip and the row show the name underlined in
 * the primary colour, and they show the description only when it is not empty. The edit form keeps
 * a local copy of the metadata. Each edit to that copy relaunches an effect that writes the copy
 * back through the manager.
 */
package ixdafen.zone.app.krillapp.project

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.NodeChipScaffold
import ixdafen.zone.app.getIcon
import ixdafen.zone.shared.krillapp.project.ProjectMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject

@Composable
fun ProjectChip(node: Node) {
    // A node whose meta has another type leaves no chip at all, not even the scaffold.
    val meta = node.meta as? ProjectMetaData ?: return
    NodeChipScaffold(node.type) {
        Column {
            Text(
                text = meta.name,
                color = MaterialTheme.colorScheme.primary,
                textDecoration = TextDecoration.Underline
            )
            if (meta.description.isNotEmpty()) {
                Text(
                    text = meta.description,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

@Composable
fun ProjectView() {
    val nodeManager: ClientNodeManager = koinInject()
    // Collecting the flow as state recomposes this view whenever the selection changes, and a null
    // selection renders nothing.
    val selectedNodeId by nodeManager.selectedNodeId.collectAsState()
    selectedNodeId?.let {
        ProjectRow(it)
    }
}

@Composable
fun ProjectRow(id: String) {
    val nodeManager: ClientNodeManager = koinInject()
    // Checking availability first keeps readNodeState from being called for an unknown id; an
    // unavailable id renders an empty slot.
    if (nodeManager.nodeAvailable(id)) {
        val node = nodeManager.readNodeState(id)
        val meta = node.value.meta as? ProjectMetaData ?: return
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // getIcon returns a composable, which is invoked right here so the icon sits to the
            // left of the text column.
            getIcon(node.value)()
            Column(
                modifier = Modifier.padding(horizontal = 16.dp)
            ) {
                Text(
                    text = meta.name,
                    color = MaterialTheme.colorScheme.primary,
                    textDecoration = TextDecoration.Underline
                )
                if (meta.description.isNotEmpty()) {
                    Text(
                        text = meta.description,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}

@Composable
fun EditProject(
    node: Node,
) {
    val nodeManager: ClientNodeManager = koinInject()
    val metaData = node.meta as? ProjectMetaData ?: return
    // remember has no keys, so the state is seeded from the first node's meta and keeps the user's
    // edits across recompositions.
    var meta by remember { mutableStateOf(metaData) }
    // Push every metadata change back into the current node state.
    LaunchedEffect(meta) {
        if (nodeManager.nodeAvailable(node.id)) {
            // Reading the manager's current state instead of the node parameter keeps the other
            // fields of the node up to date, and only meta is swapped in.
            val updatedNode = nodeManager.readNodeState(node.id).value.copy(meta = meta)
            nodeManager.edited(updatedNode)
        }
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM)
    ) {
        OutlinedTextField(
            value = meta.name,
            onValueChange = { meta = meta.copy(name = it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Name") },
            placeholder = { Text("Project name") }
        )
        OutlinedTextField(
            value = meta.description,
            onValueChange = { meta = meta.copy(description = it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Description") },
            placeholder = { Text("Project description") },
            minLines = 3
        )
    }
}
