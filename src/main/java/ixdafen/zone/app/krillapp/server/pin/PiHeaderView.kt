/*
 * Shows a board's pins in two columns under the host's model name and sends taps on a pin to the
 * caller's handler. PiHeaderView splits the list by index parity into the two columns and draws
 * each pin with PinRow. PinRow puts a status dot and a PinLabel side by side, choosing their order
 * from the pin number's parity. The label takes clicks unless the pin is ground or power, and the
 * dot is given a handler only for GPIO pins.
 */
package ixdafen.zone.app.krillapp.server.pin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

import ixdafen.zone.app.CommonLayout
import ixdafen.zone.shared.krillapp.server.HardwareType
import ixdafen.zone.shared.krillapp.server.ServerMetaData
import ixdafen.zone.shared.krillapp.server.pin.PinMetaData
import ixdafen.zone.shared.node.DigitalState
import ixdafen.zone.shared.node.Node

@Composable
fun PiHeaderView(
    host: Node,
    pins: List<PinMetaData>,
    onClick: (PinMetaData) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize()
            .padding(CommonLayout.PADDING_LARGE),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The cast requires host.meta to be a ServerMetaData; any other type throws
        // ClassCastException during composition.
        Text(
            (host.meta as ServerMetaData).model,
            modifier = Modifier.padding(bottom = CommonLayout.PADDING_SMALL),
            style = MaterialTheme.typography.titleMedium
        )
        // Two columns
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_LARGE),
            verticalAlignment = Alignment.Top
        ) {
            // Left column (pins at even list indices)
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(CommonLayout.PADDING_EXTRA_SMALL),
                horizontalAlignment = Alignment.Start
            ) {
                // The split uses list position, not pin number. With pins 1 to 40 listed in order,
                // index 0 (pin 1) goes left and index 1 (pin 2) goes right, so this column holds
                // pins 1, 3, 5 and so on.
                pins.filterIndexed { index, _ -> index % 2 == 0 }.forEach { pin ->
                    PinRow(pin, onClick)
                }
            }

            // Right column (pins at odd list indices)
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(CommonLayout.PADDING_EXTRA_SMALL),
                horizontalAlignment = Alignment.Start
            ) {
                pins.filterIndexed { index, _ -> index % 2 == 1 }.forEach { pin ->
                    PinRow(pin, onClick)
                }
            }
        }
    }
}


@Composable
fun PinRow(meta: PinMetaData, onClick: (PinMetaData) -> Unit) {
    // Sides come from the pin number, not the column. In the ordered 1 to 40 example, left-column
    // pins are odd, so isLeft is false there and the label comes before the dot.
    val isLeft = meta.pinNumber % 2 == 0
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(
                IntrinsicSize.Min
            ).padding(vertical = CommonLayout.PADDING_EXTRA_SMALL),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // For odd pin numbers the label comes first, with the dot to its right.
        if (!isLeft) {
            PinLabel(meta) { onClick(meta) }
            Spacer(Modifier.width(CommonLayout.SPACING_SMALL))
        }
        // An ON pin gets a spacer on both sides of its dot, which widens the gap around it by two
        // SPACING_SMALL.
        if (meta.state == DigitalState.ON)
            Spacer(Modifier.width(CommonLayout.SPACING_SMALL))
        // takeIf yields null for non-GPIO pins, so the dot gets no handler. The lambda ignores its
        // argument and always reports this row's meta.
        HardwareStatusDot(
            modifier = Modifier,
            dotSize = CommonLayout.PIN_DOT_SIZE_MEDIUM,
            meta = meta,
            onClick = { _: PinMetaData -> onClick(meta) }.takeIf { meta.hardwareType == HardwareType.GPIO },
        )
        if (meta.state == DigitalState.ON)
            Spacer(Modifier.width(CommonLayout.SPACING_SMALL))
        // For even pin numbers the dot comes first and the label follows, mirroring odd rows.
        if (isLeft) {
            Spacer(Modifier.width(CommonLayout.SPACING_SMALL))
            PinLabel(meta) { onClick(meta) }
        }
    }
}

@Composable
fun PinLabel(meta: PinMetaData, onClick: (PinMetaData) -> Unit) {
    // Ground and power pins cannot be picked, by their label nor by their dot (PinRow).
    val isClickable = meta.hardwareType != HardwareType.GROUND
            && meta.hardwareType != HardwareType.POWER
    // An empty name falls back to "GPIO <address>". The replacements drop fixed substrings, for
    // example "PCM_FS/PWM1" becomes "PCM_FS", and trim removes spaces they leave at the ends.
    val label = meta.name.ifEmpty { "GPIO ${meta.address}" }
        .replace("EEPROM", "")
        .replace("/PWM0", "")
        .replace("PCM_FS/PWM1", "PCM_FS")
        .trim()
    // The label stays on one line and ends in an ellipsis rather than wrapping. Non-clickable pins
    // get a plain Modifier with no click handling.
    Text(
        label,
        modifier = if (isClickable) Modifier.clickable {
            onClick(meta)
        } else Modifier,
        fontSize = 12.sp,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1
    )
}
