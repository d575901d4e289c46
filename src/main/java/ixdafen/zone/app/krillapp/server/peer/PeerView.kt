/*
 * Draws the peer screen: a short header that explains the arc colours, then a ring of server nodes
 * joined by curved arcs that show which servers know each other, and an editor for one peer's
 * connection details. Servers and peers both come from ClientNodeManager. Ring positions are
 * computed once into a map keyed by node id, and both the canvas that draws the arcs and the
 * clickable icon overlay read that same map, so arcs and icons line up. EditPeer keeps an editable
 * copy of a peer's ServerMetaData and writes every change back through nodeManager.edited.
 */
package ixdafen.zone.app.krillapp.server.peer

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.ScreenCore
import ixdafen.zone.app.getIcon
import ixdafen.zone.app.krillapp.server.ServerConnectionForm
import ixdafen.zone.app.krillapp.server.ServerConnectionState
import ixdafen.zone.app.krillapp.server.ServerRow
import ixdafen.zone.app.ui.NamePill
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.MenuCommand
import ixdafen.zone.shared.krillapp.server.ServerMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.node.name

import org.koin.compose.koinInject

/**
 * Shows the row of the peer it is given.
 */
@Composable
fun PeerView(peer: Node) {
    // The click handler is empty, so tapping this row has no effect here.
    ServerRow(peer.id) {}
}

/**
 * Lays out the header, a fixed gap and the ring, in that order; the node manager comes from Koin
 * and the URI handler from the composition.
 */
@Composable
fun PeerScreen() {
    val nodeManager = koinInject<ClientNodeManager>()
    val uriHandler = LocalUriHandler.current

    // Header section
    PeerScreenHeader(uriHandler)

    Spacer(Modifier.height(20.dp))

    // Peer ring visualization
    PeerRingVisualization(nodeManager)
}

@Composable
private fun PeerScreenHeader(uriHandler: UriHandler) {
    Text(
        "These are known servers and their connectivity status to other servers")
    Text(
        "Servers showing an error may be missing an api key of another.")
    Text(
        "Gray connections represent servers not being aware of the other one.")
    Text(
        "(Learn more about API key authentication)",
        modifier = Modifier.padding(vertical = CommonLayout.PADDING_SMALL).clickable {
            // Opens the link through the platform URI handler when the text is tapped.
            uriHandler.openUri("https://project.example/categories/security/")
        },
        color = MaterialTheme.colorScheme.primary,
        textDecoration = TextDecoration.Underline,
        style = MaterialTheme.typography.bodySmall
    )
}

@Composable
private fun PeerRingVisualization(nodeManager: ClientNodeManager) {
    val density = LocalDensity.current
    // Keeps only nodes whose type is IxdafenApp.Server; peer nodes are excluded here and are
    // looked up per server when the arcs are drawn.
    val servers = nodeManager.nodes().filter { it.type is IxdafenApp.Server }

    // With no servers, a message is shown and the ring is not composed at all.
    if (servers.isEmpty()) {
        Text(
            "No servers found",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        return
    }

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .padding(CommonLayout.PADDING_LARGE),
    ) {
        // aspectRatio(1f) makes the box square, and minOf guards against any mismatch. The radius
        // leaves room for an icon plus 20.dp at the edge: a 300.dp box with a 40.dp icon gives 150
        // - 40 - 20 = 90.dp.
        val boxSize = minOf(maxWidth, maxHeight)
        val nodeIconSize = CommonLayout.ICON_SIZE_LARGE
        val ringRadius = (boxSize / 2) - nodeIconSize - 20.dp

        val serverPositions = rememberServerPositions(servers, boxSize, ringRadius, density)

        // The canvas is composed before the nodes, so the icons are drawn on top of the arcs that
        // end at their edges.
        PeerConnectionCanvas(servers, serverPositions, nodeManager, nodeIconSize, density)
        ServerNodes(servers, serverPositions, nodeManager, nodeIconSize, density)
    }
}

/**
 * Places n servers evenly on a circle around the box centre and converts each point from Dp to
 * pixels. The result is remembered until the list, size, radius or density changes.
 */
