/*
 * Draws three Compose pieces for pin nodes: a bobbing direction arrow, a set of expanding rings,
 * and a row with a pin's status dot and its identifiers. Each animated composable keeps its own
 * infinite transition, and its Canvas redraws as the animated values change. The two overlays
 * share no state. PinRowView gets a ClientNodeManager from Koin, collects the state of one node,
 * and renders only while that state's meta is PinMetaData.
 */
package ixdafen.zone.app.krillapp.server.pin

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.shared.krillapp.server.pin.PinMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject

// ============================================================================
// Direction Arrow Overlay - Shows IN (↓) or OUT (↑) direction
// ============================================================================
@Composable
fun DirectionArrow(
    isInput: Boolean,
    modifier: Modifier = Modifier
) {
    // The transition is remembered across recompositions, and both values below run on it.
    val infiniteTransition = rememberInfiniteTransition()
    // Canvas y grows downward, so an input arrow first moves down from -3 to 3 and an output arrow
    // moves up; Reverse mode sends it back over another 800 ms, giving a 1600 ms cycle.
    val offsetY by infiniteTransition.animateFloat(
        initialValue = if (isInput) -3f else 3f,
        targetValue = if (isInput) 3f else -3f,
        animationSpec = infiniteRepeatable(
            animation = tween(800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        )
    )
    // This uses the same duration and easing as offsetY, so the brightness pulse stays in step
    // with the bob.
    val alpha by infiniteTransition.animateFloat(
        initialValue = 0.6f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        )
    )

    // Input and output arrows get different colours, so the direction shows even while the arrow
    // is still.
    val arrowColor = if (isInput) Color(0xFF00AAFF) else Color(0xFF00FF88)

    // The bob moves the whole canvas through the modifier, in dp, while the path inside it is
    // drawn in pixels.
    Canvas(
        modifier = modifier.offset(y = offsetY.dp)
    ) {
        val centerX = size.width / 2
        // These sizes are raw pixels, so the arrow does not scale with screen density.
        val arrowWidth = 16f
        val arrowHeight = 24f

        val path = Path().apply {
            // The shaft spans centerX ±8 and the head spans ±16. The shaft ends at 14.4 (24 × 0.6)
            // and the tip sits at 24. With a width of 40 the shaft runs from x 12 to 28 and the
            // head from 4 to 36.
            if (isInput) {
                // Arrow pointing DOWN (↓)
                moveTo(centerX - arrowWidth / 2, 0f)
                lineTo(centerX + arrowWidth / 2, 0f)
                lineTo(centerX + arrowWidth / 2, arrowHeight * 0.6f)
                lineTo(centerX + arrowWidth, arrowHeight * 0.6f)
                lineTo(centerX, arrowHeight)
                lineTo(centerX - arrowWidth, arrowHeight * 0.6f)
                lineTo(centerX - arrowWidth / 2, arrowHeight * 0.6f)
                close()
            } else {
                // Arrow pointing UP (↑)
                moveTo(centerX - arrowWidth / 2, size.height)
                // This mirrors the down arrow, anchored to the bottom edge; on a canvas shorter
                // than 24 px the tip rises past the top.
                lineTo(centerX + arrowWidth / 2, size.height)
                lineTo(centerX + arrowWidth / 2, size.height - arrowHeight * 0.6f)
                lineTo(centerX + arrowWidth, size.height - arrowHeight * 0.6f)
                lineTo(centerX, size.height - arrowHeight)
                lineTo(centerX - arrowWidth, size.height - arrowHeight * 0.6f)
                lineTo(centerX - arrowWidth / 2, size.height - arrowHeight * 0.6f)
                close()
            }
        }

        // Only the outline is stroked, 3 px wide, with the animated alpha applied through copy.
        drawPath(
            path = path,
            color = arrowColor.copy(alpha = alpha),
            style = Stroke(width = 3f)
        )
    }
}

// ============================================================================
// Pulsing Ring Overlay - Visual feedback for active signals
// ============================================================================
@Composable
fun PulseRingOverlay(
    color: Color,
    modifier: Modifier = Modifier
) {
    // One transition drives all three ring progress values.
    val infiniteTransition = rememberInfiniteTransition()

    // Multiple rings at different phases
    val ring1Progress by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Restart
        )
    )
    // The delay starts this ring after the first one. While the delay runs, its progress stays at
    // 0, so it draws with radius 0.
    val ring2Progress by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, delayMillis = 400, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Restart
        )
    )
    val ring3Progress by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, delayMillis = 800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Restart
        )
    )

    Canvas(modifier = modifier.fillMaxSize()) {
        val centerX = size.width / 2
        val centerY = size.height / 2
        // Using half the smaller side keeps every ring inside the canvas.
        val maxRadius = size.minDimension / 2

        // Each progress value is paired with a base alpha, so the later rings are fainter.
        listOf(
            ring1Progress to 1f,
            ring2Progress to 0.7f,
            ring3Progress to 0.4f
        ).forEach { (progress, alpha) ->
            val radius = maxRadius * progress
            // A ring fades to nothing as it reaches maxRadius. For example, ring 2 at progress 0.5
            // gives 0.7 × 0.5 × 0.6 = 0.21.
            val ringAlpha = alpha * (1f - progress) * 0.6f
            drawCircle(
                color = color.copy(alpha = ringAlpha),
                radius = radius,
                center = Offset(centerX, centerY),
                style = Stroke(width = 2f)
            )
        }
    }
}

// ============================================================================
// Pin Row - status dot, hardware id and name of a pin node
// ============================================================================
@Composable
fun PinRowView(node: Node) {
    val nodeManager: ClientNodeManager = koinInject()
    // collectAsState subscribes to the node's state flow, so the row recomposes on each new state.
    val nodeState = nodeManager.readNodeState(node.id).collectAsState()
    // Metadata follows each node state; a state whose meta is not PinMetaData draws no row, as in PinRow.
    val meta = nodeState.value.meta as? PinMetaData ?: return

    // The dot, hardware id and name appear left to right, vertically centred, with small spacing
    // between them.
    Row(
        horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
        verticalAlignment = Alignment.CenterVertically
    ) {
        HardwareStatusDot(meta = meta, dotSize = CommonLayout.PIN_DOT_SIZE_LARGE)
        Text(meta.hardwareId)
        Text(meta.name)
    }
}
