/*
 * Draws one node as a positioned, animated icon inside a parent Box and routes its pointer input.
 * NodeItem gets ClientNodeManager, ScreenCore and NodeChildren from Koin. It takes a Dp offset
 * from rememberAnimatedPosition, stacks a right-click and a tap/long-press pointerInput modifier,
 * and hands drawing to AnimatedNodeVisibility. Two per-node MutableState flags are handed to
 * NodeClickHandler and read here to show QuickDataEntryDialog or a progress spinner. showMenu
 * selects a node and, by node type and the number of loaded menu commands, may dispatch Expand or
 * Update at once.
 */
package ixdafen.zone.app

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import co.touchlab.kermit.Logger

import kotlinx.coroutines.launch

import ixdafen.zone.app.krillapp.datapoint.QuickDataEntryDialog
import ixdafen.zone.app.ui.NamePill
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.MenuCommand
import ixdafen.zone.shared.NodeChildren
import ixdafen.zone.shared.supportsRightClick
import ixdafen.zone.shared.krillapp.server.pin.PinMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.details
import ixdafen.zone.shared.node.name
import ixdafen.zone.shared.node.NodeState
import ixdafen.zone.shared.node.manager.ClientNodeManager

import org.koin.compose.koinInject

private val logger = Logger.withTag("NodeItem")

/**
 * Places one node in its parent Box. isNewNode skips the slide animation and selects the grow-in
 * enter spec. isRemoving blocks all input and hides the content with the exit spec. alpha fades
 * the whole item, including the spinner.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun BoxScope.NodeItem(
    node: Node,
    position: Offset,
    density: Density,
    isNewNode: Boolean,
    isRemoving: Boolean = false,
    alpha: Float = 1f
) {
    val nodeManager = koinInject<ClientNodeManager>()
    val screenCore = koinInject<ScreenCore>()
    val nodeChildren = koinInject<NodeChildren>()
    // This scope is tied to this composition, so a NodeClickHandler launched from a tap is
    // cancelled if the item leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // Animate position changes
    val (x, y) = rememberAnimatedPosition(position, density, isNewNode, node)

    // Per-node UI state, stable across position changes
    val showQuickEntry = remember(node.id) { mutableStateOf(false) }
    // Both flags are keyed by node.id. They survive recompositions caused by moves, but start
    // again at false when a different node id is shown here.
    val checkingSource = remember(node.id) { mutableStateOf(false) }

    // Offset is applied after centre alignment, so position is measured from the parent's centre:
    // Offset(0, 0) puts the node exactly in the middle.
    val baseModifier = Modifier
        .align(Alignment.Center)
        .offset(x = x, y = y)
        .alpha(alpha)

    // Right-click handler (only when enabled and not removing)
    val rightClickHandler = remember(isRemoving, node, screenCore) {
        // The handler is rebuilt when isRemoving, node or screenCore change. supportsRightClick is
        // checked inside it, so on platforms without right-click the pointerInput block does
        // nothing.
        PointerInputEventHandler {
            if (!isRemoving && supportsRightClick) {
                with(NodeRightClickHandler(node, screenCore)) { handle() }
            }
        }
    }

    // Keys node.id and isRemoving restart the gesture coroutine when either changes, so a node
    // that starts being removed stops answering right-clicks.
    val modifierWithRightClick = baseModifier.pointerInput(node.id, isRemoving, rightClickHandler)

    // Tap and long-press handler: long press = select + dispatch action
    val tapHandler = remember(
        isRemoving, node, screenCore, coroutineScope, nodeManager,
        showQuickEntry, checkingSource, nodeChildren
    ) {
        PointerInputEventHandler {
            // While removing, no tap detector is installed, so taps and long-presses are ignored
            // during the exit animation.
            if (!isRemoving) {
                detectTapGestures(
                    onLongPress = {
                        logger.i { "Node Long Pressed ${node.type}" }
                        screenCore.selectNode(node.id, true)
                        when {
                            // All three branches dispatch the same Update command after selecting
                            // the node. Any other node type is only selected on long-press.
                            node.type is IxdafenApp.Project.Diagram -> {
                                screenCore.executeCommand(MenuCommand.Update)
                            }
                            node.type is IxdafenApp.Project.Camera -> {
                                screenCore.executeCommand(MenuCommand.Update)
                            }
                            node.type is IxdafenApp.Project -> {
                                screenCore.executeCommand(MenuCommand.Update)
                            }
                        }
                    },
                    onTap = {
                        coroutineScope.launch {
                            // A fresh NodeClickHandler is built for each tap and run in a
                            // coroutine, so any suspension in it does not hold up gesture
                            // detection.
                            NodeClickHandler(
                                node, nodeManager, showQuickEntry, checkingSource,
                                screenCore, nodeChildren
                            ).run()
                        }
                    }
                )
            }
        }
    }

    // The tap modifier is chained after the right-click one, so both detectors listen on the same
    // element.
    val modifierWithTap = modifierWithRightClick.pointerInput(node.id, isRemoving, tapHandler)

    Box(
        modifier = modifierWithTap,
        contentAlignment = Alignment.TopStart
    ) {
        // Wrap in AnimatedVisibility for appearance/removal animations
        AnimatedNodeVisibility(
            isNewNode,
            node,
            isRemoving
        )

        // The spinner is centred over the icon for as long as checkingSource stays true.
        if (checkingSource.value) {
            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(CommonLayout.ICON_SIZE_STANDARD),
                strokeWidth = 2.dp
            )
        }
    }

    if (showQuickEntry.value) {
        // The dismiss callback clears the flag, which removes the dialog on the next
        // recomposition.
        QuickDataEntryDialog(node) { showQuickEntry.value = false }
    }
}

/**
 * Converts the pixel Offset to Dp with density. Both animations are called on every pass so the
 * composable call order stays fixed and their state keeps following the target. For a new node the
 * raw target is returned, so it shows up in place rather than sliding.
 */