@Composable
private fun rememberServerPositions(
    servers: List<ixdafen.zone.shared.node.Node>,
    boxSize: Dp,
    ringRadius: Dp,
    density: Density
): Map<String, Offset> {
    val centerX = boxSize / 2
    val centerY = boxSize / 2

    return remember(servers, boxSize, ringRadius, density) {
        with(density) {
            servers.mapIndexed { index, server ->
                val angle = (2 * kotlin.math.PI * index / servers.size - kotlin.math.PI / 2)
                val x = centerX + ringRadius * kotlin.math.cos(angle).toFloat()
                val y = centerY + ringRadius * kotlin.math.sin(angle).toFloat()
                // The map is keyed by server id, so with duplicate ids toMap keeps only the last
                // position.
                server.id to Offset(x.toPx(), y.toPx())
            }.toMap()
        }
    }
}

@Composable
private fun PeerConnectionCanvas(
    servers: List<ixdafen.zone.shared.node.Node>,
    serverPositions: Map<String, Offset>,
    nodeManager: ClientNodeManager,
    nodeIconSize: Dp,
    density: Density
) {
    Canvas(modifier = Modifier.fillMaxSize()) {
        // Half the icon size in pixels, used to pull each arc's ends back from the icon centres to
        // their edges.
        val iconOffsetPx = with(density) { (nodeIconSize / 2).toPx() }

        // Draw connections between servers and their peers
        servers.forEach { server ->
            drawServerPeerConnections(
                drawScope = this,
                server = server,
                servers = servers,
                serverPositions = serverPositions,
                nodeManager = nodeManager,
                iconOffsetPx = iconOffsetPx
            )
        }
    }
}

/**
 * For one server, draws a coloured arc to each server named by one of its peers and a gray dashed
 * arc to every other server it has no peer for. Each pair is visited from both sides, so two
 * servers can get two arcs.
 */
private fun drawServerPeerConnections(
    drawScope: androidx.compose.ui.graphics.drawscope.DrawScope,
    server: ixdafen.zone.shared.node.Node,
    servers: List<ixdafen.zone.shared.node.Node>,
    serverPositions: Map<String, Offset>,
    nodeManager: ClientNodeManager,
    iconOffsetPx: Float
) {
    // Find peers that belong to this server
    val serverPeers = nodeManager.nodes().filter { node ->
        node.type is IxdafenApp.Server.Peer && node.parent == server.id
    }

    // Server IDs this server knows through its peers
    val peerIds = serverPeers.mapNotNull { peer ->
        if (peer.id.contains(":")) peer.id.split(":").last() else null
    }.toSet()

    // Draw connections to each peer
    serverPeers.forEach { peer ->
        drawPeerConnectionArc(
            drawScope = drawScope,
            peer = peer,
            servers = servers,
            serverPositions = serverPositions,
            sourceServerId = server.id,
            iconOffsetPx = iconOffsetPx
        )
    }

    // Draw missing connections for servers this one isn't aware of
    servers.filter { otherServer ->
        otherServer.id != server.id && !peerIds.contains(otherServer.id)
    }.forEach { missingServer ->
        drawMissingPeerArc(
            drawScope = drawScope,
            sourceServerId = server.id,
            targetServerId = missingServer.id,
            serverPositions = serverPositions,
            iconOffsetPx = iconOffsetPx
        )
    }
}

private fun drawPeerConnectionArc(
    drawScope: androidx.compose.ui.graphics.drawscope.DrawScope,
    peer: ixdafen.zone.shared.node.Node,
    servers: List<ixdafen.zone.shared.node.Node>,
    serverPositions: Map<String, Offset>,
    sourceServerId: String,
    iconOffsetPx: Float
) {
    // The target server ID is the part of the peer ID after the last ":"
    if (!peer.id.contains(":")) return

    // For a peer id "s1:s2" the target is "s2".
    val targetServerId = peer.id.split(":").last()
    // The arc is skipped when the target is not in the ring or when either position is missing.
    val targetServer = servers.find { it.id == targetServerId } ?: return
    val sourcePos = serverPositions[sourceServerId] ?: return
    val targetPos = serverPositions[targetServer.id] ?: return

    // Only ERROR and UNAUTHORISED count as failing; they get the error colour and a dashed line,
    // and every other state is drawn solid in the normal colour.
    val isError = peer.state == ixdafen.zone.shared.node.NodeState.ERROR ||
                  peer.state == ixdafen.zone.shared.node.NodeState.UNAUTHORISED
    val lineColor = if (isError) Color(0xFFE57373) else Color(0xFF81C784)
    // Compares the ids as strings. Reversing the pair also turns the angle by PI in
    // drawConnectionArc, so A to B and B to A end up with the same perpendicular and both bulge to
    // the same side.
    val curveDirection = if (sourceServerId < targetServerId) 1f else -1f

    // Failing connections are drawn dashed
    drawScope.drawConnectionArc(
        sourcePos = sourcePos,
        targetPos = targetPos,
        iconOffsetPx = iconOffsetPx,
        color = lineColor,
        curveDirection = curveDirection,
        strokeWidth = 3f,
        isDashed = isError
    )
}

