/*
 * Shows a serial device node two ways: a compact chip that sums up name, port, baud rate and
 * command, and an editor where every field writes into one remembered SerialDeviceMetaData state.
 * Each edit replaces that state with a copy. The new value re-keys a LaunchedEffect, which pushes
 * the meta into the node manager's current state for the node. Preset chips, the SerialOption rows
 * built on HorizontalOptionSelector, and the input selector all feed that same state, so the
 * latest copy always holds every field.
 */
package ixdafen.zone.app.krillapp.server.serialdevice

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import ixdafen.composeapp.generated.resources.Res
import ixdafen.composeapp.generated.resources.baud_rate
import ixdafen.composeapp.generated.resources.data_bits
import ixdafen.composeapp.generated.resources.device_name
import ixdafen.composeapp.generated.resources.device_type
import ixdafen.composeapp.generated.resources.encoding
import ixdafen.composeapp.generated.resources.enter_device_name
import ixdafen.composeapp.generated.resources.flow_control
import ixdafen.composeapp.generated.resources.parity
import ixdafen.composeapp.generated.resources.read_interval_ms
import ixdafen.composeapp.generated.resources.read_interval_supporting_text
import ixdafen.composeapp.generated.resources.select_device_write_data
import ixdafen.composeapp.generated.resources.send_command
import ixdafen.composeapp.generated.resources.send_command_hint
import ixdafen.composeapp.generated.resources.serial_device
import ixdafen.composeapp.generated.resources.serial_port_settings
import ixdafen.composeapp.generated.resources.serial_read_info
import ixdafen.composeapp.generated.resources.serial_write_info
import ixdafen.composeapp.generated.resources.stop_bits
import ixdafen.composeapp.generated.resources.terminator
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.NodeChipScaffold
import ixdafen.zone.app.krillapp.executor.InputNodeSelectorSection
import ixdafen.zone.app.krillapp.executor.executorTextFieldColors
import ixdafen.zone.app.ui.HorizontalOptionSelector
import ixdafen.zone.app.ui.SectionHeading
import ixdafen.zone.shared.krillapp.server.serialdevice.SerialDeviceMetaData
import ixdafen.zone.shared.krillapp.server.serialdevice.SerialEncoding
import ixdafen.zone.shared.krillapp.server.serialdevice.SerialFlowControl
import ixdafen.zone.shared.krillapp.server.serialdevice.SerialParity
import ixdafen.zone.shared.krillapp.server.serialdevice.SerialTerminator
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

/** The baud rates offered; a device set to another rate keeps it, with no chip checked. */
private val baudRates = listOf(1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200)

/**
 * Reads meta straight from the node passed in, so the chip changes only when a new node value is
 * handed to it.
 */
