/*
 * Shows one diagram anchor as a card row and opens a node picker dialog to bind it. The row owns a
 * showNodePicker flag: the row content's Bind/Change button sets it, and the dialog is composed
 * only while it is true. Picking a node goes through onNodePicked, which calls onBind and then
 * clears the flag, while dismissing clears it directly. The dialog gathers the non-client node
 * types and hands them, with its selection state, to nodePickerDialogBody.
 */
package ixdafen.zone.app.krillapp.project.diagram

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.node.manager.ClientNodeManager

@Composable
fun AnchorBindingRow(
    anchor: DiagramAnchor,
    boundNodeId: String?,
    nodeManager: ClientNodeManager,
    onBind: (String) -> Unit,
    onUnbind: () -> Unit
) {
    // Remembered without keys, so the flag survives recompositions of this row but is not shared
    // between rows.
    val showNodePicker = remember { mutableStateOf(false) }

    Card(
        modifier = Modifier.fillMaxWidth()
            .padding(vertical = CommonLayout.PADDING_EXTRA_SMALL),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        // The state holder itself is passed, not its value, so the content can open the picker by
        // writing to it.
        AnchorBindingRowContent(
            anchor,
            boundNodeId,
            nodeManager,
            onUnbind,
            showNodePicker
        )
    }

    if (showNodePicker.value) {
        NodePickerDialog(
            anchor.id,
            nodeManager,
            onNodeSelected = remember(onBind) {
                {
                    // Keyed on onBind, so the lambda is rebuilt only when the caller passes a new
                    // bind callback.
                    nodeId ->
                    onNodePicked(onBind, showNodePicker, nodeId)
                }
            },
            onDismiss = remember { { showNodePicker.value = false } }
        )
    }
}

// ── Dialogs ───────────────────────────────────────────────────────────────────

@Composable
private fun NodePickerDialog(
    anchorId: String,
    nodeManager: ClientNodeManager,
    onNodeSelected: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Distinct IxdafenApp types of all known nodes, excluding client types
    val availableTypes = remember {
        // Remembered without keys, so the list is built once per time the dialog enters
        // composition; nodes that arrive while it stays open are not added until it is reopened.
        nodeManager.nodes()
            .map { it.type }
            .filter { it !is IxdafenApp.Client }
            .distinct()
    }

    // Resets to DataPoint on each opening, even if no known node has that type.
    val selectedType = remember { mutableStateOf<IxdafenApp>(IxdafenApp.DataPoint) }
    val typeDropdownExpanded = remember { mutableStateOf(false) }

    // The empty confirm slot leaves the dialog with no confirm button, so it closes only through
    // dismissal or a node choice.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { DismissButton(onDismiss) },
        title = {
            DialogTitle(anchorId)
        },
        text = {
            nodePickerDialogBody(
                nodeManager,
                availableTypes,
                selectedType,
                typeDropdownExpanded,
                onNodeSelected
            )
        }
    )
}
