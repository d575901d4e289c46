package ixdafen.zone.app.krillapp.client

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.dp
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.NodeItem
import ixdafen.zone.app.NodeLayout
import ixdafen.zone.app.NodeMenu
import ixdafen.zone.app.ScreenCore
import ixdafen.zone.app.TargetingConnection
import ixdafen.zone.app.krillapp.avatar.EditorAvatarMenu
import ixdafen.zone.app.krillapp.client.ftue.ApproveLoggingDialog
import ixdafen.zone.app.krillapp.client.ftue.WelcomeDialog
import ixdafen.zone.app.startup.PinEntryBubbleContent
import ixdafen.zone.app.startup.StartupPhase
import ixdafen.zone.app.walkthrough.WalkthroughHost
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.NodeChildren
import ixdafen.zone.shared.installId
import ixdafen.zone.shared.io.FileOperations
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeState
import ixdafen.zone.shared.node.SourceMetaData
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.security.ClientPinStore
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import org.koin.compose.koinInject

/**
 * Places the nodes as a tree from the client: each node one column right of its parent (a node
 * whose parent is unknown hangs under its host, then under the client), leaves one row apart,
 * every parent level with the middle of its children. The client is at x 0, the first row at y 0.
 */
internal fun nodeLayout(nodes: List<Node>, rootId: String, columnWidth: Float, rowHeight: Float): NodeLayout {
    val ids = nodes.map { it.id }.toSet()
    val parentOf = nodes.filter { it.id != rootId }.associate { node ->
        node.id to (listOf(node.parent, node.host).firstOrNull { it != node.id && it in ids } ?: rootId)
    }
    val children = parentOf.entries.groupBy({ it.value }, { it.key })
    val positions = mutableMapOf<String, Offset>()
    var row = 0
    fun place(id: String, depth: Int, seen: Set<String>): Float {
        val kids = children[id].orEmpty().filter { it !in seen }.sorted()
        val y = if (kids.isEmpty()) (row++).toFloat() else kids.map { place(it, depth + 1, seen + id) }.average().toFloat()
        positions[id] = Offset(depth * columnWidth, y * rowHeight)
        return y
    }
    if (rootId in ids) place(rootId, 0, emptySet())
    val width = (positions.values.maxOfOrNull { it.x } ?: 0f)
    val height = (row - 1).coerceAtLeast(0) * rowHeight
    val targeting = nodes.flatMap { node ->
        (node.meta as? SourceMetaData)?.sources.orEmpty()
            .filter { it.nodeId in positions && node.id in positions }
            .map { TargetingConnection(it.nodeId, node.id) }
    }
    return NodeLayout(positions, parentOf.filterKeys { it in positions }, targeting, width, height, 0f)
}

/**
 * Which first-start bubble is still open: terms, logging consent, PIN (a skipped PIN is kept as
 * an empty one), then the search, until the user closes it. All answers are kept in the data folder.
 */
private fun startupBubble(files: FileOperations, pinStore: ClientPinStore) =
    when {
        files.readAnswer("terms") == null || files.readAnswer("logging") == null -> StartupBubble.TOS
        pinStore.pin() == null -> StartupBubble.PinEntry
        files.readAnswer("search") == null -> StartupBubble.Searching
        else -> StartupBubble.None
    }

/**
 * The main canvas: the user's own node and every node it knows as a tree, zoomed with the wheel;
 * the avatar with its add-child menu and the first-start bubbles; the selected node's menu; the
 * overlays of the server start-up; the walkthroughs.
 */
