/*
 * Compose helpers for a diagram editing screen: button labels that swap to a small spinner while a
 * flag is set, warning, error and hint texts, a preview loader, and functions that edit anchor
 * bindings. Each helper reads or writes MutableState owned by the caller, and loadDiagramSvg fills
 * the preview, anchor and error states. The binding edits copy the bindings map and write back a
 * new DiagramMetaData instead of changing the stored map.
 */
package ixdafen.zone.app.krillapp.project.diagram

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.shared.krillapp.project.diagram.DiagramMetaData

@Composable
private fun uploadButtonLabel(isUploadingState: MutableState<Boolean>) {
    // While isUploading is true, a small spinner replaces the label inside the button.
    if (isUploadingState.isUploading) {
        CircularProgressIndicator(
            modifier = Modifier.size(CommonLayout.ICON_SIZE_SMALL),
            strokeWidth = CommonLayout.STROKE_WIDTH_THIN
        )
    } else {
        Text("Upload SVG")
    }
}

@Composable
private fun warningText(warning: String) {
    Text(
        "⚠️ $warning",
        modifier = Modifier.padding(CommonLayout.PADDING_MEDIUM),
        color = MaterialTheme.colorScheme.onTertiaryContainer,
        style = MaterialTheme.typography.bodySmall
    )
}

// Loads the preview only when a diagram source has been entered.
private fun onLoadPreviewClick(
    scope: CoroutineScope,
    metaState: MutableState<DiagramMetaData>,
    isLoadingState: MutableState<Boolean>,
    svgContentState: MutableState<String?>,
    anchorsState: MutableState<List<DiagramAnchor>>,
    errorMessageState: MutableState<String?>
) {
    // A blank or whitespace-only source skips the launch entirely, so the loading, preview and
    // error states stay unchanged.
    if (metaState.diagramMeta.source.isNotBlank()) {
        // Loading runs in the caller's scope, so this function returns before loading finishes and
        // the work ends if that scope is cancelled.
        scope.launch {
            loadDiagramSvg(
                metaState,
                isLoadingState,
                svgContentState,
                anchorsState,
                errorMessageState
            )
        }
    }
}

@Composable
private fun errorText(error: String) {
    Text(
        error,
        modifier = Modifier.padding(CommonLayout.PADDING_MEDIUM),
        color = MaterialTheme.colorScheme.onErrorContainer
    )
}

fun bindAnchor(anchor: DiagramAnchor, metaState: MutableState<DiagramMetaData>, nodeId: String) {
    // The stored map is only copied, never mutated in place; the change becomes visible when the
    // new metadata is written back.
    val currentBindings = metaState.diagramMeta.anchorBindings.toMutableMap()
    // An existing binding for the same anchor id is overwritten, so each anchor maps to at most
    // one node.
    currentBindings[anchor.id] = nodeId
    metaState.diagramMeta = metaState.diagramMeta.copy(anchorBindings = currentBindings)
}

fun unbindAnchor(anchor: DiagramAnchor, metaState: MutableState<DiagramMetaData>) {
    val currentBindings = metaState.diagramMeta.anchorBindings.toMutableMap()
    // Removing an id that has no binding leaves the map as it was, but a new copy is still written
    // back.
    currentBindings.remove(anchor.id)
    metaState.diagramMeta = metaState.diagramMeta.copy(anchorBindings = currentBindings)
}

@Composable
fun rectsWithoutIdsHint(rectCount: Int) {
    // For example, a rectCount of 3 shows "Found 3 <rect> element(s)".
    Text(
        "ℹ️ Found $rectCount <rect> element(s) but none have IDs starting with 'k_'. " +
        "To create anchor points, give your rect elements IDs like 'k_sensor1', 'k_pump2', etc. in Inkscape.",
        modifier = Modifier.padding(CommonLayout.PADDING_SMALL),
        color = MaterialTheme.colorScheme.onTertiaryContainer,
        style = MaterialTheme.typography.bodySmall
    )
}

@Composable
private fun loadPreviewButtonLabel(isLoadingState: MutableState<Boolean>) {
    // Uses the same spinner swap as the upload label, driven by isLoading.
    if (isLoadingState.isLoading) {
        CircularProgressIndicator(
            modifier = Modifier.size(CommonLayout.ICON_SIZE_SMALL),
            strokeWidth = CommonLayout.STROKE_WIDTH_THIN
        )
    } else {
        Text("Load Preview")
    }
}
