/*
 * Compose pieces for choosing which nodes feed another node: a removable list of node identities
 * with a dialog to add more, a full-width pick list with a back arrow, and a wiring editor that
 * also toggles invocation triggers and picks an action. Every choice list is built by
 * pickableNodes, which drops client and server types, nodes in DELETING state and ids passed as
 * excluded, and is drawn by NodeChoiceList. No edit is stored here. Each add, remove or toggle
 * builds a new list and hands it to the caller's callback, so the screen changes only when the
 * caller passes the new list back in. The only local state is the editor's flag for whether its
 * dialog is open.
 */
package ixdafen.zone.app.krillapp.executor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.getIcon
import ixdafen.zone.app.ui.HorizontalOptionSelector
import ixdafen.zone.app.ui.SectionHeading
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.node.InvocationTrigger
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeAction
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.NodeState
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.node.name

/** Nodes that can feed another: everything but clients, servers and nodes being deleted. */
private fun pickableNodes(nodeManager: ClientNodeManager, exclude: Collection<String>): List<Node> =
    nodeManager.nodes().filter {
        // Client is matched with `is`, so any subtype of it is dropped, while Server is matched by
        // equality.
        it.type !is IxdafenApp.Client && it.type != IxdafenApp.Server &&
            it.state != NodeState.DELETING && it.id !in exclude
    }

/** Another node inline: an optional label, its icon and its name (or a note that it is gone). */
@Composable
fun SourceNodeReference(nodeId: String, nodeManager: ClientNodeManager, prefix: String? = null) {
    // The flow may hold null for an id the manager does not know, and collectAsState recomposes
    // this row each time it emits, so a node that disappears switches to the fallback text.
    val node by nodeManager.readNodeStateOrNull(nodeId).collectAsState()
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(CommonLayout.PADDING_EXTRA_SMALL)) {
        // A null, empty or whitespace-only prefix shows no label at all.
        if (!prefix.isNullOrBlank()) Text(prefix, style = MaterialTheme.typography.labelSmall)
        // With no node the icon is skipped rather than replaced, so only the fallback text
        // remains.
        node?.let { getIcon(it)() }
        Text(node?.name() ?: "Unavailable node", style = MaterialTheme.typography.bodySmall)
    }
}

/** The list of nodes an executor reads as its inputs, each removable, with a picker to add more. */
@Composable
fun InputNodeSelectorSection(
    selectedInputs: List<NodeIdentity>,
    nodeManager: ClientNodeManager,
    onInputsChange: (List<NodeIdentity>) -> Unit
) = NodeIdentityListEditor("Inputs", selectedInputs, nodeManager, onInputsChange)

/**
 * Shared by the Inputs and Sources sections. self adds one more id to the excluded set;
 * InputNodeSelectorSection passes none, so there the node being edited can be offered as its own
 * input.
 */
@Composable
private fun NodeIdentityListEditor(
    heading: String,
    ids: List<NodeIdentity>,
    nodeManager: ClientNodeManager,
    onChange: (List<NodeIdentity>) -> Unit,
    self: String? = null
) {
    var picking by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)) {
        SectionHeading(heading)
        if (ids.isEmpty()) Text("None", style = MaterialTheme.typography.bodySmall)
        ids.forEach { id ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Row(Modifier.weight(1f)) { SourceNodeReference(id.nodeId, nodeManager) }
                // List minus removes only the first element equal to id, and the new list goes
                // straight to the caller.
                IconButton(onClick = { onChange(ids - id) }) { Icon(Icons.Default.Close, contentDescription = "Remove") }
            }
        }
        TextButton(onClick = { picking = true }) { Text("+ Add") }
    }
    // The dialog sits outside the Column and has an empty confirm button, because tapping a row is
    // itself the confirmation.
    if (picking) {
        AlertDialog(
            onDismissRequest = { picking = false },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { picking = false }) { Text("Cancel") } },
            title = { Text(heading) },
            text = {
                NodeChoiceList(pickableNodes(nodeManager, ids.map { it.nodeId } + listOfNotNull(self))) { node ->
                    picking = false
                    // The dialog closes before the caller is told. Already chosen ids are excluded
                    // from the choices, so with ids [A, B] and self C the list offers neither A, B
                    // nor C, and one node cannot be added twice from here.
                    onChange(ids + NodeIdentity(node.id, node.host))
                }
            }
        )
    }
}

@Composable
private fun NodeChoiceList(nodes: List<Node>, onPick: (Node) -> Unit) {
    // The height cap with vertical scroll keeps a long node list inside the dialog instead of
    // stretching it.
    Column(Modifier.heightIn(max = 400.dp).verticalScroll(rememberScrollState())) {
        if (nodes.isEmpty()) Text("No nodes to choose from", style = MaterialTheme.typography.bodyMedium)
        nodes.forEach { node ->
            Row(
                Modifier.fillMaxWidth().clickable { onPick(node) }.padding(CommonLayout.PADDING_SMALL),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)
            ) {
                // getIcon returns a composable, which is invoked at once to draw the icon.
                getIcon(node)()
                Text(node.name(), style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/** A full-width node list in place of the editor, with a back arrow; reports the picked node's id. */
@Composable
fun SourceListWithBackNavigation(
    title: String,
    existingNodeIds: List<NodeIdentity> = emptyList(),
    onBack: () -> Unit,
    onNodeSelected: (String) -> Unit
) {
    // Unlike the other pickers, this one gets its node manager by injection rather than as a
    // parameter.
    val nodeManager = org.koin.compose.koinInject<ClientNodeManager>()
    Column(verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
            Text(title, style = MaterialTheme.typography.titleMedium)
        }
        // Only existingNodeIds are excluded, and only the picked node's id is reported, not its
        // host.
        NodeChoiceList(pickableNodes(nodeManager, existingNodeIds.map { it.nodeId })) { onNodeSelected(it.id) }
    }
}

/** The text field colours the executor and LLM forms share. */
@Composable
fun executorTextFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedBorderColor = MaterialTheme.colorScheme.primary,
    unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant,
    focusedLabelColor = MaterialTheme.colorScheme.primary
)

/**
 * The Sources tab's wiring: the upstream nodes this node observes, the events that wake it and
 * the verb it runs when woken.
 */
@Composable
fun TargetingWiringEditor(
    node: Node,
    selectedSources: List<NodeIdentity>,
    invocationTriggers: List<InvocationTrigger>,
    nodeAction: NodeAction,
    nodeManager: ClientNodeManager,
    onSourcesChange: (List<NodeIdentity>) -> Unit,
    onTriggersChange: (List<InvocationTrigger>) -> Unit,
    onActionChange: (NodeAction) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM)) {
        // self = node.id keeps the node out of its own source choices.
        NodeIdentityListEditor("Sources", selectedSources, nodeManager, onSourcesChange, self = node.id)
        SectionHeading("Invoked By")
        Row(horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)) {
            // One chip per InvocationTrigger entry. Tapping a selected chip removes that trigger
            // and tapping an unselected one appends it, so with triggers [X], tapping X gives []
            // and tapping Y gives [X, Y]. The list order therefore follows tap order.
            InvocationTrigger.entries.forEach { trigger ->
                val on = trigger in invocationTriggers
                FilterChip(
                    selected = on,
                    onClick = { onTriggersChange(if (on) invocationTriggers - trigger else invocationTriggers + trigger) },
                    label = { Text(trigger.name) }
                )
            }
        }
        SectionHeading("Verb")
        // Offers every NodeAction entry, with the current nodeAction shown as chosen.
        HorizontalOptionSelector(NodeAction.entries, nodeAction, onActionChange)
    }
}
