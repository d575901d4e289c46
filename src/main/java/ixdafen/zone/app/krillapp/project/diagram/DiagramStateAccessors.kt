/*
 * Gives named get/set aliases over Compose MutableState holders of the diagram editor, plus a
 * button label chooser and a node-picked handler. Reading or writing an alias goes straight to the
 * holder's value, so writes recompose readers as usual. The handler passes the picked id on and
 * then closes the picker state it was given.
 */
package ixdafen.zone.app.krillapp.project.diagram

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ixdafen.zone.shared.krillapp.project.diagram.DiagramMetaData

// Accessors for the state holders of the diagram editor.

var MutableState<DiagramMetaData>.diagramMeta: DiagramMetaData
    get() = value
    set(value) { this.value = value }

/**
 * Private aliases are visible only within this file.
 */
private var MutableState<String>.svgContent: String
    get() = value
    set(value) { this.value = value }

var MutableState<Boolean>.isLoading: Boolean
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.errorMessage: String
    get() = value
    set(value) { this.value = value }

private var MutableState<List<DiagramAnchor>>.anchors: List<DiagramAnchor>
    get() = value
    set(value) { this.value = value }

var MutableState<Boolean>.isUploading: Boolean
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.textElementWarning: String
    get() = value
    set(value) { this.value = value }

@Composable
fun RowScope.BindButtonLabel(
    boundNodeId: String?
) {
    // A non-null id means a node is already bound, so the label offers "Change" instead of "Bind".
    Text(text = if (boundNodeId != null) "Change" else "Bind")
}

private var MutableState<Boolean>.showNodePicker: Boolean
    get() = value
    set(value) { this.value = value }

// Binds the picked node and closes the node picker.
fun onNodePicked(
    onBind: (String) -> Unit,
    showNodePickerState: MutableState<Boolean>,
    nodeId: String
) {
    // The bind callback runs before the picker closes, so if it throws, the picker stays open.
    onBind(nodeId)
    showNodePickerState.showNodePicker = false
}
