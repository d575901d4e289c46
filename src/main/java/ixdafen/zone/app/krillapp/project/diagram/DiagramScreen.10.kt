package ixdafen.zone.app.krillapp.project.diagram

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import coil3.ImageLoader
import coil3.PlatformContext
import coil3.compose.setSingletonImageLoaderFactory
import coil3.svg.SvgDecoder
import kotlinx.coroutines.launch
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.shared.krillapp.executor.compute.ComputeTimeRange
import ixdafen.zone.shared.krillapp.project.diagram.DiagramMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager

/**
 * Compact diagram card.
 */
@Composable
fun MiniDiagram(
    node: Node,
    modifier: Modifier = Modifier,
    timeRange: ComputeTimeRange? = null,
) {
    var anchors by remember { mutableStateOf(listOf<DiagramAnchor>()) }
    var svgContent by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(4.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
    ) {
        // Loading is checked first, so an error message only appears once loading is false.
        when {
            isLoading -> {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
            }
            errorMessage != null -> {
                Text(
                    text = errorMessage ?: "Unknown error",
                    modifier = Modifier.padding(CommonLayout.PADDING_MEDIUM),
                    color = MaterialTheme.colorScheme.onErrorContainer,
                )
            }
            else -> {
                val nodeManager = LocalClientNodeManager.current
                // The bindings map is empty, so the overlay receives no linked nodes. A null
                // timeRange is passed through as is.
                DiagramSvgWithOverlay(
                    svgContent = svgContent,
                    anchors = anchors,
                    anchorBindings = mapOf(),
                    nodeManager = nodeManager,
                    timeRange = timeRange,
                )
            }
        }
    }
}

/**
 * Full diagram viewer screen for a diagram Node.
 */
@Composable
fun DiagramScreen(
    node: Node,
) {
    // SVG decoding support for the diagram images
    setSingletonImageLoaderFactory { context: PlatformContext ->
        ImageLoader.Builder(context)
            .components { add(SvgDecoder.Factory()) }
            .build()
    }

    var anchors by remember { mutableStateOf(listOf<DiagramAnchor>()) }
    var svgContent by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Defaults to Day. A chip selection replaces it and is forwarded to the overlay.
    var timeRange by remember { mutableStateOf(ComputeTimeRange.DAY) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(CommonLayout.PADDING_MEDIUM),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.PADDING_MEDIUM),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(CommonLayout.PADDING_SMALL),
        ) {
            ComputeTimeRangeChipStrip(
                selected = timeRange,
                onSelected = { timeRange = it },
                modifier = Modifier.weight(1f),
            )
        }

        when {
            // Loading is checked first, so an error message only appears once loading is false.
            isLoading -> {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(CommonLayout.PADDING_MEDIUM),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.width(CommonLayout.PADDING_SMALL))
                    Text("Loading…")
                }
            }
            errorMessage != null -> {
                Card(
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer),
                ) {
                    Text(
                        text = errorMessage ?: "Unknown error",
                        modifier = Modifier.padding(CommonLayout.PADDING_MEDIUM),
                        color = MaterialTheme.colorScheme.onErrorContainer,
                    )
                }
            }
            else -> {
                // The node manager is read only in this branch, where the diagram is actually
                // drawn.
                val nodeManager = LocalClientNodeManager.current
                // The bindings map is empty, so the overlay receives no linked nodes for its
                // anchors.
                DiagramSvgWithOverlay(
                    svgContent = svgContent,
                    anchors = anchors,
                    anchorBindings = mapOf(),
                    nodeManager = nodeManager,
                    timeRange = timeRange,
                )
            }
        }
    }
}

@Composable
private fun DiagramSvgWithOverlay(
    svgContent: String,
    anchors: List<DiagramAnchor>,
    anchorBindings: Map<String, Node>,
    nodeManager: ClientNodeManager,
    modifier: Modifier = Modifier,
    timeRange: ComputeTimeRange? = null,
) {
    // Starts at zero and is set from the Box's measured pixel size after layout, so the first
    // frame draws the SVG alone and the overlay joins once both sides are positive.
    var imageSize by remember { mutableStateOf(Size.Zero) }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .onGloballyPositioned { coordinates ->
                imageSize = Size(
                    width = coordinates.size.width.toFloat(),
                    height = coordinates.size.height.toFloat(),
                )
            },
    ) {
        // Render SVG
        SvgContent(svg = svgContent, modifier = Modifier.fillMaxWidth())

        // Render overlay when dimensions known
        if (imageSize.width > 0 && imageSize.height > 0) {
            // Anchors are laid over the Box's measured size at scale 1, and matchParentSize keeps
            // the overlay exactly on top of the SVG area.
            DiagramOverlay(
                anchors = anchors,
                imageWidth = imageSize.width,
                imageHeight = imageSize.height,
                imageScale = 1f,
                linkedNodes = anchorBindings,
                nodeManager = nodeManager,
                timeRange = timeRange,
                modifier = Modifier.matchParentSize(),
            )
        }
    }
}

/**
 * Edit mode for a Node containing diagram content.
 */
@Composable
fun EditDiagram(
    node: Node,
) {
    // SVG decoding support for the diagram preview
    setSingletonImageLoaderFactory { context: PlatformContext ->
        ImageLoader.Builder(context)
            .components { add(SvgDecoder.Factory()) }
            .build()
    }

    // The SVG image loader factory above is registered before the editor content composes.
    EditDiagramContent(node)
}

@Composable
private fun EditDiagramContent(
    node: Node,
) {
    // Each edit replaces meta with a copy, so Compose sees a new value and recomposes the form.
    var meta by remember { mutableStateOf(DiagramMetaData()) }
    // Editing starts idle. The viewers start with isLoading true instead.
    var isLoading by remember { mutableStateOf(false) }
    var saveError by remember { mutableStateOf<String?>(null) }

    val nodeManager = LocalClientNodeManager.current
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(CommonLayout.PADDING_MEDIUM),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.PADDING_MEDIUM),
    ) {
        // A null name shows as an empty field. After any edit it is stored as a string, never
        // null.
        FormInput(
            value = meta.name ?: "",
            onValueChange = { meta = meta.copy(name = it) },
            label = "Name",
            isRequired = true,
        )

        FormInput(
            value = meta.description ?: "",
            onValueChange = { meta = meta.copy(description = it) },
            label = "Description",
        )

        FormInput(
            value = meta.content,
            onValueChange = { meta = meta.copy(content = it) },
            label = "SVG Content",
            isRequired = true,
        )

        if (saveError != null) {
            Text(text = saveError ?: "", color = MaterialTheme.colorScheme.error)
        }

        // Disabled while a save runs and while the SVG content is blank or whitespace-only.
        // isLoading is set before launching, so a second click cannot start an overlapping save.
        Button(
            onClick = {
                isLoading = true
                saveError = null
                scope.launch {
                    // The finally block clears isLoading whether updateNode returns or throws, so
                    // the Save button re-enables after a failure too.
                    try {
                        // Meta is stored twice: serialized as JSON into content, and its name and
                        // description are copied onto the node's own fields.
                        val updated = node.copy(
                            content = meta.toJson(),
                            name = meta.name,
                            description = meta.description,
                        )
                        nodeManager.updateNode(node.id, updated)
                    } catch (e: Exception) {
                        // A thrown exception with a null message still shows "Failed to save".
                        saveError = e.message ?: "Failed to save"
                    } finally {
                        isLoading = false
                    }
                }
            },
            enabled = !isLoading && meta.content.isNotBlank(),
            modifier = Modifier.fillMaxWidth(),
        ) {
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
            } else {
                Text("Save")
            }
        }
    }
}
