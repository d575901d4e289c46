/*
 * Shows a live camera snapshot for a node, plus small helpers for diagram nodes. The overlay asks
 * the node's host for a snapshot over HTTP once a second while the app is in the foreground. It
 * keeps the latest non-empty bytes in remembered state and decodes them only when they change; a
 * spinner shows until a decode succeeds. findProjectId finds a node's project by reading its
 * ancestors through the node manager.
 */
package ixdafen.zone.app.krillapp.project.diagram

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.ImageLoader
import coil3.PlatformContext
import coil3.svg.SvgDecoder
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import ixdafen.zone.app.util.decodeToImageBitmap
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.lifecycle.AppLifecycle
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.node.name
import org.koin.compose.koinInject

// Walks up the parent chain until a project node is found; gives up after maxIterations steps.
fun findProjectId(node: Node, nodeManager: ClientNodeManager): String? {
    // The search starts at the parent, so a node that is itself a project is never returned for
    // itself.
    var currentId: String = node.parent
    var iterations = 0
    val maxIterations = 100

    // A blank parent id ends the chain. The step cap stops a cyclic chain, such as two nodes
    // naming each other as parent, which returns null after 100 reads.
    while (currentId.isNotBlank() && iterations < maxIterations) {
        iterations++
        if (!nodeManager.nodeAvailable(currentId)) return null
        val currentNode = nodeManager.readNodeState(currentId).value
        if (currentNode.type == IxdafenApp.Project) {
            return currentNode.id
        }
        currentId = currentNode.parent
    }
    return null
}

@Composable
fun CameraFeedOverlay(node: Node, nodeManager: ClientNodeManager) {
    val nodeHttp = koinInject<NodeHttp>()
    // Collected as state, so each poll uses the host's current value rather than the one present
    // when the effect started.
    val host = nodeManager.readNodeState(node.host).collectAsState()
    // Keyed on node.id, so switching to another camera node clears the old image.
    var snapshot by remember(node.id) { mutableStateOf<ByteArray?>(null) }

    LaunchedEffect(node.id) {
        while (isActive) {
            // Only issue snapshot requests while the app is in the foreground.
            if (AppLifecycle.isForeground().value) {
                try {
                    val bytes = nodeHttp.getCameraSnapshot(host.value, node.id)
                    // Null or empty responses keep the previous snapshot on screen.
                    if (bytes != null && bytes.isNotEmpty()) snapshot = bytes
                } catch (_: Exception) {
                    // silently ignore — leaves last snapshot visible or spinner
                }
            }
            delay(1_000)
        }
    }

    // A snapshot that fails to decode yields null, so the spinner replaces the earlier image until
    // a good frame arrives.
    val imageBitmap: ImageBitmap? = remember(snapshot) {
        snapshot?.let { bytes ->
            try { bytes.decodeToImageBitmap() } catch (_: Exception) { null }
        }
    }

    if (imageBitmap != null) {
        Image(
            bitmap = imageBitmap,
            contentDescription = "Camera feed",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
    } else {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            strokeWidth = 2.dp,
        )
    }
}

@Composable
fun RowScope.diagramChipLabel(node: Node) {
    Text(node.name())
}

/**
 * Builds a Coil loader that can also decode SVG images.
 */
private fun miniDiagramImageLoader(context: PlatformContext) =
    ImageLoader.Builder(context)
        .components { add(SvgDecoder.Factory()) }
        .build()
