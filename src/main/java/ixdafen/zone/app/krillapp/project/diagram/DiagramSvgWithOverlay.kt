/*
 * Draws an SVG diagram with Coil and places live node widgets over rectangles (anchors) given in
 * SVG coordinates. The SVG text is turned into bytes and decoded. The container's size is captured
 * after layout. Each anchor is then mapped with the same fit-scale and centering that
 * ContentScale.Fit uses, so the widgets line up with the drawing. An anchor's id is looked up in
 * the bindings to get a node id, and that node's type picks the widget drawn in the anchor's box.
 * EditDiagram installs an app-wide image loader that can decode SVG, then shows the editor content
 * for a node.
 */
package ixdafen.zone.app.krillapp.project.diagram

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.toSize
import coil3.ImageLoader
import coil3.compose.LocalPlatformContext
import coil3.compose.SubcomposeAsyncImage
import coil3.compose.setSingletonImageLoaderFactory
import coil3.request.ImageRequest
import coil3.svg.SvgDecoder
import ixdafen.zone.app.getIcon
import ixdafen.zone.app.krillapp.datapoint.DataPointStateView
import ixdafen.zone.app.krillapp.datapoint.graph.MiniGraph
import ixdafen.zone.app.krillapp.server.pin.PinStateView
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.krillapp.datapoint.graph.GraphMetaData
import ixdafen.zone.shared.krillapp.executor.compute.ComputeTimeRange
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager

@Composable
fun DiagramSvgWithOverlay(
    svgContent: String,
    anchors: List<DiagramAnchor>,
    anchorBindings: Map<String, String>,
    nodeManager: ClientNodeManager,
    modifier: Modifier = Modifier,
    timeRange: ComputeTimeRange = ComputeTimeRange.WEEK
) {
    // Keyed on svgContent, so the dimensions and the byte array below are recomputed only when the
    // SVG text changes; a null result from parseSvgDimensions means no anchors are drawn at all.
    val svgDimensions = remember(svgContent) { parseSvgDimensions(svgContent) }
    // Stays Size.Zero until the first layout pass reports the image's size, so the overlay is
    // skipped on the first composition and appears on the recomposition that this state change
    // triggers.
    var imageSize by remember { mutableStateOf(Size.Zero) }
    val byteArray = remember(svgContent) { svgContent.encodeToByteArray() }
    val density = LocalDensity.current
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Render SVG
        val platformContext = LocalPlatformContext.current
        // The image fills the Box, so the size reported by onGloballyPositioned is the area that
        // ContentScale.Fit scales the SVG into, and the anchor maths below relies on that.
        SubcomposeAsyncImage(
            model = ImageRequest.Builder(platformContext)
                .data(byteArray)
                .decoderFactory(SvgDecoder.Factory())
                .build(),
            contentDescription = "Diagram",
            modifier = Modifier
                .fillMaxSize()
                .onGloballyPositioned { coordinates ->
                  imageSize = coordinates.size.toSize()
                },
            loading = {
                CircularProgressIndicator()
            },
            error = {
                Text("Failed to load diagram")
            },
            contentScale = ContentScale.Fit
        )

        // Calculate scaling factor and offsets
        if (imageSize != Size.Zero && svgDimensions != null) {
              // Calculate how the SVG is scaled to fit the container
              val scaleX = imageSize.width / svgDimensions.width
              val scaleY = imageSize.height / svgDimensions.height
              // Taking the smaller ratio matches ContentScale.Fit. For example, a container of
              // 800x400 with an SVG of 200x200 gives scaleX 4 and scaleY 2, so scale is 2.
              val scale = minOf(scaleX, scaleY)

              // Calculate offsets for centering
              val scaledWidth = svgDimensions.width * scale
              val scaledHeight = svgDimensions.height * scale
              // Continuing the example, the SVG draws at 400x400, so offsetX is (800-400)/2 = 200
              // and offsetY is 0; the drawing is centred along the axis with spare room.
              val offsetX = (imageSize.width - scaledWidth) / 2
              val offsetY = (imageSize.height - scaledHeight) / 2

              // Anchors are added to the Box in list order, so where boxes overlap, a later
              // anchor's widget is drawn above an earlier one.
              anchors.forEach { anchor ->
                  // Find bound node for this anchor - anchorBindings maps anchor.id -> nodeId
                  // Anchors with no binding, or whose bound node is not available, draw nothing.
                  val boundNodeId = anchorBindings[anchor.id]

                  // Render widget if we have a valid bound node (just use nodeAvailable check)
                  if (boundNodeId != null && nodeManager.nodeAvailable(boundNodeId)) {
                      // Collecting the bound node's state means this anchor's widget recomposes
                      // whenever that node changes.
                      val boundNode by nodeManager.readNodeState(boundNodeId).collectAsState()

                      // Transform SVG coordinates to screen coordinates
                      val scaledWidth = (anchor.width * scale)
                      val scaledHeight = (anchor.height * scale)
                      // With scale 2 and offsets 200 and 0, an anchor at x=50, y=20 with width 30
                      // and height 10 lands at (300, 40) with a size of 60x20 pixels; these pixel
                      // values are converted to dp through the current density.
                      val screenX = (offsetX + (anchor.x * scale))
                      val screenY = (offsetY + (anchor.y * scale))

                      Box(
                          modifier = Modifier
                              .offset(
                                  x = with(density) { screenX.toDp() },
                                  y = with(density) { screenY.toDp() }
                              )
                              .size(
                                  width = with(density) { scaledWidth.toDp() },
                                  height = with(density) { scaledHeight.toDp() }
                              ),
                          contentAlignment = Alignment.Center
                      ) {
                          // Only the listed node types get a dedicated widget; any other type
                          // shows the node's icon.
                          when (boundNode.type) {
                              IxdafenApp.DataPoint.Graph -> {
                                  // Access sources from typed GraphMetaData
                                  val source = (boundNode.meta as GraphMetaData).sources.firstOrNull()
                                  source?.let {
                                      if (nodeManager.nodeAvailable(source.nodeId)) {
                                        val node= nodeManager.readNodeState(source.nodeId).value
                                        MiniGraph(
                                            node = node,
                                            timeRange = timeRange
                                        )
                                      }
                                  }
                              }
                              IxdafenApp.Project.Diagram -> {
                                  MiniDiagram(
                                      node = boundNode,
                                      timeRange = timeRange
                                  )
                              }
                              IxdafenApp.Project.Camera -> {
                                  CameraFeedOverlay(
                                      node = boundNode,
                                      nodeManager = nodeManager
                                  )
                              }
                              IxdafenApp.DataPoint -> {
                                  DataPointStateView(boundNode)
                              }
                              IxdafenApp.Server.Pin -> {
                                  PinStateView(boundNode)
                              }
                              else -> {
                                  getIcon(boundNode).invoke()
                              }
                          }
                      }
                  }
              }
          }
      }
}
/**
 * Registers a singleton image loader whose components include the SVG decoder before
 * EditDiagramContent is composed for the given node.
 */
@Composable
fun EditDiagram(
    node: Node
) {
    // Image loader able to decode SVG content
    setSingletonImageLoaderFactory { context ->
        ImageLoader.Builder(context)
            .components {
                add(SvgDecoder.Factory())
            }
            .build()
    }
    EditDiagramContent(node)
}