@Composable
fun ClientScreen() {
    val nodeManager = koinInject<ClientNodeManager>()
    val screenCore = koinInject<ScreenCore>()
    val nodeChildren = koinInject<NodeChildren>()
    val files = koinInject<FileOperations>()
    val pinStore = koinInject<ClientPinStore>()
    val density = LocalDensity.current

    // Bursts of changes are thinned out to about one a frame.
    val swarm by remember { flow { nodeManager.swarm.collect(ClientScreenFlowCollector(this)) } }
        .collectAsState(nodeManager.swarm.value)
    val selectedId by nodeManager.selectedNodeId.collectAsState()
    val command by screenCore.selectedCommand.collectAsState()
    val viaAvatar by screenCore.selectedViaAvatar.collectAsState()
    val clientId = installId()
    val nodes = remember(swarm) { nodeManager.nodes().filter { it.state != NodeState.DELETING } }
    val windowSize = LocalWindowInfo.current.containerSize
    val layout = remember(nodes, windowSize) {
        with(density) {
            // NodeItem places a node by its offset from the canvas centre: the tree starts right of
            // the avatar's bubbles instead.
            val origin = Offset(-windowSize.width / 2f + 560.dp.toPx(), -windowSize.height / 2f + 120.dp.toPx())
            nodeLayout(nodes, clientId, 140.dp.toPx(), 100.dp.toPx()).let { it.copy(positions = it.positions.mapValues { (_, p) -> p + origin }) }
        }
    }
    var tracking by remember {
        mutableStateOf(NodeTracking(emptySet(), emptySet(), emptyMap(), emptySet(), emptyMap(), emptySet(), 0))
    }
    LaunchedEffect(layout) {
        val before = tracking
        val known = before.existingNodes + before.newNodes
        val gone = known - layout.positions.keys
        tracking = NodeTracking(
            newNodes = if (before.layoutVersion == 0) emptySet() else layout.positions.keys - known,
            existingNodes = layout.positions.keys.intersect(known),
            previousPositions = layout.positions,
            removingNodes = gone,
            removedNodesData = gone.mapNotNull { id -> before.removedNodesData[id] }.associateBy { it.id } +
                nodes.associateBy { it.id },
            movingNodes = layout.positions.filter { (id, p) -> before.previousPositions[id]?.let { it != p } == true }.keys,
            layoutVersion = before.layoutVersion + 1
        )
        delay(400)
        tracking = tracking.copy(removingNodes = emptySet(), newNodes = emptySet(), existingNodes = layout.positions.keys)
    }

    // Arcs from a node's sources to it while it has just run.
    val arcs = remember { mutableStateListOf<InteractionArc>() }
    LaunchedEffect(nodes) {
        val now = System.currentTimeMillis()
        arcs.removeAll { now - it.createdAt > it.durationMs }
        nodes.filter { it.state == NodeState.EXECUTED }.forEach { node ->
            (node.meta as? SourceMetaData)?.sources.orEmpty().forEach { source ->
                arcs += InteractionArc("${source.nodeId}>${node.id}@$now", source.nodeId, node.id, now)
            }
        }
    }

    val scale = remember { mutableStateOf(1f) }
    val offset = remember { mutableStateOf(Offset.Zero) }
    val lineColor = MaterialTheme.colorScheme.outlineVariant
    val arcColor = MaterialTheme.colorScheme.primary

    Box(Modifier.fillMaxSize().pointerInput(Unit) { awaitPointerEventScope { handleZoomScroll(scale, offset) } }) {
        Box(
            Modifier.fillMaxSize().graphicsLayer {
                scaleX = scale.value; scaleY = scale.value
                translationX = offset.value.x; translationY = offset.value.y
            }
        ) {
            Canvas(Modifier.fillMaxSize()) {
                val at = { id: String -> layout.positions[id]?.let { center + it } }
                layout.parentConnections.forEach { (child, parent) ->
                    val a = at(parent); val b = at(child)
                    if (a != null && b != null) drawLine(lineColor, a, b, 2f)
                }
                layout.targetingConnections.forEach { link ->
                    val a = at(link.sourceId); val b = at(link.targetId)
                    if (a != null && b != null) drawLine(arcColor, a, b, 2f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 8f)))
                }
                arcs.forEach { arc ->
                    val a = at(arc.sourceNodeId); val b = at(arc.targetNodeId)
                    if (a != null && b != null) drawLine(arcColor, a, b, 5f)
                }
            }
            CanvasNodes(nodes, layout, tracking, nodeManager)
        }

        Column(Modifier.align(Alignment.TopStart).padding(CommonLayout.PADDING_LARGE)) {
            AvatarCorner(files, pinStore, screenCore, nodeManager, nodes)
        }

        // The selected node's menu: its row, the children it can have and its commands, run as
        // screen commands. The client's own menu shows when its node is tapped, not the avatar.
        val selected = selectedId?.takeIf { nodeManager.nodeAvailable(it) }
        if (selected != null && command == null && !viaAvatar) {
            Card(Modifier.align(Alignment.TopEnd).padding(CommonLayout.PADDING_LARGE).widthIn(max = 420.dp)) {
                Box(Modifier.padding(CommonLayout.PADDING_MEDIUM)) {
                    NodeMenu(remember(selected, swarm) { nodeChildren.load() })
                }
            }
        }

        StartupOverlays(nodes, selectedId, swarm, nodeManager, screenCore)
        WalkthroughHost()
    }
}