@Composable
private fun rememberAnimatedPosition(
    position: Offset,
    density: Density,
    isNewNode: Boolean,
    node: Node
): Pair<androidx.compose.ui.unit.Dp, androidx.compose.ui.unit.Dp> {
    // A damping ratio of 0.5 is below 1, so the spring overshoots its target and swings back
    // before settling. A stiffness of 200 matches Compose's low-stiffness preset, giving a slow,
    // visible glide.
    val animatedX by animateDpAsState(
        targetValue = with(density) { position.x.toDp() },
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f),
        label = "nodeX_${node.id}"
    )
    val animatedY by animateDpAsState(
        targetValue = with(density) { position.y.toDp() },
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f),
        label = "nodeY_${node.id}"
    )

    return if (isNewNode) {
        Pair(with(density) { position.x.toDp() }, with(density) { position.y.toDp() })
    } else {
        Pair(animatedX, animatedY)
    }
}

/**
 * Builds the enter and exit specs, the alert pulse and the icon layout. For new nodes, fade and
 * scale run 600 ms after a 100 ms delay, finishing at 700 ms; other nodes use tween(0) and show at
 * once. Exit fades and shrinks to 0.3 scale over 300 ms once isRemoving turns true.
 */
@Composable
private fun AnimatedNodeVisibility(isNewNode: Boolean, node: Node, isRemoving: Boolean = false) {
    val enterAnimation = if (isNewNode) {
        fadeIn(
            animationSpec = tween(durationMillis = 600, delayMillis = 100),
            initialAlpha = 0.0f
        ) + scaleIn(
            animationSpec = tween(durationMillis = 600, delayMillis = 100),
            initialScale = 0.3f
        )
    } else {
        fadeIn(animationSpec = tween(0))
    }

    val exitAnimation = fadeOut(
        animationSpec = tween(durationMillis = 300, delayMillis = 0)
    ) + scaleOut(
        animationSpec = tween(durationMillis = 300, delayMillis = 0),
        targetScale = 0.3f
    )

    // Pulse scale for alert nodes - only animate when actually alerting
    val isAlerting = node.state == NodeState.WARN || node.state == NodeState.ERROR
    // While alerting, the scale swings between its current value and 1.15 forever, 800 ms each
    // way, because RepeatMode.Reverse runs it back and forth. When the alert ends, a 300 ms tween
    // brings it back to 1.0.
    val pulseScale by animateFloatAsState(
        targetValue = if (isAlerting) 1.15f else 1.0f,
        animationSpec = if (isAlerting) {
            infiniteRepeatable(
                animation = tween(800, easing = FastOutSlowInEasing),
                repeatMode = RepeatMode.Reverse
            )
        } else {
            tween(300)
        },
        label = "alertPulse_${node.id}"
    )

    // State-based alert color for the pulse ring
    val alertColor = when (node.state) {
        // WARN gets amber and ERROR gets red. Other states get Transparent, but the ring is only
        // drawn while alerting anyway.
        NodeState.WARN -> Color(0xFFFFA000)
        NodeState.ERROR -> Color(0xFFD32F2F)
        else -> Color.Transparent
    }

    AnimatedVisibility(
        visible = !isRemoving,
        enter = enterAnimation,
        exit = exitAnimation
    ) {
        val alertModifier = if (isAlerting) {
            // graphicsLayer scales the icon, ring and label together around the centre without
            // changing layout size.
            Modifier.graphicsLayer(
                scaleX = pulseScale,
                scaleY = pulseScale
            )
        } else {
            Modifier
        }

        // Uses exact equality, so only these listed values get the centred layout with a name
        // label. Every other type falls to the unlabelled top-start layout.
        if (node.type == IxdafenApp.Server ||
            node.type == IxdafenApp.Server.Peer ||
            node.type == IxdafenApp.DataPoint ||
            node.type == IxdafenApp.Project ||
            node.type == IxdafenApp.Project.TaskList ||
            node.type == IxdafenApp.Project.Journal ||
            node.type == IxdafenApp.Project.Diagram ||
            node.type == IxdafenApp.Server.Pin ||
            node.type == IxdafenApp.Executor.Lambda
        ) {
            val displayName = node.name()
            Box(
                modifier = alertModifier,
                contentAlignment = Alignment.Center
            ) {
                // Pulse ring behind the icon for alert states
                if (isAlerting) {
                    // The ring is 8 dp wider than the large icon. Its alpha follows the pulse,
                    // from 0.3 at scale 1.0 up to 0.345 at 1.15.
                    Box(
                        modifier = Modifier
                            .size(CommonLayout.ICON_SIZE_LARGE + 8.dp)
                            .background(
                                alertColor.copy(alpha = 0.3f * pulseScale),
                                CircleShape
                            )
                    )
                }
                getIcon(node)()

                if (displayName.isNotBlank()) {
                    // Moved up by half the large icon size from the top centre, so the pill sits
                    // over the icon's upper edge.
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .offset(y = -(CommonLayout.ICON_SIZE_LARGE / 2))
                    ) {
                        NamePill(displayName)
                    }
                }
            }
        } else {
            Box(
                modifier = alertModifier,
                contentAlignment = Alignment.TopStart
            ) {
                if (isAlerting) {
                    // The outer Box aligns to TopStart, so the ring is centred explicitly to stay
                    // behind the icon.
                    Box(
                        modifier = Modifier
                            .size(CommonLayout.ICON_SIZE_LARGE + 8.dp)
                            .align(Alignment.Center)
                            .background(
                                alertColor.copy(alpha = 0.3f * pulseScale),
                                CircleShape
                            )
                    )
                }
                getIcon(node)()
            }
        }
    }
}

