/*
 * Uploads a user-picked SVG through a series of guards and then a network call, reporting each
 * outcome through the passed Compose states. Both messages are cleared first. A missing server or
 * project id, a cancelled pick, a non-.svg name or an oversize file ends the call early, while a
 * text element only sets a warning. After a successful upload, meta's source points at a server
 * URL, and the decoded text and its anchors are stored directly instead of being fetched again.
 */
package ixdafen.zone.app.krillapp.project.diagram

import androidx.compose.runtime.MutableState
import ixdafen.zone.shared.krillapp.project.diagram.DiagramMetaData
import ixdafen.zone.shared.krillapp.server.ServerMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp

/**
 * Opens the system file picker ([pickFile]), validates the selected SVG, uploads it to the
 * server, and updates the diagram state on success.
 *
 * Call from a coroutine (e.g. `scope.launch { uploadDiagramSvg(...) }`).
 */
internal suspend fun uploadDiagramSvg(
    hostMeta: ServerMetaData?,
    projectId: String?,
    nodeHttp: NodeHttp,
    host: Node,
    errorMessage: MutableState<String?>,
    textElementWarning: MutableState<String?>,
    isUploading: MutableState<Boolean>,
    meta: MutableState<DiagramMetaData>,
    svgContent: MutableState<String?>,
    anchors: MutableState<List<DiagramAnchor>>,
    pickFile: suspend () -> SvgFileResult? = ::pickSvgFile,
) {
    errorMessage.value = null
    textElementWarning.value = null

    val server = hostMeta
    if (server == null) {
        errorMessage.value = "Unable to determine server connection"
        return
    }

    val currentProjectId = projectId
    if (currentProjectId == null) {
        errorMessage.value = "Unable to find parent Project node. Diagrams must be children of a Project."
        return
    }

    // A cancelled pick returns silently, leaving both messages cleared.
    val result = pickFile() ?: return

    if (!result.fileName.lowercase().endsWith(".svg")) {
        errorMessage.value = "File must have .svg extension"
        return
    }

    // Equals 2,097,152 bytes; a 3,000,000-byte file is rejected and reports 2929KB through integer
    // division.
    val maxSizeBytes = 2 * 1024 * 1024L
    if (result.size > maxSizeBytes) {
        errorMessage.value = "File size exceeds 2MB limit (${result.size / 1024}KB)"
        return
    }

    val content = result.content.decodeToString()
    // Needs whitespace or '>' after "<text", so "<textPath" does not match.
    if (content.contains(Regex("<text[\\s>]", RegexOption.IGNORE_CASE))) {
        textElementWarning.value =
            "Warning: SVG contains <text> elements which may not render correctly in all environments. Consider converting text to paths."
    }

    isUploading.value = true
    try {
        // Only these four characters are escaped, and only for the stored URL; the upload sends
        // the raw file name.
        val encodedFileName = result.fileName
            .replace(" ", "%20")
            .replace("#", "%23")
            .replace("?", "%3F")
            .replace("&", "%26")

        val success = nodeHttp.uploadDiagram(
            host = host,
            projectId = currentProjectId,
            fileName = result.fileName,
            content = result.content
        )

        if (success) {
            val uploadUrl = "${server.url}/project/$currentProjectId/diagram/$encodedFileName"
            meta.value = meta.value.copy(source = uploadUrl)
            svgContent.value = content
            anchors.value = parseAnchors(content)
            errorMessage.value = null
        } else {
            errorMessage.value = "Upload failed"
        }
    } catch (e: Exception) {
        errorMessage.value = "Upload failed: ${e.message ?: "Unknown error"}"
    } finally {
        // Runs after both failure paths and exceptions, so the uploading flag is always reset.
        isUploading.value = false
    }
}
