/*
 * Composable that lets a user pick a node: a dropdown selects a node type, and the nodes of that
 * type are listed below it as tappable rows. The selected type and the dropdown's open flag live
 * in MutableState owned by the caller. Because this body reads selectedType.value during
 * composition, a change to the type makes Compose recompose it and filter the list again. Tapping
 * a row only passes that node's id to onNodeSelected, and the caller decides what happens next.
 */
package ixdafen.zone.app.krillapp.project.diagram

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.getIcon
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.app.title
import ixdafen.zone.shared.node.NodeState
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.node.name

// Body of the node picker dialog: the type menu and the list of nodes of the
// chosen type that can be selected.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun nodePickerDialogBody(
    nodeManager: ClientNodeManager,
    availableTypes: List<IxdafenApp>,
    selectedType: MutableState<IxdafenApp>,
    typeDropdownExpanded: MutableState<Boolean>,
    onNodeSelected: (String) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM),
        horizontalAlignment = Alignment.Start
    ) {
        // The dropdown's open flag is written back into the caller's state. TypeField gets the
        // same two states and the list of types to offer.
        ExposedDropdownMenuBox(
            expanded = typeDropdownExpanded.value,
            onExpandedChange = { typeDropdownExpanded.value = it }
        ) {
            TypeField(
                selectedTypeState = selectedType,
                typeDropdownExpandedState = typeDropdownExpanded,
                availableTypes = availableTypes
            )
        }

        // The filter runs on every recomposition and drops nodes in the DELETING state. For
        // example, three nodes of the chosen type with one of them DELETING give two rows.
        val nodes = nodeManager.nodes().filter { 
            it.type == selectedType.value && it.state != NodeState.DELETING 
        }
        // When nothing matches, a message naming the type's title replaces the list.
        if (nodes.isEmpty()) {
            Text(
                text = "No ${selectedType.value.title()} nodes available",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        } else {
            // The list's height is capped at four input heights, and longer lists scroll inside
            // this column instead of making the dialog taller.
            Column(
                modifier = Modifier
                    .heightIn(max = CommonLayout.INPUT_MIN_HEIGHT * 4)
                    .verticalScroll(rememberScrollState())
            ) {
                // The whole padded row is clickable.
                nodes.forEach { node ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onNodeSelected(node.id) }
                            .padding(CommonLayout.PADDING_SMALL),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)
                    ) {
                        // getIcon gives back a function, and calling it here draws the node's icon
                        // before its name.
                        getIcon(node).invoke()
                        Text(node.name())
                    }
                }
            }
        }
    }
}
