/*
 * Shows a diagram node as a small preview: it fetches the SVG named by the node's DiagramMetaData,
 * pulls anchors out of the loaded text and draws the SVG with its anchor overlay. Four remembered
 * states carry the fetch result from the LaunchedEffect to the Box, where a when picks one view. A
 * new node id or source restarts the fetch.
 */
package ixdafen.zone.app.krillapp.project.diagram

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import coil3.PlatformContext
import coil3.ImageLoader
import coil3.compose.setSingletonImageLoaderFactory
import coil3.svg.SvgDecoder
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.shared.krillapp.executor.compute.ComputeTimeRange
import ixdafen.zone.shared.krillapp.project.diagram.DiagramMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject

// Loads a node's diagram SVG and shows a loading indicator, an error text, or the diagram with its anchors.
@Composable
fun MiniDiagram(node: Node, modifier: Modifier = Modifier, timeRange: ComputeTimeRange? = ComputeTimeRange.WEEK) {
    // Registers an image loader with an SVG decoder as the singleton, so Coil image requests in
    // this composition can decode SVG data.
    setSingletonImageLoaderFactory { context: PlatformContext ->
        ImageLoader.Builder(context)
            .components { add(SvgDecoder.Factory()) }
            .build()
    }

    val nodeManager: ClientNodeManager = koinInject()
    // A node whose meta isn't DiagramMetaData renders nothing and starts no fetch.
    val meta = node.meta as? DiagramMetaData ?: return
    // These states are remembered without keys, so they keep their values when the effect restarts
    // for a new node or source.
    var anchors by remember { mutableStateOf<List<DiagramAnchor>>(emptyList()) }
    var svgContent by remember { mutableStateOf<String?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Load SVG
    LaunchedEffect(node.id, meta.source) {
        // An empty or whitespace-only source never calls loadSvg and goes straight to the error
        // view.
        if (meta.source.isNotBlank()) {
            loadSvg(
                url = meta.source,
                onLoading = { isLoading = true },
                onSuccess = { content ->
                    svgContent = content
                    anchors = parseAnchors(content)
                    isLoading = false
                    errorMessage = null
                },
                onError = { error ->
                    errorMessage = error
                    isLoading = false
                }
            )
        } else {
            isLoading = false
            errorMessage = "No SVG source"
        }
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // The branches are checked in order: loading beats an error, and an error beats content,
        // even if an earlier SVG is still held. With none set, the Box stays empty.
        when {
            isLoading -> {
                CircularProgressIndicator(
                    modifier = Modifier.size(CommonLayout.ICON_SIZE_MEDIUM),
                    strokeWidth = CommonLayout.STROKE_WIDTH_THIN
                )
            }
            errorMessage != null -> {
                // errorMessage is a delegated var, so Kotlin can't smart-cast it here; the
                // fallback only satisfies the type.
                Text(
                    text = errorMessage ?: "Error",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error
                )
            }
            svgContent != null -> {
                // A null timeRange passed by the caller is drawn as WEEK.
                DiagramSvgWithOverlay(
                    svgContent = svgContent!!,
                    anchors = anchors,
                    anchorBindings = meta.anchorBindings,
                    nodeManager = nodeManager,
                    modifier = Modifier.fillMaxSize(),
                    timeRange = timeRange ?: ComputeTimeRange.WEEK
                )
            }
        }
    }
}
