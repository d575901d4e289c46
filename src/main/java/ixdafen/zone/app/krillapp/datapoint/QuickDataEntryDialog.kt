/*
 * Shows a dialog for entering a new value for a data-point node and posting it as a snapshot
 * stamped with the current time. QuickDataEntryDialog keeps the edited value as state, seeded from
 * the node's current snapshot. It passes that value to DataPointValueEntry, which picks an input
 * by data type and reports each edit back through onValue. Colors travel as the decimal string of
 * a packed 0xRRGGBB integer: ColorEntry unpacks it into three sliders, and packedColor repacks it
 * after each slider move.
 */
package ixdafen.zone.app.krillapp.datapoint

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.ScreenCore
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.datapoint.DataType
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager
import kotlin.time.Clock
import org.koin.compose.koinInject

@Composable
fun QuickDataEntryDialog(
    node: Node,
    onDismiss: () -> Unit,
) {
    val nodeManager: ClientNodeManager = koinInject()
    val screenCore: ScreenCore = koinInject()
    // If the node's meta is not DataPointMetaData, the composable returns before drawing anything,
    // so no dialog appears and onDismiss is not called.
    val data = node.meta as? DataPointMetaData ?: return

    // Keyed on node.id, so edits survive recomposition for the same node but reset to the snapshot
    // value when a different node is passed in.
    var value by remember(node.id) { mutableStateOf(data.snapshot.value) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            // An empty value is not posted: Push stays disabled until something is entered.
            TextButton(enabled = value.isNotEmpty(), onClick = {
                nodeManager.postSnapshot(
                    node,
                    Snapshot(Clock.System.now().toEpochMilliseconds(), value),
                )
                onDismiss()
            }) { Text("Push") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM)) {
                Box(
                    modifier = Modifier.fillMaxWidth().clickable {
                        // The dialog is dismissed first; then the node is selected and the editor
                        // view is opened for it.
                        onDismiss()
                        screenCore.selectNode(node.id)
                        screenCore.viewEditor()
                    },
                ) {
                    DataPointChip(node)
                }
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                DataPointValueEntry(
                    dataType = data.dataType,
                    value = value,
                    onValue = { value = it },
                )
            }
        },
    )
}

@Composable
fun DataPointValueEntry(
    dataType: DataType,
    value: String,
    enabled: Boolean = true,
    onValue: (String) -> Unit,
) {
    // DIGITAL renders no input, so in QuickDataEntryDialog the value stays the node's current
    // snapshot value, and Push posts it unchanged if it is non-empty.
    when (dataType) {
        DataType.TEXT, DataType.JSON -> OutlinedTextField(
            value = value,
            onValueChange = onValue,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Value") },
            enabled = enabled,
            minLines = 6,
        )
        // An edit that does not parse as a double is dropped and the field keeps its previous
        // text, so "12.5" is accepted and "12a" is ignored. Empty text is let through so the field
        // can be cleared.
        DataType.DOUBLE -> OutlinedTextField(
            value = value,
            onValueChange = { if (it.isEmpty() || it.toDoubleOrNull() != null) onValue(it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Value") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            enabled = enabled,
        )
        DataType.COLOR -> ColorEntry(value = value, enabled = enabled, onValue = onValue)
        DataType.DIGITAL -> {}
    }
}

// Packs the channels as a 0xRRGGBB integer string.
fun packedColor(r: Float, g: Float, b: Float): String =
    ((r.toInt() shl 16) or (g.toInt() shl 8) or b.toInt()).toString()

@Composable
private fun ColorEntry(value: String, enabled: Boolean, onValue: (String) -> Unit) {
    // Any text that toLong cannot parse, including an empty string, falls back to 0, which is
    // black. The mask keeps only the low 24 bits, so "16711680" gives r=255, g=0, b=0.
    val colorLong = try {
        value.toLong() and 0xFFFFFFL
    } catch (_: Exception) {
        0L
    }
    // Keyed on value, so when the parent feeds the repacked string back, the channels are rebuilt
    // from it. A slider dragged to 127.6 is packed as 127 and then snaps to 127.0 on that round
    // trip.
    var r by remember(value) { mutableStateOf(((colorLong shr 16) and 0xFF).toFloat()) }
    var g by remember(value) { mutableStateOf(((colorLong shr 8)  and 0xFF).toFloat()) }
    var b by remember(value) { mutableStateOf(( colorLong         and 0xFF).toFloat()) }

    // The swatch forces alpha to 0xFF, so it is drawn fully opaque whatever the channel values
    // are.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(
                Color(
                    (0xFF shl 24) or (r.toInt() shl 16) or (g.toInt() shl 8) or b.toInt()
                ),
                RoundedCornerShape(8.dp),
            ),
    )
    Spacer(Modifier.height(8.dp))
    Text("R: ${r.toInt()}", color = Color(0xFFD32F2F), style = MaterialTheme.typography.labelMedium)
    // The channel is assigned before packedColor reads it, so the reported string already includes
    // the new slider value.
    Slider(value = r, onValueChange = { r = it; onValue(packedColor(r, g, b)) }, enabled = enabled, valueRange = 0f..255f, colors = SliderDefaults.colors(thumbColor = Color(0xFFD32F2F), activeTrackColor = Color(0xFFD32F2F)))
    Text("G: ${g.toInt()}", color = Color(0xFF388E3C), style = MaterialTheme.typography.labelMedium)
    Slider(value = g, onValueChange = { g = it; onValue(packedColor(r, g, b)) }, enabled = enabled, valueRange = 0f..255f, colors = SliderDefaults.colors(thumbColor = Color(0xFF388E3C), activeTrackColor = Color(0xFF388E3C)))
    Text("B: ${b.toInt()}", color = Color(0xFF1976D2), style = MaterialTheme.typography.labelMedium)
    Slider(value = b, onValueChange = { b = it; onValue(packedColor(r, g, b)) }, enabled = enabled, valueRange = 0f..255f, colors = SliderDefaults.colors(thumbColor = Color(0xFF1976D2), activeTrackColor = Color(0xFF1976D2)))
}
