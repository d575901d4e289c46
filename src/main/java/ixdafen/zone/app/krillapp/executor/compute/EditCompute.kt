/*
 * Compose UI that shows and edits a compute node's metadata: an operation, a time range and a list
 * of inputs. ComputeChip and ComputeRow draw a read-only summary through
 * ComputeConfigDisplayContent. EditCompute draws that same summary above an options panel and an
 * input selector. All three parts read one remembered ComputeMetaData state, and every user choice
 * replaces that state with a modified copy. A LaunchedEffect keyed on the state then writes the
 * new metadata into the node through ClientNodeManager.edited.
 */
package ixdafen.zone.app.krillapp.executor.compute

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import ixdafen.zone.app.ChipBodyContainer
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.EmojiText
import ixdafen.zone.app.NodeChipScaffold
import ixdafen.zone.app.krillapp.executor.InputNodeSelectorSection
import ixdafen.zone.app.krillapp.executor.SourceNodeReference
import ixdafen.zone.shared.krillapp.executor.compute.ComputeMetaData
import ixdafen.zone.shared.krillapp.executor.compute.ComputeOperation
import ixdafen.zone.shared.krillapp.executor.compute.ComputeTimeRange
import ixdafen.zone.shared.krillapp.executor.compute.title
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject

/**
 * Renders a chip representation of a compute node in a chip scaffold.
 */
@Composable
fun ComputeChip(node: Node) {
    val nodeManager: ClientNodeManager = koinInject()

    (node.meta as? ComputeMetaData)?.let { data ->
        NodeChipScaffold(node.type) {
            // This runs only when node.meta is a ComputeMetaData; for any other type the safe cast
            // yields null and the chip draws nothing. The chip passes wrapInContainer = false,
            // while the editor keeps the default of true.
            ComputeConfigDisplayContent(data, nodeManager, wrapInContainer = false)
        }
    }
}

/**
 * Renders the edit content for a compute node.
 */
@Composable
fun EditCompute(node: Node) {
    EditComputeContent(node = node)
}

/**
 * Edit content:
 * - current config display
 * - operation options (radio)
 * - time range options (radio)
 * - input node selector list
 */
@Composable
private fun EditComputeContent(node: Node) {
    // The node manager is used here both to write edits back and to resolve input node references
    // in the summary and the selector.
    val nodeManager: ClientNodeManager = koinInject()
    // remember has no key, so the state is seeded once from the node given at first composition
    // and later changes to the node's meta are not picked up. Precondition: node.meta must be a
    // ComputeMetaData, because the hard cast throws otherwise, unlike the safe cast in
    // ComputeChip.
    val meta = remember {
        mutableStateOf(node.meta as ComputeMetaData)
    }
    // Push every meta change back to the node manager
    LaunchedEffect(meta.value) {
        // The effect also runs on first composition and writes back the unchanged meta. It reads
        // the manager's current node and copies only meta into it, so other node fields keep their
        // latest values. If the node is no longer available, the edit is dropped.
        if (nodeManager.nodeAvailable(node.id)) {
            val current = nodeManager.readNodeState(node.id).value
            nodeManager.edited(current.copy(meta = meta.value))
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM),
        horizontalAlignment = Alignment.Start
    ) {
        // The summary reads meta.value, so it recomposes on every edit and always mirrors the
        // pending configuration.
        ComputeConfigDisplayContent(
            config = meta.value,
            nodeManager = nodeManager
        )

        // Each callback swaps in a whole new copy instead of mutating in place, so the state and
        // the effect key both change. For example, picking a new range keeps the current operation
        // and inputs and changes only range.
        ComputeOptionsPanel(
            selectedOperation = meta.value.operation,
            selectedRange = meta.value.range,
            onOperationChange = { meta.value = meta.value.copy(operation = it) },
            onRangeChange = { meta.value = meta.value.copy(range = it) }
        )

        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

        // The selector hands back the full new input list, which replaces inputs wholesale.
        InputNodeSelectorSection(
            selectedInputs = meta.value.inputs,
            nodeManager = nodeManager,
            onInputsChange = { meta.value = meta.value.copy(inputs = it) }
        )
    }
}

/**
 * Row wrapper that resolves a node id from [ClientNodeManager] and renders [ComputeChip].
 */
@Composable
fun ComputeRow(id: String) {
    val nodeManager: ClientNodeManager = koinInject()
    // An unknown or unavailable id renders nothing instead of failing.
    if (nodeManager.nodeAvailable(id)) {
        val node = nodeManager.readNodeState(id).value
        ComputeChip(node)
    }
}

/**
 * Shared content transformation visualization:
 * [Source] -> [Operation]
 */
