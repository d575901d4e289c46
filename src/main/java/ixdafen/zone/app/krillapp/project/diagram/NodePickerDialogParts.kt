/*
 * Supplies the building blocks of a node picker dialog: a read-only type selector with a dropdown
 * menu, a cancel button and a title. TypeField keeps no state of its own. The caller passes in
 * holders for the chosen type and the menu's open flag, and later reads the selection from the
 * same holder. TypeField must run inside an exposed dropdown menu box, whose scope provides
 * menuAnchor and ExposedDropdownMenu.
 */
package ixdafen.zone.app.krillapp.project.diagram

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import ixdafen.zone.app.title
import ixdafen.zone.shared.IxdafenApp

// This file holds the helpers of the node picker dialog: the type field with its
// dropdown menu, the dismiss button and the title.

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExposedDropdownMenuBoxScope.TypeField(
    selectedTypeState: MutableState<IxdafenApp>,
    typeDropdownExpandedState: MutableState<Boolean>,
    availableTypes: List<IxdafenApp>
) {
    // These delegates write straight into the caller's holders, so a change recomposes every place
    // that reads them.
    var selectedType by selectedTypeState
    var typeDropdownExpanded by typeDropdownExpandedState

    // Read-only field that only opens the type menu
    OutlinedTextField(
        value = selectedType.title(),
        onValueChange = {},
        modifier = Modifier
            .fillMaxWidth()
            .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable),
        readOnly = true,
        label = { Text("Select Type") },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(typeDropdownExpanded) }
    )
    // Tapping outside the menu closes it and keeps the current selection.
    ExposedDropdownMenu(
        expanded = typeDropdownExpanded,
        onDismissRequest = { typeDropdownExpanded = false }
    ) {
        // Items follow the list's order, and an empty list opens a menu with no entries.
        availableTypes.forEach { type ->
            DropdownMenuItem(
                text = { Text(type.title()) },
                onClick = {
                    selectedType = type
                    typeDropdownExpanded = false
                }
            )
        }
    }
}

@Composable
fun DismissButton(onDismiss: () -> Unit) {
    // This button only calls onDismiss, so closing the dialog is left to the caller.
    TextButton(onClick = onDismiss) {
        Text("Cancel")
    }
}

@Composable
fun DialogTitle(anchorId: String) {
    // The title shows anchorId as given: "n3" gives "Select Node for n3".
    Text("Select Node for $anchorId")
}