@Composable
fun SerialDeviceChip(node: Node) {
    // Nodes whose meta is not SerialDeviceMetaData render no chip at all.
    val meta = node.meta as? SerialDeviceMetaData ?: return
    // A device counts as configured once it has a port.
    NodeChipScaffold(node.type, meta.port.isNotEmpty()) {
        // weight comes from the scope that the scaffold's content lambda runs in, and makes the
        // text column take the space left along that axis.
        Column(modifier = Modifier.weight(1f)) {
            // A device with an empty name falls back to the generic serial device label.
            Text(meta.name.ifEmpty { stringResource(Res.string.serial_device) })
            Text(
                buildString {
                    // For example, port "/dev/ttyUSB0", 9600 baud and command "R" read
                    // "/dev/ttyUSB0 • 9600 baud • R". With an empty port and command this becomes
                    // "No port • 9600 baud".
                    append(meta.port.ifEmpty { "No port" })
                    append(" • ${meta.baudRate} baud")
                    // The command part is left out when the command is empty, so no trailing
                    // separator is shown.
                    if (meta.sendCommand.isNotEmpty()) append(" • ${meta.sendCommand}")
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Edits stay in local state first. The manager sees them only through the effect below, never
 * straight from a field callback.
 */
@Composable
fun EditSerialDevice(node: Node) {
    // The same manager is used to push edits and is also handed to the input selector at the
    // bottom.
    val nodeManager = koinInject<ClientNodeManager>()
    // The cast throws if node.meta is not SerialDeviceMetaData, unlike the chip, which just
    // returns. The state is seeded once from the node passed in.
    val meta = remember { mutableStateOf(node.meta as SerialDeviceMetaData) }

    // Runs on first composition and after every edit; only meta is replaced in the manager's
    // current node. Nothing is sent once the node is gone.
    LaunchedEffect(meta.value) {
        // The key is compared by data-class equality. An edit that leaves every field equal, such
        // as tapping the chip that is already checked, does not run the effect again.
        if (nodeManager.nodeAvailable(node.id)) {
            // .value takes the flow's latest state when the effect runs. Only the meta part of
            // that state comes from this editor.
            nodeManager.edited(nodeManager.readNodeState(node.id).value.copy(meta = meta.value))
        }
    }

    // The colours are read once and shared by every text field, so all fields look the same.
    val textFieldColors = executorTextFieldColors()
    // Every field and section below sits in one column with medium spacing. The editor's outer
    // container supplies the scrolling.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM)
    ) {
        // Each keystroke makes a new meta copy. For example, typing "pump" sends four separate
        // edits to the manager.
        OutlinedTextField(
            value = meta.value.name,
            onValueChange = { meta.value = meta.value.copy(name = it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(Res.string.device_name)) },
            placeholder = { Text(stringResource(Res.string.enter_device_name)) },
            colors = textFieldColors,
        )

        // A preset fills the port settings and command of an Atlas EZO board; its note tells what
        // the board replies.
        SectionHeading("Atlas EZO preset")
        // The row scrolls sideways so every preset stays reachable on a narrow screen.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)
        ) {
            // A preset chip is checked whenever the device type text equals its label, including a
            // label typed by hand into the device type field below.
            atlasEzoPresets.forEach { preset ->
                FilterChip(
                    selected = meta.value.deviceType == preset.label,
                    onClick = { meta.value = meta.value.withPreset(preset) },
                    label = { Text(preset.label) }
                )
            }
        }
        // Only the first preset whose label matches shows its note. No note appears when the
        // device type matches no preset.
        atlasEzoPresets.firstOrNull { it.label == meta.value.deviceType }?.let {
            // Same muted small style as the chip's second line.
            Text(it.outputNote, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }

        // Editing this text away from a preset label unchecks that chip and hides its note. The
        // port settings the preset filled in stay as they are.
        OutlinedTextField(
            value = meta.value.deviceType,
            onValueChange = { meta.value = meta.value.copy(deviceType = it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(Res.string.device_type)) },
            colors = textFieldColors,
        )

        // Every setting under this heading is a fixed choice list except the port, which is free
        // text.
        SectionHeading(stringResource(Res.string.serial_port_settings))
        // Clearing the port makes the chip show "No port" and turns the device back to
        // unconfigured.
        OutlinedTextField(
            value = meta.value.port,
            onValueChange = { meta.value = meta.value.copy(port = it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Port") },
            placeholder = { Text("/dev/ttyUSB0") },
            singleLine = true,
            colors = textFieldColors,
        )
        // Each chip row hands the tapped value back, and the lambda stores it with copy.
        SerialOption(Res.string.baud_rate, baudRates, meta.value.baudRate) { meta.value = meta.value.copy(baudRate = it) }
        // Data bits are limited to 5 through 8.
        SerialOption(Res.string.data_bits, listOf(5, 6, 7, 8), meta.value.dataBits) { meta.value = meta.value.copy(dataBits = it) }
        // Stop bits are offered only as 1 or 2.
        SerialOption(Res.string.stop_bits, listOf(1, 2), meta.value.stopBits) { meta.value = meta.value.copy(stopBits = it) }
        // Enum rows list entries in declaration order and label each chip with its toString.
        SerialOption(Res.string.parity, SerialParity.entries, meta.value.parity) { meta.value = meta.value.copy(parity = it) }
        SerialOption(Res.string.flow_control, SerialFlowControl.entries, meta.value.flowControl) { meta.value = meta.value.copy(flowControl = it) }
        SerialOption(Res.string.encoding, SerialEncoding.entries, meta.value.encoding) { meta.value = meta.value.copy(encoding = it) }
        SerialOption(Res.string.terminator, SerialTerminator.entries, meta.value.terminator) { meta.value = meta.value.copy(terminator = it) }

        // Divides the port settings from the command and read settings.
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        // A non-empty command also shows on the chip's second line.
        OutlinedTextField(
            value = meta.value.sendCommand,
            onValueChange = { meta.value = meta.value.copy(sendCommand = it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(Res.string.send_command)) },
            supportingText = { Text(stringResource(Res.string.send_command_hint)) },
            singleLine = true,
            colors = textFieldColors,
        )
        // An empty field, or text that is not a number, is stored as 0: read only when run.
        OutlinedTextField(
            value = if (meta.value.readIntervalMs > 0) meta.value.readIntervalMs.toString() else "",
            onValueChange = { meta.value = meta.value.copy(readIntervalMs = it.filter(Char::isDigit).toLongOrNull() ?: 0L) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(Res.string.read_interval_ms)) },
            supportingText = { Text(stringResource(Res.string.read_interval_supporting_text)) },
            singleLine = true,
            colors = textFieldColors,
        )
        // These two hint texts are fixed resources and do not depend on meta.
        Text(stringResource(Res.string.serial_read_info), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        Text(stringResource(Res.string.serial_write_info), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)

        // Divides the read and write settings from the choice of nodes that supply data to write.
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        Text(stringResource(Res.string.select_device_write_data))
        // The selector hands back the whole inputs list, which replaces the old one.
        InputNodeSelectorSection(meta.value.inputs, nodeManager) { meta.value = meta.value.copy(inputs = it) }
    }
}

/** A labelled row of option chips, one per value. */
@Composable
private fun <T> SerialOption(label: StringResource, options: List<T>, selected: T, onSelected: (T) -> Unit) {
    // The label sits above its chips, with small padding below it.
    Column {
        Text(stringResource(label), modifier = Modifier.padding(bottom = CommonLayout.PADDING_SMALL))
        // Selection uses equality, so an Int option is checked only when it equals the stored
        // value exactly.
        HorizontalOptionSelector(options, selected, onSelected)
    }
}
