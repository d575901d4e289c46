/*
 * Shows a GPIO pin's chip content in a Compose row, offers canvas helpers that draw a direction
 * arrow and expanding pulse rings, and provides change handlers for a pin's settings. Each handler
 * reads the current PinMetaData from a MutableState, builds a changed copy and writes it back, so
 * anything reading that state recomposes. Switching the mode to IN also passes the copy through
 * clearedInput(), and picking an input closes the picker.
 */
package ixdafen.zone.app.krillapp.server.pin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.shared.krillapp.server.Mode
import ixdafen.zone.shared.krillapp.server.pin.PinMetaData
import ixdafen.zone.shared.node.DigitalState
import ixdafen.zone.shared.node.NodeIdentity

@Composable
fun RowScope.PinChipContent(meta: PinMetaData) {
    // An unconfigured pin shows only the placeholder text, with no dot or identifiers.
    if (!meta.isConfigured) {
        Text(
            text = "GPIO Pin Not Configured"
        )
    } else {
        HardwareStatusDot(Modifier, meta, CommonLayout.PIN_DOT_SIZE_LARGE)
        Text(
            text = meta.hardwareId
        )
        // The name is shown only when it differs from hardwareId, so the same label never appears
        // twice.
        if (meta.name != meta.hardwareId) {
            Text(
                text = meta.name
            )
        }

    }
}

private fun DrawScope.drawDirectionArrow(
    arrowColor: Color,
    isInput: Boolean,
    alpha: State<Float>
) {
    val centerX = size.width / 2
    // The triangle is 60% of the width, with its tip at 70% or 30% of the height and its wings at
    // the opposite line; on a 100×100 canvas an input arrow has its tip at (50,70) and wings at
    // (20,30) and (80,30).
    val arrowWidth = size.width * 0.6f

    val arrowPath = Path().apply {
        if (isInput) {
            // Downward arrow (entering)
            moveTo(centerX, size.height * 0.7f) // Tip at bottom
            lineTo(centerX - arrowWidth / 2, size.height * 0.3f) // Left wing
            lineTo(centerX + arrowWidth / 2, size.height * 0.3f) // Right wing
        } else {
            // Upward arrow (exiting)
            moveTo(centerX, size.height * 0.3f) // Tip at top
            lineTo(centerX - arrowWidth / 2, size.height * 0.7f) // Left wing
            lineTo(centerX + arrowWidth / 2, size.height * 0.7f) // Right wing
        }
        // Closing the path gives the fill drawn below a complete triangle.
        close()
    }

    // Draw arrow with glow effect
    drawPath(
        path = arrowPath,
        color = arrowColor.copy(alpha = alpha.value * 0.3f),
        style = androidx.compose.ui.graphics.drawscope.Stroke(width = 6f)
    )
    // The default fill at full alpha is drawn over the wider 30%-alpha stroke, so the stroke shows
    // only as a faint halo.
    drawPath(
        path = arrowPath,
        color = arrowColor.copy(alpha = alpha.value)
    )
}

private fun DrawScope.drawPulseRings(
    ring1Progress: State<Float>,
    ring2Progress: State<Float>,
    ring3Progress: State<Float>,
    color: Color
) {
    val centerX = size.width / 2
    val centerY = size.height / 2
    // On a 100×100 canvas maxRadius is 80, which is larger than the 50 to the edge.
    val maxRadius = size.minDimension * 0.8f

    listOf(ring1Progress, ring2Progress, ring3Progress).forEach { progress ->
        val radius = maxRadius * progress.value
        // Rings fade as they grow: progress 0.5 gives radius 40 and alpha 0.3, and progress 1 is
        // fully transparent.
        val alpha = (1f - progress.value) * 0.6f

        // Draw expanding ring
        drawCircle(
            color = color.copy(alpha = alpha),
            radius = radius,
            center = Offset(centerX, centerY),
            style = androidx.compose.ui.graphics.drawscope.Stroke(
                width = 2f
            )
        )
    }
}

fun onPinNameChanged(meta: MutableState<PinMetaData>, name: String) {
    meta.value = meta.value.copy(name = name)
}

fun onPinModeChanged(
    meta: MutableState<PinMetaData>,
    mode: Mode
) {
    val withMode = meta.value.copy(mode = mode)
    // Only Mode.IN passes through clearedInput(); other modes keep the copy unchanged.
    meta.value = if (mode == Mode.IN) {
        withMode.clearedInput()
    } else {
        withMode
    }
    
}

fun onInitialStateChanged(
    meta: MutableState<PinMetaData>,
    state: DigitalState
) {
    meta.value = meta.value.copy(initialState = state)
}

fun onShutdownStateChanged(
    meta: MutableState<PinMetaData>,
    state: DigitalState
) {
    meta.value = meta.value.copy(shutdownState = state)
}

fun onInputPicked(
    meta: MutableState<PinMetaData>,
    showPicker: MutableState<Boolean>,
    identity: NodeIdentity
) {
    meta.value = meta.value.withInput(identity)
    // Hides the picker after the choice is stored.
    showPicker.value = false
}

fun onGpioPinPicked(
    meta: MutableState<PinMetaData>,
    pin: PinMetaData
) {
    // Replaces the whole metadata with the picked pin, dropping any unsaved edits.
    meta.value = pin
}
