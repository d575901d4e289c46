/*
 * Turns nodes and app types into compact Compose visuals: a round icon whose disc colour reflects
 * state, and a short text label. NodeCompoundImage picks a drawable and paints it on a disc. For a
 * DIGITAL data point the drawable is an on/off toggle; otherwise it comes from a per-type table.
 * The disc colour comes from getNodeStateColor, which for task lists merges the stored state with
 * one derived from the tasks at the current time. The icon, label and getIcon members only wrap
 * these composables in lambdas, so nothing is drawn until a caller composes the lambda.
 */
package ixdafen.zone.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow

import co.touchlab.kermit.Logger

import kotlin.time.Clock

import ixdafen.composeapp.generated.resources.*
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.MenuCommand
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.datapoint.DataType
import ixdafen.zone.shared.krillapp.datapoint.doubleValue
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import ixdafen.zone.shared.feature.resourceName
import ixdafen.zone.shared.krillapp.project.tasklist.TaskListMetaData
import ixdafen.zone.shared.krillapp.project.tasklist.computeTaskListState
import ixdafen.zone.shared.krillapp.server.pin.PinMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeState
import ixdafen.zone.shared.node.node

private val logger = Logger.withTag("IconManager")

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
    // A start later than now gives a negative elapsed time, which clamps to 0. For example, now
    // 1500, start 1000 and delay 2000 give 500 / 2000 = 0.25, and now 4000 gives 1.5, which clamps
    // to 1.
    val elapsed = nowMs - startMs
    return (elapsed.toFloat() / delayMs.toFloat()).coerceIn(0f, 1f)
}

/**
 * The two webhook types get spaced display names. Every other type shows the text after the last
 * dot of its resourceName(), or the whole string when that has no dot.
 */
fun IxdafenApp.title() =
    when (this) {
        IxdafenApp.Trigger.IncomingWebHook -> "Incoming Webhook"
        IxdafenApp.Executor.OutgoingWebHook -> "Outgoing Webhook"
        else -> this.resourceName().substringAfterLast(".")
    }

/**
 * Each read of this property builds a new lambda that captures this node; the node's state and
 * meta are read only when the lambda is composed.
 */
val Node.icon: @Composable () -> Unit
    get() = { IconManager.NodeCompoundImage(Modifier, this) }

/**
 * A bare type has no real node, so one is built with node(this). showState is false, which gives
 * the neutral surfaceVariant disc instead of a state colour.
 */
val IxdafenApp.icon: @Composable () -> Unit
    get() = { IconManager.NodeCompoundImage(Modifier, node(this), false) }

/**
 * The label shows the type's title, not any name of the node itself.
 */
val Node.label: @Composable () -> Unit
    get() = { NodeLabel(this.type.title()) }

/**
 * The branches are tried in order, so the TaskList case is decided before the general is
 * IxdafenApp.Project test is reached.
 */
