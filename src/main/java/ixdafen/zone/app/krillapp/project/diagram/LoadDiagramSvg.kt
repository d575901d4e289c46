/*
 * Wraps loadSvg with callbacks that keep four Compose states consistent: success stores the SVG
 * text and its parsed anchors and clears loading and error, while failure records the message and
 * resets content and anchors, so no stale diagram remains.
 */
package ixdafen.zone.app.krillapp.project.diagram

import androidx.compose.runtime.MutableState
import ixdafen.zone.shared.krillapp.project.diagram.DiagramMetaData

/**
 * Loads the SVG content for the diagram's source URL and updates the diagram state.
 */
internal suspend fun loadDiagramSvg(
    meta: MutableState<DiagramMetaData>,
    isLoading: MutableState<Boolean>,
    svgContent: MutableState<String?>,
    anchors: MutableState<List<DiagramAnchor>>,
    errorMessage: MutableState<String?>,
) {
    // Only the source URL is read from meta; meta itself is never changed here.
    loadSvg(
        url = meta.value.source,
        onLoading = { isLoading.value = true },
        onSuccess = { svg ->
            svgContent.value = svg
            anchors.value = parseAnchors(svg)
            isLoading.value = false
            errorMessage.value = null
        },
        onError = { msg ->
            errorMessage.value = msg
            isLoading.value = false
            svgContent.value = null
            anchors.value = emptyList()
        }
    )
}
