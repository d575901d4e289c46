/*
 * Renders a trigger node as a summary chip and as an editor for its threshold and input nodes.
 * TriggerChip builds its text from the node's TriggerMetaData, while EditTrigger keeps a local
 * copy of that metadata in Compose state. Typing a threshold or changing the selected inputs
 * replaces that copy, and a keyed effect then writes it back to the stored node through
 * ClientNodeManager.
 */
package ixdafen.zone.app.krillapp.trigger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlin.time.Clock
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.dataSourceOrValueLabel
import ixdafen.zone.app.TitledChip
import ixdafen.zone.app.krillapp.executor.InputNodeSelectorSection
import ixdafen.zone.app.ui.ManualEntry
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.krillapp.trigger.TriggerMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject

@Composable
fun TriggerChip(
    node: Node
) {
    val meta = node.meta as? TriggerMetaData
    // A snapshot value that is missing or not numeric falls back to 0.0, so "abc" shows as a
    // threshold of 0.0.
    val threshold = meta?.snapshot?.value?.toDoubleOrNull() ?: 0.0
    val label = dataSourceOrValueLabel(meta?.inputs ?: emptyList(), threshold)
    // Only HighThreshold and LowThreshold get a description; any other type passes null to
    // TitledChip.
    val typeText = when (node.type) {
        IxdafenApp.Trigger.HighThreshold -> "Fires when ≥ $label"
        IxdafenApp.Trigger.LowThreshold -> "Fires when ≤ $label"
        else -> null
    }
    TitledChip(
        node, typeText
    )
}

@Composable
fun EditTrigger(
    node: Node, asRow: Boolean
) {
    val nodeManager = koinInject<ClientNodeManager>()
    // The unchecked cast throws if the node's meta is not TriggerMetaData, and remember has no
    // key, so this state is seeded from node only on first composition.
    val meta = remember { mutableStateOf(node.meta as TriggerMetaData) }
    val threshold = meta.value.snapshot.value.toDoubleOrNull() ?: 0.0

    // Persist every local metadata change back to the node
    LaunchedEffect(meta.value) {
        // Copying into the node state read from the manager keeps the other fields as currently
        // stored rather than those of the node parameter; the effect also runs once on first
        // composition, saving the unchanged meta.
        nodeManager.edited(nodeManager.readNodeState(node.id).value.copy(meta = meta.value))
    }

    if (asRow) {
        // Row mode shows the chip only, built from the node parameter rather than the local meta.
        TriggerChip(node)
    } else {
        // Any connected input disables manual entry, because the threshold is then read from the
        // input.
        val hasInputs = meta.value.inputs.isNotEmpty()
        Column(
            verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM),
            horizontalAlignment = Alignment.Start,
        ) {
            // Title/type row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                TriggerChip(node)
            }
            // Threshold value row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // No save button is needed, since each callback stamps a new Snapshot with the
                // current epoch milliseconds, and the changed meta re-keys the effect that
                // persists it.
                ManualEntry(
                    node = node,
                    value = threshold,
                    showSaveButton = false,
                    enabled = !hasInputs,
                    callback = { value ->
                        meta.value = meta.value.copy(
                            snapshot = Snapshot(
                                Clock.System.now().toEpochMilliseconds(),
                                value
                            )
                        )
                    }
                )
            }
            HorizontalDivider(
                color = MaterialTheme.colorScheme.outlineVariant
            )
            Text(
                text = "This trigger fires by comparing against a threshold value. Set it manually above, or wire an input node below to read the threshold live from a data source. While an input is connected the manual field is disabled and its value is ignored; remove all inputs to enter the threshold by hand again.",
                modifier = Modifier.fillMaxWidth().padding(
                    vertical = CommonLayout.PADDING_SMALL
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            // Input Node selector section
            InputNodeSelectorSection(
                meta.value.inputs, nodeManager, onInputsChange = { selectedIds ->
                    meta.value = meta.value.copy(inputs = selectedIds)
                }
            )
        }
    }
}
