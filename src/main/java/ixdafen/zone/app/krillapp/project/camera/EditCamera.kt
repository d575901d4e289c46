/*
 * Shows an editing form for a node's camera metadata. The metadata is copied into local Compose
 * state. Each control replaces that state with a modified copy, and a LaunchedEffect keyed on that
 * state sends each new value to the ClientNodeManager. Number fields fall back when their text
 * does not parse: clearing the framerate field stores 15, and clearing the port field stores 8443.
 * The field then shows that fallback.
 */
package ixdafen.zone.app.krillapp.project.camera

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.shared.krillapp.project.camera.CameraMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject

/**
 * Takes the node to edit. Changes are written through the injected manager, and nothing is
 * returned to the caller.
 */
@Composable
fun EditCamera(node: Node) {

    val nodeManager = koinInject<ClientNodeManager>()
    // Returns before emitting any UI when the node's meta is not CameraMetaData, so such a node
    // renders nothing.
    val data = node.meta as? CameraMetaData ?: return
    // Holds the form's working copy. It is seeded once from the node's meta when the composable
    // enters composition. Every edit assigns a new copy, which changes the LaunchedEffect key.
    var meta by remember { mutableStateOf(data) }

    // Push every edit of the metadata back to the node manager
    LaunchedEffect(meta) {
        // Runs on first composition as well as after each edit, so the unchanged starting metadata
        // is also sent. If the manager does not report the node as available, edits stay only in
        // local state.
        val isManagingNode = nodeManager.nodeAvailable(node.id)
        if (isManagingNode) {
            val nodeState = nodeManager.readNodeState(node.id)
            // Copies the manager's current node state rather than the node parameter. The node's
            // other fields keep their current values, and only meta is replaced.
            val clonedNode = nodeState.value.copy(meta = meta)
            nodeManager.edited(clonedNode)
        }
    }

    // A stored resolution that is not in this list still appears in the field, because the field
    // shows meta.resolution directly.
    val resolutionOptions =
        listOf("640x480", "1280x720", "1920x1080")
    val rotationOptions = listOf(0, 90, 180, 270) // Rotation options in degrees

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM),
        horizontalAlignment = Alignment.Start
    ) {
        // Camera Name Field
        OutlinedTextField(
            value = meta.name,
            onValueChange = { meta = meta.copy(name = it) },
            modifier = Modifier.fillMaxWidth(),
            readOnly = false,
            singleLine = false,
            label = { Text("Camera Name") },
            placeholder = { Text("Enter camera name") }
        )

        // Resolution Dropdown
        var resExpanded by remember { mutableStateOf(false) }
        ExposedDropdownMenuBox(
            expanded = resExpanded,
            onExpandedChange = { resExpanded = it }
        ) {
            // Read-only with an empty change handler, so the menu below is the only way to change
            // the resolution. The PrimaryNotEditable anchor lets a tap on the field open the menu.
            OutlinedTextField(
                value = meta.resolution,
                onValueChange = { },
                readOnly = true,
                label = { Text("Resolution") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = resExpanded) },
                modifier = Modifier
                    .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable)
                    .fillMaxWidth()
            )
            // Refers to the menu provided by the enclosing ExposedDropdownMenuBox scope.
            // Dismissing it collapses the box without changing the metadata.
            ExposedDropdownMenu(
                expanded = resExpanded,
                onDismissRequest = { resExpanded = false }
            ) {
                // Picking an option stores that string and closes the menu. The new metadata then
                // reaches the manager through the LaunchedEffect.
                resolutionOptions.forEach { option ->
                    DropdownMenuItem(
                        text = { Text(option) },
                        onClick = {
                            meta = meta.copy(resolution = option)
                            resExpanded = false
                        }
                    )
                }
            }
        }

        // Framerate Input
        OutlinedTextField(
            value = meta.framerate.toString(),
            onValueChange = { meta = meta.copy(framerate = it.toIntOrNull() ?: 15) },
            modifier = Modifier.fillMaxWidth(),
            readOnly = false,
            singleLine = false,
            label = { Text("Framerate") },
            placeholder = { Text("Frames per second") }
        )

        // Rotation Dropdown
        var rotExpanded by remember { mutableStateOf(false) }
        ExposedDropdownMenuBox(
            expanded = rotExpanded,
            onExpandedChange = { rotExpanded = it }
        ) {
            // The label adds " degrees" for display only. The metadata keeps the plain integer,
            // for example 90.
            OutlinedTextField(
                value = "${meta.rotation} degrees",
                onValueChange = { },
                readOnly = true,
                label = { Text("Rotation") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = rotExpanded) },
                modifier = Modifier
                    .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable)
                    .fillMaxWidth()
            )
            ExposedDropdownMenu(
                expanded = rotExpanded,
                onDismissRequest = { rotExpanded = false }
            ) {
                // Each choice stores one of the four integer angles and closes the menu, just as
                // the resolution menu does.
                rotationOptions.forEach { option ->
                    DropdownMenuItem(
                        text = { Text("$option degrees") },
                        onClick = {
                            meta = meta.copy(rotation = option)
                            rotExpanded = false
                        }
                    )
                }
            }
        }

        // Stream Port Input
        OutlinedTextField(
            value = meta.streamPort.toString(),
            onValueChange = { meta = meta.copy(streamPort = it.toIntOrNull() ?: 8443) },
            modifier = Modifier.fillMaxWidth(),
            readOnly = false,
            singleLine = false,
            label = { Text("Stream Port") },
            placeholder = { Text("Port number") }
        )

        // Enabled Switch
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Enabled", style = MaterialTheme.typography.bodyLarge)
            // Toggling stores a copy with the flipped flag. It is sent to the manager through the
            // same effect as the other fields.
            Switch(
                checked = meta.enabled,
                onCheckedChange = { meta = meta.copy(enabled = it) }
            )
        }
    }
}
