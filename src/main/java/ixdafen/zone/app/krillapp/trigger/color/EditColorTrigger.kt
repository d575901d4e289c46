/*
 * Shows a node with color-trigger metadata in two ways: as a compact chip, or as an editor for its
 * red, green and blue ranges. The chip shows a swatch of the midpoint color, the node type's title
 * and any non-blank name. The editor keeps a local copy of the metadata in Compose state, and each
 * text or slider change replaces that copy. A LaunchedEffect keyed on the copy then sends the
 * node's latest state, with the new metadata, to the injected ClientNodeManager.
 */
package ixdafen.zone.app.krillapp.trigger.color

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RangeSlider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.NodeChipScaffold
import ixdafen.zone.app.title
import ixdafen.zone.shared.krillapp.trigger.color.ColorTriggerMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject

@Composable
fun ColorChip(node: Node) {
    // A safe cast: if the metadata is of another type, the chip shows only the title, with no
    // swatch or name.
    val meta = node.meta as? ColorTriggerMetaData
    // The flag is true only for a non-blank name, and the title color below uses the same test.
    NodeChipScaffold(node.type, !meta?.name.isNullOrBlank()) {
        if (meta != null) {
            // midpointArgb() is narrowed to Int and read by Color(Int) as packed ARGB.
            Box(
                Modifier
                    .size(24.dp)
                    .background(Color(meta.midpointArgb().toInt()), CircleShape)
            )
        }
        Column {
            Text(
                text = node.type.title(),
                color = if (!meta?.name.isNullOrBlank()) MaterialTheme.colorScheme.onSecondaryContainer else MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelLarge
            )
            meta?.name?.takeIf { it.isNotBlank() }?.let {
                Text(
                    text = it,
                    color = MaterialTheme.colorScheme.onSecondaryContainer,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

@Composable
fun EditColorTrigger(node: Node, asRow: Boolean) {
    val manager: ClientNodeManager = koinInject()
    // This hard cast throws if the metadata is not ColorTriggerMetaData. remember has no key, so
    // the state comes from node.meta once and is not reset if the node changes.
    var meta by remember { mutableStateOf(node.meta as ColorTriggerMetaData) }

    // This runs on first composition and after each metadata change, so an edit is sent even
    // before the user touches anything. It sits above the asRow return, so it also runs in row
    // mode. copy(meta = meta) keeps the other fields of the node's current state.
    LaunchedEffect(meta) {
        manager.edited(
            manager.readNodeState(node.id).value.copy(meta = meta)
        )
    }

    if (asRow) {
        ColorChip(node)
        return
    }

    Column(verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)) {
        OutlinedTextField(value = meta.name, onValueChange = { meta = meta.copy(name = it) }, modifier = Modifier.fillMaxWidth(), label = { Text("Name") })
        // This preview shows the midpoint of the current ranges and redraws after every slider
        // move.
        Box(
            Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(Color(meta.midpointArgb().toInt()), RoundedCornerShape(CommonLayout.CORNER_RADIUS_SMALL))
        )
        Text("Red: ${meta.rMin} – ${meta.rMax}", color = Color(0xFFD32F2F), style = MaterialTheme.typography.labelMedium)
        // The slider reports floats, and toInt truncates, so 127.9 is stored as 127. valueRange
        // keeps each bound within 0..255, and the green and blue sliders below work the same way.
        RangeSlider(meta.rMin.toFloat()..meta.rMax.toFloat(), { meta = meta.copy(rMin = it.start.toInt(), rMax = it.endInclusive.toInt()) }, valueRange = 0f..255f, colors = SliderDefaults.colors(thumbColor = Color(0xFFD32F2F), activeTrackColor = Color(0xFFD32F2F)))
        Text("Green: ${meta.gMin} – ${meta.gMax}", color = Color(0xFF388E3C), style = MaterialTheme.typography.labelMedium)
        RangeSlider(meta.gMin.toFloat()..meta.gMax.toFloat(), { meta = meta.copy(gMin = it.start.toInt(), gMax = it.endInclusive.toInt()) }, valueRange = 0f..255f, colors = SliderDefaults.colors(thumbColor = Color(0xFF388E3C), activeTrackColor = Color(0xFF388E3C)))
        Text("Blue: ${meta.bMin} – ${meta.bMax}", color = Color(0xFF1976D2), style = MaterialTheme.typography.labelMedium)
        RangeSlider(meta.bMin.toFloat()..meta.bMax.toFloat(), { meta = meta.copy(bMin = it.start.toInt(), bMax = it.endInclusive.toInt()) }, valueRange = 0f..255f, colors = SliderDefaults.colors(thumbColor = Color(0xFF1976D2), activeTrackColor = Color(0xFF1976D2)))
    }
}
