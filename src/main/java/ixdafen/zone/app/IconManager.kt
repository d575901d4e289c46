package ixdafen.zone.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow

import co.touchlab.kermit.Logger

import kotlin.time.Clock

import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.feature.resourceName
import ixdafen.zone.shared.krillapp.project.tasklist.TaskListMetaData
import ixdafen.zone.shared.krillapp.project.tasklist.computeTaskListState
import ixdafen.zone.shared.krillapp.server.pin.PinMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeState
import ixdafen.zone.shared.node.node

internal val logger = Logger.withTag("IconManager")

/**
 * Pure function that computes the fractional completion (0..1) of a
 * delay. Returns 1.0 when no delay is configured (delayMs <= 0).
 */
fun timerProgress(
    nowMs: Long,
    startMs: Long,
    delayMs: Long
): Float {
    if (delayMs <= 0L) return 1f
    // For example, start 1000, delay 4000 and now 3000 give 0.5. Times before the start clamp to
    // 0, and times past the end clamp to 1.
    val elapsed = nowMs - startMs
    return (elapsed.toFloat() / delayMs.toFloat()).coerceIn(0f, 1f)
}

fun IxdafenApp.title() =
    when (this) {
        IxdafenApp.Trigger.IncomingWebHook -> "Incoming Webhook"
        IxdafenApp.Executor.OutgoingWebHook -> "Outgoing Webhook"
        else -> resourceName(this).substringAfterLast(".")
    }

val Node.icon: @Composable () -> Unit
    get() = { IconManager.NodeCompoundImage(Modifier, this) }

val IxdafenApp.icon: @Composable () -> Unit
    get() = { IconManager.NodeCompoundImage(Modifier, node(this), false) }

val Node.label: @Composable () -> Unit
    get() = { NodeLabel(this.type.title()) }

@Composable
fun getNodeStateColor(node: Node) = when (node.type) {
    is IxdafenApp.Project.TaskList -> {
        val meta = (node.meta as? TaskListMetaData)
        // Without TaskListMetaData the derived state is NONE, so only node.state decides.
        val derived = meta?.let {
            computeTaskListState(
                it.tasks,
                it.priority,
                Clock.System.now().toEpochMilliseconds()
            )
        } ?: NodeState.NONE
        // The stored state and the state computed from tasks and priority are compared, and the
        // more severe one sets the colour.
        when (moreSevere(node.state, derived)) {
            NodeState.SEVERE -> Color(0xFFFF0048)
            NodeState.ERROR -> MaterialTheme.colorScheme.error
            NodeState.WARN -> Color(0xFFFF9800)
            NodeState.INFO -> Color(0xFF2196F3)
            else -> MaterialTheme.colorScheme.primaryContainer
        }
    }

    is IxdafenApp.Project -> when (node.state) {
        NodeState.ERROR -> MaterialTheme.colorScheme.error
        NodeState.WARN -> Color(0xFFFF9800)
        else -> Color(0xFF2A6B5A)
    }

    IxdafenApp.Server.Pin -> {
        // Pin nodes must carry PinMetaData, or this cast throws.
        val meta = node.meta as PinMetaData
        // Only a pin with a hardware id and a pin number above 0 shows its own colour.
        if (meta.hardwareId.isNotEmpty() && meta.pinNumber > 0) {
            // An unset colour falls back to opaque black (ARGB 0xFF000000).
            Color(meta.color?.toInt() ?: 0xFF000000.toInt())
        } else MaterialTheme.colorScheme.primaryContainer
    }

    else -> when (node.state) {
        NodeState.SEVERE -> Color(0xFFFF0048)
        NodeState.ERROR -> MaterialTheme.colorScheme.error
        NodeState.WARN -> Color(0xFFFF9800)
        NodeState.INFO -> Color(0xFF2196F3)
        NodeState.PAUSED -> MaterialTheme.colorScheme.primaryContainer
        NodeState.PAIRING,
        NodeState.PROCESSING -> MaterialTheme.colorScheme.primary
        NodeState.NONE -> MaterialTheme.colorScheme.primaryContainer
        NodeState.EXECUTED -> MaterialTheme.colorScheme.primaryContainer
        NodeState.DELETING -> Color(0xFF1D1C1F)
        NodeState.CREATE_OR_OVERWRITE -> Color(0xFF4C4A50)
        NodeState.USER_EDIT -> MaterialTheme.colorScheme.primaryContainer
        NodeState.SNAPSHOT_UPDATE -> Color(0xFF206664)
        NodeState.USER_SUBMIT -> MaterialTheme.colorScheme.primaryContainer

        NodeState.UNAUTHORISED -> Color(0xFF58575A)
        NodeState.EDITING -> MaterialTheme.colorScheme.primary
        NodeState.RESET -> MaterialTheme.colorScheme.primaryContainer
    }
}

/**
 * Ranks SEVERE > ERROR > WARN > INFO, and every other state ranks 0. Ties keep a, so a non-ranked
 * node.state such as PROCESSING beats a derived NONE.
 */
private fun moreSevere(a: NodeState, b: NodeState): NodeState {
    fun rank(s: NodeState) = when (s) {
        NodeState.SEVERE -> 4
        NodeState.ERROR -> 3
        NodeState.WARN -> 2
        NodeState.INFO -> 1
        else -> 0
    }
    return if (rank(a) >= rank(b)) a else b
}

@Composable
fun NodeLabel(name: String) {
    // Names over 12 characters are cut to 12 and "..." is added. For example, "Outgoing Webhook"
    // (16) becomes "Outgoing Web...".
    val displayName = if (name.length > 12) name.take(12) + "..." else name
    Box(
        modifier = Modifier
            .offset(y = NodeViewConstants.NODE_LABEL_Y_OFFSET)
            .background(
                color = MaterialTheme.colorScheme.surface.copy(alpha = 0.7f),
                shape = RoundedCornerShape(NodeViewConstants.NODE_LABEL_CORNER_SHAPE)
            )
            .padding(
                horizontal = NodeViewConstants.NODE_LABEL_HORIZONTAL_PADDING,
                vertical = NodeViewConstants.NODE_LABEL_VERTICAL_PADDING
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = displayName,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f),
            fontSize = NodeViewConstants.NODE_LABEL_FONT_SIZE,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
    }
}
