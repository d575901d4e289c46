/*
 * Shows a small numeric text field for a node's value, hands every edit that parses as a Double to
 * the caller, and can show a save icon that writes the current number back. The field and the save
 * click share one remembered state holding the last number that parsed. On save, that number is
 * stamped with the current time and stored in one of two ways, chosen by the type of the node's
 * meta. The node selection is cleared afterwards.
 */
package ixdafen.zone.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.input.KeyboardType

import kotlin.time.Clock

import ixdafen.composeapp.generated.resources.Res
import ixdafen.composeapp.generated.resources.floppy_disk_duotone_regular_full
import ixdafen.composeapp.generated.resources.save_content_description
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.ScreenCore
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.krillapp.datapoint.filter.FilterMetaData
import ixdafen.zone.shared.krillapp.trigger.TriggerMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager

import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

@Composable
fun ManualEntry(
    node: Node,
    value: Double,
    showSaveButton: Boolean,
    enabled: Boolean = true,
    callback: (Double) -> Unit
) {
    // Both services come from Koin. The navigator is used only to clear the selection after a
    // save; the node manager performs the write.
    val navigator = koinInject<ScreenCore>()
    val nodeManager = koinInject<ClientNodeManager>()
    // Keyed on value: when the caller passes a different value, the state restarts from it and any
    // unsaved edit is dropped. Recomposing with the same value keeps the edit.
    val entry = remember(value) {
        mutableStateOf(value)
    }
    // The callback hears each accepted edit once, from onValueChange; the starting value is not
    // reported.
    Column(
        modifier = Modifier.wrapContentWidth(),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.PADDING_FORM_SMALL),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The text is always entry.value.toString(), so a typed 5 is shown as 5.0. Input that
            // fails to parse leaves the state unchanged, so the field keeps showing the last good
            // number.
            BasicTextField(
                value = entry.value.toString(),
                modifier = Modifier.width(CommonLayout.NUMBER_FORM_WIDTH).background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(CommonLayout.CORNER_RADIUS_SMALL)).border(CommonLayout.BORDER_THIN, MaterialTheme.colorScheme.outline.copy(alpha = 0.3f), RoundedCornerShape(CommonLayout.CORNER_RADIUS_SMALL)).padding(horizontal = CommonLayout.PADDING_FORM_MEDIUM, vertical = CommonLayout.PADDING_SMALL),
                enabled = enabled,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number
                ),
                singleLine = true,
                onValueChange = {
                    try {
                        entry.value = it.toDouble()
                        // The callback is only reached after a successful parse; a
                        // NumberFormatException skips both the state update and the callback.
                        callback(entry.value)
                    }catch (_:NumberFormatException){}
                },
                textStyle = MaterialTheme.typography.titleMedium.copy(
                    color = if (enabled) MaterialTheme.colorScheme.onSurface
                    else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
                )
            )

            // The save icon is composed only when showSaveButton is true.
            if (showSaveButton) {
                Box(
                    modifier = Modifier
                        .size(CommonLayout.GATE_ICON_SIZE)
                        .clickable {
                            // A DataPointMetaData node is left unchanged and gets a separate
                            // snapshot post. Trigger and filter metas instead get the snapshot
                            // copied into the meta, and the whole node is submitted. Any other
                            // meta type throws from inside the click handler.
                            when (val meta = node.meta){
                                is DataPointMetaData -> {
                                    // The timestamp is taken at click time in epoch milliseconds.
                                    // The value is the last accepted entry, not the value
                                    // parameter.
                                    val snapshot = Snapshot(
                                        timestamp = Clock.System.now().toEpochMilliseconds(),
                                        value = entry.value
                                    )
                                    nodeManager.postSnapshot(node, snapshot)
                                }
                                is TriggerMetaData -> {
                                    // The copy replaces only the snapshot; every other trigger
                                    // field is kept.
                                    val updatedMeta = meta.copy(
                                        snapshot = Snapshot(
                                            timestamp = Clock.System.now().toEpochMilliseconds(),
                                            value = entry.value
                                        )
                                    )
                                    nodeManager.submit(node.copy(meta = updatedMeta))
                                }
                                is FilterMetaData -> {
                                    // As in the trigger branch, only the filter's snapshot is
                                    // replaced before the node copy is submitted.
                                    val updatedMeta = meta.copy(
                                        snapshot = Snapshot(
                                            timestamp = Clock.System.now().toEpochMilliseconds(),
                                            value = entry.value
                                        )
                                    )
                                    nodeManager.submit(node.copy(meta = updatedMeta))
                                }
                                else -> throw Exception("unsupported meta gateType")
                            }
                            // This runs after each of the three handled branches. It is not
                            // reached when the else branch throws.
                            navigator.selectNode(null)
                                  },
                    contentAlignment = Alignment.Center
                ) {
                    // The save icon is tinted with the theme's primary color, and its content
                    // description comes from a string resource.
                    Image(
                        painter = painterResource(Res.drawable.floppy_disk_duotone_regular_full),
                        contentDescription = stringResource(Res.string.save_content_description),
                        modifier = Modifier.size(CommonLayout.ICON_SIZE_STANDARD),
                        colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.primary)
                    )
                }
            }
        }
    }
}