private fun drawMissingPeerArc(
    drawScope: androidx.compose.ui.graphics.drawscope.DrawScope,
    sourceServerId: String,
    targetServerId: String,
    serverPositions: Map<String, Offset>,
    iconOffsetPx: Float
) {
    val sourcePos = serverPositions[sourceServerId] ?: return
    val targetPos = serverPositions[targetServerId] ?: return

    val lineColor = Color(0xFF9E9E9E) // Gray color for missing connections
    val curveDirection = if (sourceServerId < targetServerId) 1f else -1f

    // Draw dashed line
    drawScope.drawConnectionArc(
        sourcePos = sourcePos,
        targetPos = targetPos,
        iconOffsetPx = iconOffsetPx,
        color = lineColor,
        curveDirection = curveDirection,
        strokeWidth = 2f,
        isDashed = true
    )
}

/**
 * Draws one connection as a quadratic curve between the two icon edges, first a faint wide glow
 * and then the line itself.
 */
private fun DrawScope.drawConnectionArc(
    sourcePos: Offset,
    targetPos: Offset,
    iconOffsetPx: Float,
    color: Color,
    curveDirection: Float,
    strokeWidth: Float,
    isDashed: Boolean
) {
    // This direction from source to target is used both to trim the ends and to find the side the
    // curve bends toward.
    val angle = atan2(targetPos.y - sourcePos.y, targetPos.x - sourcePos.x)

    // Start and end points (offset from center of icons)
    val startX = sourcePos.x + iconOffsetPx * cos(angle)
    val startY = sourcePos.y + iconOffsetPx * sin(angle)
    val endX = targetPos.x - iconOffsetPx * cos(angle)
    val endY = targetPos.y - iconOffsetPx * sin(angle)
    val start = Offset(startX, startY)
    val end = Offset(endX, endY)

    val midX = (startX + endX) / 2
    val midY = (startY + endY) / 2
    // In that example the distance is 60, so curveOffset is 12. With curveDirection 1 the
    // perpendicular angle is -PI/2 and the control point is (50,-12); the curve's peak sits
    // halfway there, 6px above the line.
    val distance = sqrt((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY))

    // Perpendicular offset; the side depends on the order of the two server IDs
    val perpAngle = angle - (PI / 2).toFloat() * curveDirection
    val curveOffset = distance * 0.2f // 20% of distance for arc height

    // Control point for the curve
    val control = Offset(
        midX + curveOffset * cos(perpAngle),
        midY + curveOffset * sin(perpAngle)
    )

    // The path runs start to end through the single control point, and both strokes below reuse
    // it.
    val path = Path().apply {
        moveTo(start.x, start.y)
        quadraticTo(control.x, control.y, end.x, end.y)
    }

    // Draw glow
    drawPath(
        path = path,
        color = color.copy(alpha = 0.15f),
        style = Stroke(width = strokeWidth + 4f, cap = StrokeCap.Round)
    )

    // The dash pattern is 8px on and 6px off from phase 0. It applies only to the main line; the
    // glow underneath is always solid.
    val effect = if (isDashed) PathEffect.dashPathEffect(floatArrayOf(8f, 6f), 0f) else null

    // Draw line
    drawPath(
        path = path,
        color = color.copy(alpha = 0.7f),
        style = Stroke(width = strokeWidth, cap = StrokeCap.Round, pathEffect = effect)
    )
}

@Composable
private fun ServerNodes(
    servers: List<ixdafen.zone.shared.node.Node>,
    serverPositions: Map<String, Offset>,
    nodeManager: ClientNodeManager,
    nodeIconSize: Dp,
    density: Density
) {
    // Each server's icon subscribes to that node's state flow, so icon and name change when the
    // node changes.
    val screenCore = koinInject<ScreenCore>()

    servers.forEach { server ->
        val serverState by nodeManager.readNodeState(server.id).collectAsState()
        val serverPos = serverPositions[server.id]
        // Servers without a computed position are skipped.
        if (serverPos != null) {
            // Clicking selects the server first and then runs Update, so the command acts on the
            // newly selected node.
            ServerNodeItem(
                serverState = serverState,
                position = serverPos,
                nodeIconSize = nodeIconSize,
                density = density,
                onClick = {
                    screenCore.selectNode(server.id)
                    screenCore.executeCommand(MenuCommand.Update)
                }
            )
        }
    }
}