@Composable
fun getNodeStateColor(node: Node) = when (node.type) {
    is IxdafenApp.Project.TaskList -> {
        // If the meta is not TaskListMetaData, derived stays NONE and the colour follows
        // node.state alone.
        val meta = (node.meta as? TaskListMetaData)
        val derived = meta?.let {
            // The current time is read on each composition, so the derived state only changes when
            // this composable recomposes.
            computeTaskListState(
                it.tasks,
                it.priority,
                Clock.System.now().toEpochMilliseconds()
            )
        } ?: NodeState.NONE
        // For example, a stored INFO and a derived WARN give WARN, which is orange. A stored
        // PAUSED and a derived NONE give PAUSED, which falls to primaryContainer.
        when (moreSevere(node.state, derived)) {
            NodeState.SEVERE -> Color(0xFFFF0048)
            NodeState.ERROR -> MaterialTheme.colorScheme.error
            NodeState.WARN -> Color(0xFFFF9800)
            NodeState.INFO -> Color(0xFF2196F3)
            else -> MaterialTheme.colorScheme.primaryContainer
        }
    }

    is IxdafenApp.Project -> when (node.state) {
        // Projects only distinguish ERROR and WARN; every other state, SEVERE and INFO included,
        // gets the fixed project colour.
        NodeState.ERROR -> MaterialTheme.colorScheme.error
        NodeState.WARN -> Color(0xFFFF9800)
        else -> Color(0xFF2A6B5A)
    }

    IxdafenApp.Server.Pin -> {
        // Requires every Pin node to carry PinMetaData.
        val meta = node.meta as PinMetaData
        // A pin counts as set up only with a non-empty hardwareId and a pinNumber above zero. It
        // then shows its own stored colour, or opaque black when no colour is set.
        if (meta.hardwareId.isNotEmpty() && meta.pinNumber > 0) {
            Color(meta.color?.toInt() ?: 0xFF000000.toInt())
        } else MaterialTheme.colorScheme.primaryContainer
    }

    else -> when (node.state) {
        // This when has no else, so the compiler requires every NodeState to be listed; adding a
        // state means giving it a colour here.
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

private fun moreSevere(a: NodeState, b: NodeState): NodeState {
    // Only the four alert levels are ranked; every other state ranks 0.
    fun rank(s: NodeState) = when (s) {
        NodeState.SEVERE -> 4
        NodeState.ERROR -> 3
        NodeState.WARN -> 2
        NodeState.INFO -> 1
        else -> 0
    }
    // Ties go to a, so when neither state is an alert the first argument (the node's stored state)
    // wins.
    return if (rank(a) >= rank(b)) a else b
}

@Composable
fun NodeLabel(name: String) {
    // Names longer than the limit keep that many characters plus "...", so at most the limit plus
    // three. Text then ellipsises again if even that overflows the single line.
    val displayName = if (name.length > NodeViewConstants.NODE_LABEL_MAX_LENGTH) name.take(NodeViewConstants.NODE_LABEL_MAX_LENGTH) + "..." else name
    // The label is shifted by a fixed y offset and drawn on a translucent rounded surface, so it
    // stays readable over whatever lies beneath it.
    Box(
        modifier = Modifier
            .offset(y = NodeViewConstants.NODE_LABEL_Y_OFFSET)
            .background(
                color = MaterialTheme.colorScheme.surface.copy(alpha = NodeViewConstants.NODE_LABEL_BACKGROUND_ALPHA),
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
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = NodeViewConstants.NODE_LABEL_TEXT_ALPHA),
            fontSize = NodeViewConstants.NODE_LABEL_FONT_SIZE,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
    }
}

// The JVM names keep these apart from the getters of the icon properties above.
@JvmName("iconOfNode")
fun getIcon(node: Node): @Composable () -> Unit = node.icon

@JvmName("iconOfType")
fun getIcon(type: IxdafenApp): @Composable () -> Unit = type.icon

/**
 * The receiver forms return the same lambdas as the icon properties.
 */
@JvmName("nodeIcon")
fun Node.getIcon(): @Composable () -> Unit = icon

@JvmName("typeIcon")
fun IxdafenApp.getIcon(): @Composable () -> Unit = icon

/**
 * Holds the node picture composable together with the lookup from type to drawable that it uses.
 */
object IconManager {
    /**
     * A node's picture: its type's drawable on a disc in the node's state colour ([showState]), or
     * on a plain disc for a type alone. A DIGITAL data point shows its switch on or off.
     */
    @Composable
    fun NodeCompoundImage(modifier: Modifier, node: Node, showState: Boolean = true) {
        // Nodes that are not data points get null here and take the per-type drawable.
        val meta = node.meta as? DataPointMetaData
        val drawable = when {
            // Only a snapshot value of exactly 1.0 shows the on toggle; 0.0, 0.5, 2.0 or any other
            // value shows off.
            meta?.dataType == DataType.DIGITAL ->
                if (meta.snapshot.doubleValue() == 1.0) Res.drawable.toggle_on_duotone_regular else Res.drawable.toggle_off_duotone_regular
            else -> drawableOf(node.type)
        }
        // With showState false the disc ignores the node's state entirely.
        val disc = if (showState) getNodeStateColor(node) else MaterialTheme.colorScheme.surfaceVariant
        Box(
            modifier.size(CommonLayout.ICON_SIZE_STANDARD).background(disc, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // A tint of Color.Unspecified keeps the drawable's own duotone colours instead of
            // recolouring it with the content colour.
            Icon(
                painterResource(drawable),
                contentDescription = node.type.title(),
                modifier = Modifier.size(CommonLayout.ICON_SIZE_MEDIUM),
                tint = Color.Unspecified
            )
        }
    }

    /**
     * Branches match by equality, not by is, so a parent type and each child need their own
     * entries. A type that is not listed gets the question-block icon, not its parent's icon. Menu
     * commands are looked up in the same table.
     */
    private fun drawableOf(type: IxdafenApp): DrawableResource = when (type) {
        IxdafenApp.Avatar -> Res.drawable.face_grin
        IxdafenApp.Client -> Res.drawable.circle_house_duotone_solid_full
        IxdafenApp.Client.About -> Res.drawable.question_duotone_regular_full
        IxdafenApp.Server -> Res.drawable.server_duotone_regular_full
        IxdafenApp.Server.Pin -> Res.drawable.raspberry_pi_brands
        IxdafenApp.Server.SerialDevice -> Res.drawable.usb_brands_solid_full
        IxdafenApp.Server.Peer -> Res.drawable.network_wired_duotone_solid
        IxdafenApp.Server.LLM -> Res.drawable.brain_circuit_duotone_regular
        IxdafenApp.Server.Backup -> Res.drawable.floppy_disk_circle_arrow_right_duotone_light_full
        IxdafenApp.DataPoint -> Res.drawable.input_text_duotone_solid_full
        IxdafenApp.DataPoint.Graph -> Res.drawable.chart_line_duotone_solid_full
        IxdafenApp.DataPoint.Filter -> Res.drawable.filters_duotone_regular
        IxdafenApp.DataPoint.Filter.Debounce -> Res.drawable.alarm_snooze_duotone_regular
        IxdafenApp.DataPoint.Filter.Deadband -> Res.drawable.arrows_to_circle_duotone_solid
        IxdafenApp.DataPoint.Filter.DiscardAbove -> Res.drawable.triple_chevrons_up_duotone_solid_full
        IxdafenApp.DataPoint.Filter.DiscardBelow -> Res.drawable.triple_chevrons_down_sharp_duotone_solid_full
        IxdafenApp.Project -> Res.drawable.folder_gear_duotone_regular
        IxdafenApp.Project.Diagram -> Res.drawable.diagram_project_duotone_solid_full
        IxdafenApp.Project.Camera -> Res.drawable.camera_security_duotone_regular
        IxdafenApp.Project.TaskList -> Res.drawable.check_double_sharp_duotone_solid_full
        IxdafenApp.Project.Journal -> Res.drawable.notebook_duotone_solid_full
        IxdafenApp.Executor -> Res.drawable.bolt_duotone_regular_full
        IxdafenApp.Executor.Calculation -> Res.drawable.calculator_simple_duotone_regular_full
        IxdafenApp.Executor.Compute -> Res.drawable.sigma_duotone_regular_full
        IxdafenApp.Executor.Lambda -> Res.drawable.lambda_duotone_regular
        IxdafenApp.Executor.LogicGate -> Res.drawable.gate_and_duotone_regular_full
        IxdafenApp.Executor.SMTP -> Res.drawable.reply_clock_duotone_regular_full
        IxdafenApp.Executor.OutgoingWebHook -> Res.drawable.arrow_up_right_from_square_duotone_regular
        IxdafenApp.Trigger -> Res.drawable.play_duotone_regular_full
        IxdafenApp.Trigger.Button -> Res.drawable.circle_bolt_regular_full
        IxdafenApp.Trigger.CronTimer -> Res.drawable.clock_duotone_regular_full
        IxdafenApp.Trigger.Timer -> Res.drawable.timer_duotone_regular
        IxdafenApp.Trigger.IncomingWebHook -> Res.drawable.webhook_duotone_regular_full
        IxdafenApp.Trigger.HighThreshold -> Res.drawable.gauge_high_duotone_regular_full
        IxdafenApp.Trigger.LowThreshold -> Res.drawable.gauge_low_duotone_regular_full
        IxdafenApp.Trigger.Color -> Res.drawable.circles_overlap_3_duotone_regular
        IxdafenApp.MQTT -> Res.drawable.signal_stream_duotone_regular_full
        MenuCommand.Update -> Res.drawable.pencil_duotone_solid_full
        MenuCommand.Expand -> Res.drawable.maximize_duotone_regular
        MenuCommand.Focus -> Res.drawable.circle_caret_right
        MenuCommand.KeepBuildingSwarm -> Res.drawable.screwdriver_wrench_duotone_regular
        else -> Res.drawable.block_question_duotone_regular_full
    }
}
