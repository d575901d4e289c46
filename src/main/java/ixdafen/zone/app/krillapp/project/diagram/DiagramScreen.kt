/*
 * Shows a diagram node as an SVG with live data drawn over its anchors, above a row holding a time
 * range selector and an edit/reset toolbar. The node's DiagramMetaData supplies the SVG source and
 * the anchor bindings. A launched effect loads the SVG and feeds five pieces of remembered state.
 * The body then picks a spinner, an error card or the overlay view from that state. The selected
 * time range goes only to the overlay and never triggers a reload.
 */
package ixdafen.zone.app.krillapp.project.diagram

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import coil3.ImageLoader
import coil3.compose.setSingletonImageLoaderFactory
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.ScreenCore
import ixdafen.zone.app.ui.TimeRangeSelector
import ixdafen.zone.app.ui.ViewScreenToolbar
import ixdafen.zone.shared.MenuCommand
import ixdafen.zone.shared.krillapp.executor.compute.ComputeTimeRange
import ixdafen.zone.shared.krillapp.project.diagram.DiagramMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject

@Composable
fun DiagramScreen(node: Node) {
    // Registers a Coil ImageLoader factory with default settings as the app-wide singleton each
    // time this screen composes.
    setSingletonImageLoaderFactory { context -> ImageLoader.Builder(context).build() }

    val nodeManager: ClientNodeManager = koinInject()
    val screenCore: ScreenCore = koinInject()
    // Nodes whose meta is not DiagramMetaData return here before any state is created, so the
    // screen draws nothing.
    val meta = (node.meta as? DiagramMetaData) ?: return

    // Anchors are parsed from the same text that fills svgContent, so the two change together.
    var anchors by remember { mutableStateOf<List<DiagramAnchor>>(emptyList()) }
    var svgContent by remember { mutableStateOf<String?>(null) }
    // Starts true so the first frame shows the spinner until the effect settles.
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Defaults to MONTH, and changing it recomposes the overlay without reloading the SVG.
    var timeRange by remember { mutableStateOf(ComputeTimeRange.MONTH) }

    // Loads the SVG when a source is set; without one, asks for an update and stops loading.
    LaunchedEffect(meta.source) {
        // Whitespace-only sources count as absent, so a source of " " takes the else branch.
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
            // Sends the same Update command as the Edit button. With no source, svgContent stays
            // null and errorMessage stays null, so after loading stops the bordered box stays
            // empty.
            screenCore.executeCommand(MenuCommand.Update)
            isLoading = false
        }
    }

    Column {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight lets the selector take the width the toolbar leaves over.
            TimeRangeSelector(
                selectedRange = timeRange,
                onRangeSelected = { timeRange = it },
                modifier = Modifier.weight(1f)
            )
            ViewScreenToolbar(
                onEdit = { screenCore.executeCommand(MenuCommand.Update) },
                onReset = { screenCore.reset() }
            )
        }
        Row(
            modifier = Modifier.padding(CommonLayout.PADDING_LARGE),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .border(
                        border = BorderStroke(CommonLayout.BORDER_THIN, MaterialTheme.colorScheme.outlineVariant),
                        shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_SMALL)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // Branch order sets priority. An error from a later load wins over an SVG already
                // held, because onError clears isLoading but leaves svgContent as it was.
                when {
                    isLoading -> { CircularProgressIndicator(modifier = Modifier.size(CommonLayout.ICON_SIZE_LARGE), strokeWidth = CommonLayout.STROKE_WIDTH_THIN) }
                    errorMessage != null -> {
                        Card(
                            colors = CardDefaults.cardColors(
                                containerColor = MaterialTheme.colorScheme.errorContainer
                            )
                        ) {
                            Text(text = errorMessage.orEmpty())
                        }
                    }
                    // svgContent is a delegated var, so Kotlin cannot smart-cast it after the null
                    // check, and the let reads it again as non-null.
                    svgContent != null -> { svgContent?.let { content ->
                        DiagramSvgWithOverlay(
                            svgContent = content,
                            anchors = anchors,
                            anchorBindings = meta.anchorBindings,
                            nodeManager = nodeManager,
                            modifier = Modifier.fillMaxSize(),
                            timeRange = timeRange
                        )
                        }
                    }
                }
            }
        }
    }
}
