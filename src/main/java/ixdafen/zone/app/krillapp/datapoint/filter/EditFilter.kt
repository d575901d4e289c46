/*
 * Compose UI for filter nodes: a chip that summarises a filter's type and value, and an editor for
 * its FilterMetaData. The editor keeps its own copy of the meta in state. The manual value field
 * and the input selector each replace that copy through copy(). Every new copy restarts the
 * LaunchedEffect, which writes it into the node manager's current node.
 */
package ixdafen.zone.app.krillapp.datapoint.filter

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
import androidx.compose.ui.Modifier
import kotlin.time.Clock
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.TitledChip
import ixdafen.zone.app.dataSourceOrValueLabel
import ixdafen.zone.app.krillapp.executor.InputNodeSelectorSection
import ixdafen.zone.app.ui.ManualEntry
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.krillapp.datapoint.filter.FilterMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject

@Composable
fun FilterChip(node: Node) {
    // A safe cast, so a node whose meta is not FilterMetaData gets empty inputs and a value of 0.0
    // here.
    val meta = node.meta as? FilterMetaData
    // A missing or non-numeric snapshot value falls back to 0.0, so "abc" shows as 0.0.
    val value = meta?.snapshot?.value?.toDoubleOrNull() ?: 0.0
    val inputs = meta?.inputs ?: emptyList()
    val label = dataSourceOrValueLabel(inputs, value)
    // Filter types not listed here get a null detail and pass that to TitledChip.
    val detail = when (node.type) {
        IxdafenApp.DataPoint.Filter.DiscardAbove -> "Discard above $label"
        IxdafenApp.DataPoint.Filter.DiscardBelow -> "Discard below $label"
        IxdafenApp.DataPoint.Filter.Deadband -> "Deadband ±$label"
        IxdafenApp.DataPoint.Filter.Debounce -> "Debounce $label ms"
        else -> null
    }
    TitledChip(node, detail)
}

@Composable
fun EditFilter(node: Node) {
    val nodeManager = koinInject<ClientNodeManager>()
    // The cast throws if the meta is not FilterMetaData, so this editor needs a filter node.
    // remember has no key, so the meta is read from node only once and later edits live in this
    // state.
    val meta = remember { mutableStateOf(node.meta as FilterMetaData) }
    // Parsed the same way as in FilterChip, with 0.0 when the value is missing or not a number.
    val value = meta.value.snapshot.value.toDoubleOrNull() ?: 0.0

    // Push every metadata change into the node manager.
    LaunchedEffect(meta.value) {
        // This also runs on first composition, so the unchanged meta is pushed once when the
        // editor opens. Reading the node's current state keeps its other fields current and
        // replaces only meta. Nothing is pushed once the node stops being available.
        if (!nodeManager.nodeAvailable(node.id)) return@LaunchedEffect
        val currentNode = nodeManager.readNodeState(node.id).value
        // Only meta is taken from local state. Every other field comes from the manager's current
        // copy of the node.
        nodeManager.edited(currentNode.copy(meta = meta.value))
    }

    val hasInputs = meta.value.inputs.isNotEmpty()
    Column(verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM)) {
        Row(modifier = Modifier.fillMaxWidth().padding(vertical = CommonLayout.PADDING_LARGE)) {
            FilterChip(node)
        }
        Row(modifier = Modifier.fillMaxWidth()) {
            // The fourth argument is !hasInputs, so it flips as soon as one input is wired.
            ManualEntry(node, value, false, !hasInputs) {
                // Each manual entry gets a new Snapshot stamped with the current epoch
                // milliseconds. The new meta value restarts the LaunchedEffect, which pushes it.
                meta.value = meta.value.copy(snapshot = Snapshot(Clock.System.now().toEpochMilliseconds(), it))
            }
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        Text(
            text = "This filter compares each reading against the value above. Set it manually, or wire an input node below to read the filter value live from a data source. While an input is connected the manual field is disabled and its value is ignored; remove all inputs to enter the value by hand again.",
            modifier = Modifier.fillMaxWidth().padding(vertical = CommonLayout.PADDING_SMALL),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        // A changed input list replaces meta, which restarts the effect and pushes the new inputs.
        // An empty list makes hasInputs false again.
        InputNodeSelectorSection(
            meta.value.inputs,
            nodeManager,
            { newInputs ->
                meta.value = meta.value.copy(inputs = newInputs)
            }
        )
    }
}
