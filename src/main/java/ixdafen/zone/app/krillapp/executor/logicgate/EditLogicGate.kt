/*
 * Shows a logic gate node as a chip and edits its gate type and two inputs. EditLogicGate reads
 * the selected node from ClientNodeManager and keeps a local copy of its LogicGateMetaData. Each
 * UI action replaces that copy with a new value built by copy. A LaunchedEffect keyed on the copy
 * writes it back through edited. The input picker is driven by pickingSlot: a slot's button sets
 * it, and a pick or a dismissal sets it back to null. Slot indices come from SLOT_LABELS
 * positions, so index 0 is A and 1 is B in both the chip and the editor.
 */
package ixdafen.zone.app.krillapp.executor.logicgate

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import ixdafen.composeapp.generated.resources.Res
import ixdafen.composeapp.generated.resources.gate_and_duotone_regular_full
import ixdafen.composeapp.generated.resources.gate_buffer_duotone_regular_full
import ixdafen.composeapp.generated.resources.gate_imply_duotone_regular_full
import ixdafen.composeapp.generated.resources.gate_nand_duotone_regular_full
import ixdafen.composeapp.generated.resources.gate_nimply_duotone_regular_full
import ixdafen.composeapp.generated.resources.gate_nor_duotone_regular_full
import ixdafen.composeapp.generated.resources.gate_not_duotone_regular_full
import ixdafen.composeapp.generated.resources.gate_or_duotone_regular_full
import ixdafen.composeapp.generated.resources.gate_xnor_duotone_regular_full
import ixdafen.composeapp.generated.resources.gate_xor_duotone_regular_full
import ixdafen.composeapp.generated.resources.select_input
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.NodeChipScaffold
import ixdafen.zone.app.krillapp.executor.SourceNodeReference
import ixdafen.zone.app.krillapp.shared.DigitalInputPickerDialog
import ixdafen.zone.app.ui.HorizontalOptionSelector
import ixdafen.zone.app.ui.SectionHeading
import ixdafen.zone.shared.krillapp.executor.logicgate.LogicGateMetaData
import ixdafen.zone.shared.krillapp.executor.logicgate.LogicGateType
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager

/** The labels of the gate's two input slots, in slot order. */
private val SLOT_LABELS = listOf("A", "B")

/**
 * The when has no else branch and returns a value, so it must cover every LogicGateType entry. A
 * new entry will not compile until it is given an icon here.
 */
private fun LogicGateType.drawable(): DrawableResource = when (this) {
    LogicGateType.AND -> Res.drawable.gate_and_duotone_regular_full
    LogicGateType.OR -> Res.drawable.gate_or_duotone_regular_full
    LogicGateType.NOT -> Res.drawable.gate_not_duotone_regular_full
    LogicGateType.NAND -> Res.drawable.gate_nand_duotone_regular_full
    LogicGateType.NOR -> Res.drawable.gate_nor_duotone_regular_full
    LogicGateType.XOR -> Res.drawable.gate_xor_duotone_regular_full
    LogicGateType.XNOR -> Res.drawable.gate_xnor_duotone_regular_full
    LogicGateType.BUFFER -> Res.drawable.gate_buffer_duotone_regular_full
    LogicGateType.IMPLY -> Res.drawable.gate_imply_duotone_regular_full
    LogicGateType.NIMPLY -> Res.drawable.gate_nimply_duotone_regular_full
}