@Composable
private fun ServerNodeItem(
    serverState: ixdafen.zone.shared.node.Node,
    position: Offset,
    nodeIconSize: Dp,
    density: Density,
    onClick: () -> Unit
) {
    // Icon and name come from the live node state, not from the list snapshot used for placement.
    val icon = getIcon(serverState)
    val textInfo = serverState.name()

    with(density) {
        // The position is the icon centre in pixels; it is turned into Dp and shifted by half the
        // icon so the box is centred on the ring point.
        val xDp = position.x.toDp() - nodeIconSize / 2
        val yDp = position.y.toDp() - nodeIconSize / 2

        androidx.compose.foundation.layout.Box(
            modifier = Modifier.offset(x = xDp, y = yDp)
                .size(nodeIconSize)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            icon()
            // A name pill appears only for non-blank names. It is aligned to the top centre and
            // moved up half an icon so it sits over the icon's upper edge.
            if (textInfo.isNotBlank()) {
                androidx.compose.foundation.layout.Box(
                    modifier = Modifier.align(Alignment.TopCenter)
                        .offset(y = -(nodeIconSize / 2))
                ) {
                    NamePill(textInfo)
                }
            }
        }
    }
}


/**
 * Shows a peer's row, an editable connection form and the parent server's row. Nothing is shown
 * when the node is unavailable or its meta is not ServerMetaData.
 */
@Composable
fun EditPeer(peer: Node) {
    val screenCore = koinInject<ScreenCore>()
    val nodeManager = koinInject<ClientNodeManager>()
    peer.id.let {id->
        if(nodeManager.nodeAvailable(id)) {
            val node = nodeManager.readNodeState(id).collectAsState()
            val data = node.value.meta as? ServerMetaData
            data?.let {
                // Editable peer configuration, started anew for each peer shown
                var peerConfig by remember(id) { mutableStateOf(data) }
                LaunchedEffect(Unit) {
                }
                // Runs again for every new peerConfig, including the first one, so the unchanged
                // data is written once when the editor opens. Availability is checked again
                // because the node may have gone, and only meta is replaced on the current node
                // state.
                LaunchedEffect(peerConfig) {
                    if (nodeManager.nodeAvailable(id)) {
                        val existing = nodeManager.readNodeState(id)
                        nodeManager.edited(
                            existing.value.copy(
                                meta = peerConfig
                            )
                        )
                    }
                }
                var settingsLoaded by remember { mutableStateOf(false) }
                if (!settingsLoaded) {
                    LaunchedEffect(Unit) {
                        settingsLoaded = true
                    }
                }

                // Connection form state derived from the peer configuration
                var sharedState by remember(peerConfig) {
                    mutableStateOf(
                        ServerConnectionState(peerConfig.name, peerConfig.port)
                    )
                }

                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SERVER_LIST),
                    horizontalAlignment = Alignment.Start
                ) {
                    ServerRow(node.value.id){

                    }
                    HorizontalDivider(
                        Modifier.padding(top = CommonLayout.PADDING_LARGE, bottom = CommonLayout.PADDING_LARGE)
                    )
                    // The parent node's meta is read as ServerMetaData to name the server that
                    // will make the connection.
                    val parent = nodeManager.readNodeState(node.value.parent).value.meta as ServerMetaData
                    Text("Provide Details for ${parent.name} to connect to " +
                            "${peerConfig.name}. Saving this will post to the server and " +
                            "it will attempt to connect.")
                    // Each form change stores the new form state and copies its host and port into
                    // peerConfig as the first two copy arguments, which starts the save effect
                    // above.
                    ServerConnectionForm(
                        state = sharedState,
                        onStateChange = { newState ->
                            sharedState = newState
                            peerConfig = peerConfig.copy(
                                newState.host,
                                newState.port
                            )
                        }
                    )
                }
                HorizontalDivider(
                    Modifier.padding(top = CommonLayout.PADDING_LARGE, bottom = CommonLayout.PADDING_LARGE)
                )
                // Display server that is editable
                val parentServer = nodeManager.readNodeState(node.value.parent).value
                ServerRow(parentServer.id){
                    screenCore.selectNode(parentServer.id)
                    screenCore.executeCommand(MenuCommand.Update)
                }
            }
        }
    }
}