/**
 * Selects the node and loads its menu commands, then decides whether to act at once. Graph,
 * Diagram and Camera types expand. A Pin with pinNumber 0 dispatches Update; its meta must be a
 * PinMetaData, or the cast throws ClassCastException.
 */
internal fun showMenu(
    screenCore: ScreenCore,
    node: Node,
    nodeChildren: NodeChildren
) {
    screenCore.selectNode(node.id)
    val menuCommands = nodeChildren.load()
    logger.i { "${node.details()}: clicked menu options: ${menuCommands.size} " }
    when {
        node.type is IxdafenApp.DataPoint.Graph ||
                node.type is IxdafenApp.Project.Diagram ||
                node.type is IxdafenApp.Project.Camera -> {
            screenCore.executeCommand(MenuCommand.Expand)
        }
        // A plain Project does nothing beyond selection and the log line. It is checked after
        // Diagram and Camera, so those still reach Expand.
        node.type is IxdafenApp.Project -> {}
        node.type is IxdafenApp.Server.Pin -> {
            val meta = node.meta as PinMetaData
            if(meta.pinNumber == 0) screenCore.executeCommand(MenuCommand.Update)
        }
        else -> {
            // With zero or one command, Update is dispatched directly. With two or more, nothing
            // is dispatched here.
            if(menuCommands.size <= 1) screenCore.executeCommand(MenuCommand.Update)
        }
    }
}