@Composable
private fun ComputeConfigDisplayContent(
    config: ComputeMetaData,
    nodeManager: ClientNodeManager,
    wrapInContainer: Boolean = true
) {
    ChipBodyContainer(wrapInContainer) {
        Column(
            modifier = Modifier.padding(CommonLayout.PADDING_MEDIUM),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Horizontal scrolling keeps a long input reference and the operation badge on one
            // line instead of wrapping.
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only the first input is shown, even when several are configured.
                if (config.inputs.isNotEmpty()) {
                    val firstInput = config.inputs.first()
                    SourceNodeReference(firstInput.nodeId, nodeManager, prefix = "In")
                } else {
                    // Placeholder for the case where no input has been picked yet.
                    EmojiText(
                        "\uD83D\uDD0D No input",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }

                // Arrow
                EmojiText("\u27A1\uFE0F", style = MaterialTheme.typography.titleMedium)

                // Output/Operation
                Surface(
                    shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_SMALL),
                    color = MaterialTheme.colorScheme.primaryContainer
                ) {
                    Column(
                        modifier = Modifier.padding(
                            horizontal = CommonLayout.PADDING_SMALL,
                            vertical = CommonLayout.PADDING_EXTRA_SMALL
                        ),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The badge stacks the operation title over the range title, which is
                        // lowercased and drawn at 70% alpha as secondary text.
                        Text(
                            text = title(config.operation),
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onPrimaryContainer
                        )
                        Text(
                            text = title(config.range).lowercase(),
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.7f)
                        )
                    }
                }
            }

            // This hint appears only while inputs is empty and uses the current operation and
            // range titles. For an operation titled X and a range titled Y it reads "Configure:
            // [Input]", an arrow, then "X (Y)".
            if (config.inputs.isEmpty()) {
                Spacer(Modifier.height(CommonLayout.SPACING_SMALL))
                Text(
                    text = "Configure: [Input] \u2192 ${title(config.operation)} (${title(config.range)})",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}

/**
 * Two equal-width columns of radio options, one for operations and one for time ranges. NONE is
 * filtered out of both, so it can't be picked here, and if the current value is NONE no button
 * appears selected. The caller owns the selection, and this panel only reports clicks through the
 * two callbacks.
 */
@Composable
private fun ComputeOptionsPanel(
    selectedOperation: ComputeOperation,
    selectedRange: ComputeTimeRange,
    onOperationChange: (ComputeOperation) -> Unit,
    onRangeChange: (ComputeTimeRange) -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_MEDIUM)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(CommonLayout.PADDING_LARGE),
            horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_LARGE),
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) on both columns splits the row's width evenly between operations and
            // ranges.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "Operation",
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.primary
                )
                Spacer(Modifier.height(CommonLayout.SPACING_SMALL))
                Column(verticalArrangement = Arrangement.spacedBy(CommonLayout.PADDING_EXTRA_SMALL)) {
                    // Buttons follow the declaration order of the enum entries, so reordering the
                    // enum reorders the options.
                    ComputeOperation.entries
                        .filter { it != ComputeOperation.NONE }
                        .forEach { operation ->
                            OptionRadioButton(
                                text = title(operation),
                                selected = operation == selectedOperation,
                                onClick = { onOperationChange(operation) }
                            )
                        }
                }
            }

            // The divider takes a fixed height from CODE_EDITOR_HEIGHT and is not measured from
            // the columns beside it.
            VerticalDivider(
                modifier = Modifier.height(CommonLayout.CODE_EDITOR_HEIGHT),
                color = MaterialTheme.colorScheme.outlineVariant
            )

            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "Time Range",
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.primary
                )
                Spacer(Modifier.height(CommonLayout.SPACING_SMALL))
                Column(verticalArrangement = Arrangement.spacedBy(CommonLayout.PADDING_EXTRA_SMALL)) {
                    // Same pattern as the operations column, one button per non-NONE time range.
                    ComputeTimeRange.entries
                        .filter { it != ComputeTimeRange.NONE }
                        .forEach { range ->
                            OptionRadioButton(
                                text = title(range),
                                selected = range == selectedRange,
                                onClick = { onRangeChange(range) }
                            )
                        }
                }
            }
        }
    }
}

/**
 * Single radio option whose whole row is the click target, marked with Role.RadioButton for
 * accessibility.
 */
@Composable
private fun OptionRadioButton(
    text: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(
                selected = selected,
                role = Role.RadioButton,
                onClick = onClick
            )
            .padding(vertical = CommonLayout.PADDING_VERTICAL_CHIP, horizontal = CommonLayout.PADDING_HORIZONTAL_CHIP),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // onClick is null so the radio itself takes no separate clicks; the selectable row handles
        // the click, giving one target per option.
        RadioButton(selected = selected, onClick = null)
        Text(
            text,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(start = CommonLayout.PADDING_EXTRA_SMALL)
        )
    }
}