@Composable
private fun BoxScope.CanvasNodes(nodes: List<Node>, layout: NodeLayout, tracking: NodeTracking, nodeManager: ClientNodeManager) {
    val density = LocalDensity.current
    nodes.filter { it.id in layout.positions }.forEach { listed ->
        key(listed.id) {
            val node by remember(listed.id) { nodeManager.readNodeStateOrNull(listed.id) }.collectAsState()
            NodeItem(node ?: listed, layout.positions.getValue(listed.id), density, isNewNode = listed.id in tracking.newNodes)
        }
    }
    tracking.removingNodes.mapNotNull { tracking.removedNodesData[it] }.forEach { gone ->
        key("removing-${gone.id}") {
            NodeItem(gone, tracking.previousPositions[gone.id] ?: Offset.Zero, density, isNewNode = false, isRemoving = true, alpha = 0.5f)
        }
    }
}

/**
 * The avatar, its add-child bubble, and the first-start bubbles beside it. A tap on the avatar
 * skips the PIN or closes the search bubble; with no bubble up it selects the user's own node and
 * opens the add-child bubble.
 */
@Composable
private fun AvatarCorner(
    files: FileOperations,
    pinStore: ClientPinStore,
    screenCore: ScreenCore,
    nodeManager: ClientNodeManager,
    nodes: List<Node>
) {
    var answers by remember { mutableStateOf(0) }
    val servers = nodes.count { it.type == IxdafenApp.Server }
    val bubble = remember(answers) {
        startupBubble(files, pinStore)
    }
    val client = nodeManager.readNodeStateOrNull(installId()).collectAsState().value ?: return
    Box(
        Modifier.pointerInput(bubble) {
            awaitPointerEventScope {
                while (true) {
                    val event = awaitPointerEvent(PointerEventPass.Initial)
                    if (event.type != PointerEventType.Press) continue
                    // While a first-start bubble is up, the tap answers it and goes no further.
                    when (bubble) {
                        StartupBubble.None -> screenCore.selectAvatar()
                        StartupBubble.PinEntry -> { pinStore.save(""); answers++ }
                        StartupBubble.Searching -> { files.saveAnswer("search", "dismissed"); answers++ }
                        StartupBubble.TOS -> Unit
                    }
                    if (bubble != StartupBubble.None) event.changes.forEach { it.consume() }
                }
            }
        }
    ) {
        // The client's own children are a server to join and a project; a server is joined by
        // host and port, anything else is made here and opened.
        EditorAvatarMenu(client) { type ->
            if (type == IxdafenApp.Server) screenCore.executeCommand(type) else screenCore.createChildAndEdit(type)
        }
    }
    if (bubble == StartupBubble.None) return
    SpeechBubble(Modifier.width(CommonLayout.SERVER_FORM_MAX_WIDTH)) {
        when (bubble) {
            StartupBubble.TOS -> if (files.readAnswer("terms") == null) {
                WelcomeDialog { files.saveAnswer("terms", "accepted"); answers++ }
            } else {
                ApproveLoggingDialog { approved -> files.saveAnswer("logging", approved.toString()); answers++ }
            }
            StartupBubble.PinEntry -> PinEntryBubbleContent(onPinEntered = { pin -> pinStore.save(pin); answers++ })
            StartupBubble.Searching -> ServerSearchBubbleContent(serverCount = servers, onAddServer = {
                files.saveAnswer("search", "dismissed")
                answers++
                screenCore.selectAvatar()
                screenCore.executeCommand(IxdafenApp.Server)
            })
            StartupBubble.None -> Unit
        }
    }
}

/** The start-up overlays: joining the servers found, then the first-project card. */
@Composable
private fun BoxScope.StartupOverlays(
    nodes: List<Node>,
    selectedId: String?,
    swarm: Set<String>,
    nodeManager: ClientNodeManager,
    screenCore: ScreenCore
) {
    val servers = nodes.filter { it.type == IxdafenApp.Server }
    var timedOut by remember { mutableStateOf(false) }
    var dismissed by remember { mutableStateOf(false) }
    var stable by remember { mutableStateOf(false) }
    LaunchedEffect(swarm) { stable = false; delay(1000); stable = true }
    val connecting = servers.any { it.state == NodeState.PAIRING || it.state == NodeState.EXECUTED || it.state == NodeState.WARN }
    LaunchedEffect(connecting) { if (connecting) { delay(15_000); timedOut = true } }
    val phase = when {
        servers.isEmpty() -> StartupPhase.DiscoveringServers
        connecting && !dismissed -> StartupPhase.ConnectingToServers(servers, timedOut)
        else -> StartupPhase.Ready
    }
    StartupOverlayDispatch(phase, servers, selectedId, stable, nodeManager, screenCore) { dismissed = true }
}