/** Chip for a logic gate: the gate's symbol and name, then the inputs set in slots A and B. */
@Composable
fun LogicGateChip(node: Node) {
    val nodeManager = koinInject<ClientNodeManager>()
    // Nodes whose meta is not a logic gate's render no chip.
    val meta = node.meta as? LogicGateMetaData ?: return
    NodeChipScaffold(node.type) {
        // Color.Unspecified draws the drawable in its own colors instead of tinting it with the
        // current content color.
        Icon(
            painterResource(meta.gate.drawable()),
            contentDescription = meta.gate.name,
            modifier = Modifier.size(CommonLayout.ICON_SIZE_MEDIUM),
            tint = Color.Unspecified
        )
        Text(meta.gate.name, style = MaterialTheme.typography.labelLarge)
        // An empty nodeId marks an unset slot, and that slot is skipped. The slot label is passed
        // along so that each reference shows which input it feeds.
        SLOT_LABELS.forEachIndexed { slot, label ->
            val input = meta.inputs.inputSlot(slot)
            if (input.nodeId.isNotEmpty()) SourceNodeReference(input.nodeId, nodeManager, label)
        }
    }
}

/**
 * Editor for the selected logic gate: the gate, and a digital input in each of slots A and B.
 * Every change is saved with [ClientNodeManager.edited].
 */
@Composable
fun EditLogicGate() {
    val nodeManager = koinInject<ClientNodeManager>()
    // selectedNodeId is collected as state, so picking another node recomposes the editor with
    // that node.
    val selectedNodeId by nodeManager.selectedNodeId.collectAsState()
    // Nothing is rendered while no logic gate is selected.
    val node = nodeManager.readNodeStateOrNull(selectedNodeId).collectAsState().value ?: return
    // A selected node of another type also renders nothing.
    val stored = node.meta as? LogicGateMetaData ?: return
    // Seeded once per node, so the node's own updates do not reset an edit in progress.
    val meta = remember(node.id) { mutableStateOf(stored) }
    // The slot whose picker is open, or null.
    val pickingSlot = remember { mutableStateOf<Int?>(null) }

    // Writes only a meta that differs from the stored one, so opening the editor saves nothing.
    LaunchedEffect(meta.value) {
        // The write is skipped when the node is no longer available. The node state is read fresh,
        // so only meta is replaced, and any other fields keep the values the manager holds now.
        if (nodeManager.nodeAvailable(node.id)) {
            val current = nodeManager.readNodeState(node.id).value
            if (current.meta != meta.value) nodeManager.edited(current.copy(meta = meta.value))
        }
    }

    Column(verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM)) {
        // The chip is built from the node with the local meta swapped in, so it shows unsaved
        // edits at once.
        LogicGateChip(node.copy(meta = meta.value))
        SectionHeading("Gate")
        // Choosing a gate replaces only the gate, and both input slots keep their values.
        HorizontalOptionSelector(LogicGateType.entries, meta.value.gate) { gate ->
            meta.value = meta.value.copy(gate = gate)
        }
        SectionHeading("Inputs")
        SLOT_LABELS.forEachIndexed { slot, label ->
            val input = meta.value.inputs.inputSlot(slot)
            Row(
                horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(label, style = MaterialTheme.typography.titleMedium)
                // An unset slot offers a button that opens the picker for this slot. A set slot
                // shows its source and a button to clear it.
                if (input.nodeId.isEmpty()) {
                    Button(onClick = { pickingSlot.value = slot }) {
                        Text(stringResource(Res.string.select_input))
                    }
                } else {
                    SourceNodeReference(input.nodeId, nodeManager)
                    // clearInput returns new inputs rather than changing them in place. Assigning
                    // the new meta is what triggers the save effect.
                    IconButton(onClick = { meta.value = meta.value.copy(inputs = meta.value.inputs.clearInput(slot)) }) {
                        Text(text = "✕", color = MaterialTheme.colorScheme.error)
                    }
                }
            }
        }
    }
    // The dialog exists only while pickingSlot is non-null. The captured slot makes the picked
    // input go into the slot whose button opened it.
    pickingSlot.value?.let { slot ->
        // The gate itself is excluded, so it cannot feed its own input.
        DigitalInputPickerDialog(
            nodeManager,
            { picked ->
                meta.value = meta.value.copy(inputs = meta.value.inputs.withInput(slot, picked))
                // Resetting the slot after a pick closes the dialog.
                pickingSlot.value = null
            },
            { pickingSlot.value = null },
            setOf(node.id),
        )
    }
}
