/*
 * Shows and edits the settings of MQTT nodes: broker address, topic, publish or subscribe action
 * and, for publishing, the input nodes. The read-only views get a node from the Koin-injected
 * ClientNodeManager and draw a summary from its MqttMetaData, with a hint when something is still
 * missing. The editor keeps a local copy of that metadata in remembered state, and every control
 * replaces it with a changed copy. A LaunchedEffect keyed on that copy then writes it back into
 * the node's current state through nodeManager.edited. The "Copy from" list reuses the row view
 * for the other MQTT nodes, and clicking one loads its metadata into the form.
 */
package ixdafen.zone.app.krillapp.mqtt

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import ixdafen.composeapp.generated.resources.Res
import ixdafen.composeapp.generated.resources.action_type
import ixdafen.composeapp.generated.resources.mqtt_pub_info
import ixdafen.composeapp.generated.resources.mqtt_sub_info
import ixdafen.composeapp.generated.resources.publish
import ixdafen.composeapp.generated.resources.subscribe
import ixdafen.zone.app.ChipBodyContainer
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.EmojiText
import ixdafen.zone.app.NodeChipScaffold
import ixdafen.zone.app.krillapp.executor.InputNodeSelectorSection
import ixdafen.zone.app.krillapp.executor.SourceNodeReference
import ixdafen.zone.app.ui.SectionHeading
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.krillapp.executor.mqtt.MqttAction
import ixdafen.zone.shared.krillapp.executor.mqtt.MqttMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager

import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

/**
 * Draws the node's summary inside NodeChipScaffold, picked by node.type, and passes
 * wrapInContainer = false, whereas the editor's own summary keeps the default of true.
 */
@Composable
fun MqttChip(node: Node) {
    val nodeManager = koinInject<ClientNodeManager>()
    NodeChipScaffold(node.type) {
        MqttConfigDisplayContent(node, nodeManager, wrapInContainer = false)
    }
}

@Composable
fun MqttView() {
    Row(modifier = Modifier.fillMaxWidth()) {
        val nodeManager = koinInject<ClientNodeManager>()
        val selectedNodeId by nodeManager.selectedNodeId.collectAsState()
        selectedNodeId?.let {
            MqttRow(it)
        }
    }
}

@Composable
fun MqttRow(id: String) {
    val nodeManager = koinInject<ClientNodeManager>()
    // Checking nodeAvailable before readNodeState means an id the manager does not know renders
    // nothing instead of being read.
    if (nodeManager.nodeAvailable(id)) {
        val node = nodeManager.readNodeState(id).value
        MqttChip(node)
    }
}

@Composable
private fun MqttConfigDisplayContent(node: Node, nodeManager: ClientNodeManager, wrapInContainer: Boolean = true) {
    // A node whose meta is not MqttMetaData draws no summary at all; there is no error or
    // placeholder.
    val meta = node.meta as? MqttMetaData ?: return
    
    ChipBodyContainer(wrapInContainer = wrapInContainer) {
        Column(modifier = Modifier.padding(CommonLayout.PADDING_MEDIUM)) {
            // MQTT Action and Configuration Display
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)
            ) {
                when (meta.action) {
                    MqttAction.PUB -> {
                        // Show the published input, as the editor's input selector writes it
                        if (meta.inputs.isNotEmpty()) {
                            // Only the first entry of inputs is shown, even when the list holds
                            // several nodes.
                            SourceNodeReference(
                                nodeId = meta.inputs.first().nodeId,
                                nodeManager = nodeManager,
                                prefix = "Src"
                            )
                            EmojiText(
                                text = "➡️",
                                style = MaterialTheme.typography.titleMedium
                            )
                        }
                        // Show MQTT broker configuration
                        MqttBrokerAndTopicDisplay(meta)
                    }
                    
                    MqttAction.SUB -> {
                        // Show MQTT broker configuration for subscribe (no source needed)
                        MqttBrokerAndTopicDisplay(meta)
                    }
                }
            }
            
            // Show configuration status
            val needsConfiguration = when (meta.action) {
                // Only a PUB node with an empty inputs list counts as incomplete here; for SUB the
                // value is always false.
                MqttAction.PUB -> meta.inputs.isEmpty()
                MqttAction.SUB -> false
            }
            
            // Missing broker settings take priority over the input hint, so only one hint shows at
            // a time. For example, a PUB node with an address, an empty topic and no inputs shows
            // only the broker and topic hint.
            if (meta.address.isEmpty() || meta.topic.isEmpty()) {
                Spacer(modifier = Modifier.height(CommonLayout.SPACING_SMALL))
                Text(
                    text = "⚙️ Configure MQTT broker address and topic",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            } else if (needsConfiguration) {
                Spacer(modifier = Modifier.height(CommonLayout.SPACING_SMALL))
                Text(
                    text = when (meta.action) {
                        MqttAction.PUB -> "🔍 Select a source data point to publish"
                        MqttAction.SUB -> "🎯 Select a target data point to store subscribed messages"
                    },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}


/**
 * The RowScope receiver is what allows weight(1f), so this column takes the width left after the
 * source reference and the arrow.
 */
@Composable
private fun RowScope.MqttBrokerAndTopicDisplay(meta: MqttMetaData) {
    Column(modifier = Modifier.weight(1f)) {
        // Broker configuration
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(CommonLayout.PADDING_EXTRA_SMALL)
        ) {
            // Action indicator with appropriate styling
            Surface(
                shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_SMALL),
                color = when (meta.action) {
                    // The action badge is tinted by action, secondaryContainer for PUB and
                    // primaryContainer for SUB, and its label is the enum name.
                    MqttAction.PUB -> MaterialTheme.colorScheme.secondaryContainer
                    MqttAction.SUB -> MaterialTheme.colorScheme.primaryContainer
                }
            ) {
                Text(
                    text = meta.action.name,
                    modifier = Modifier.padding(
                        horizontal = CommonLayout.CHIP_HORIZONTAL_PADDING,
                        vertical = CommonLayout.CHIP_VERTICAL_PADDING
                    ),
                    style = MaterialTheme.typography.labelMedium
                )
            }
            
            // Address
            Text(
                text = if (meta.address.isEmpty()) "broker://" else {
                    meta.address.take(25) + if (meta.address.length > 25) "..." else ""
                },
                color = if (meta.address.isEmpty()) {
                    MaterialTheme.colorScheme.onSurfaceVariant
                } else {
                    MaterialTheme.colorScheme.onSurface
                },
                style = MaterialTheme.typography.bodySmall
            )
        }
        
        // Topic configuration (only show if configured)
        if (meta.topic.isNotEmpty()) {
            // The topic row is left out when the topic is empty. Otherwise the topic is cut the
            // same way at 35 characters, so a 40-character topic shows 35 characters and "...".
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(CommonLayout.PADDING_EXTRA_SMALL)
            ) {
                // MQTT topic icon
                Text(
                    text = "📨",
                    style = MaterialTheme.typography.labelMedium
                )
                
                // Topic path
                Text(
                    text = meta.topic.take(35) + if (meta.topic.length > 35) "..." else "",
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * Public entry point; all of the editing work happens in EditMqttContent.
 */
@Composable
fun EditMQTT(node: Node) {
    EditMqttContent(node)
}

@Composable
private fun EditMqttContent(node: Node) {
    val nodeManager = koinInject<ClientNodeManager>()
    // Seeded once, because remember has no key; later changes to node.meta do not reset these
    // fields ("Copy from" sets it itself). The hard cast throws if the node's meta is not MqttMetaData, unlike the display,
    // which just returns.
    val meta = remember { mutableStateOf(node.meta as MqttMetaData) }
    
    // Apply changes whenever meta changes
    LaunchedEffect(meta.value) {
        // The effect runs on the first composition and again for each new meta.value, so the
        // unchanged metadata is also written back once on open. It reads the node's latest state
        // from the manager and replaces only meta, so the node's other fields come from the
        // manager, not from the node parameter. If the node is no longer available, nothing is
        // written.
        if (nodeManager.nodeAvailable(node.id)) {
            nodeManager.edited(nodeManager.readNodeState(node.id).value.copy(meta = meta.value))
        }
    }
    
    // The summary at the top reads the node parameter, not the local meta, so it shows edits only
    // once the caller passes a node with the new meta.
    Column(modifier = Modifier.fillMaxSize()) {
        // Show current MQTT configuration display
        MqttConfigDisplayContent(node, nodeManager)
        
        Spacer(modifier = Modifier.height(CommonLayout.SPACING_LARGE))
        
        // Edit configuration
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM)
        ) {
            // MQTT broker address
            OutlinedTextField(
                value = meta.value.address,
                onValueChange = {
                    meta.value = meta.value.copy(address = it)
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Broker Address") },
                placeholder = { Text("tcp://broker.example:1883") },
                supportingText = { Text("MQTT broker URL") }
            )
            
            // MQTT topic 
            OutlinedTextField(
                value = meta.value.topic,
                onValueChange = {
                    meta.value = meta.value.copy(topic = it)
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Topic") },
                placeholder = { Text("sensors/temperature") },
                supportingText = { Text("MQTT topic") }
            )
            
            // Action type selection with clear options
            SectionHeading(stringResource(Res.string.action_type))
            // Each radio button replaces only the action. The inputs list is kept when switching
            // to SUB, so earlier selections come back on switching back to PUB.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_LARGE)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(
                        selected = meta.value.action == MqttAction.PUB,
                        onClick = {
                            meta.value = meta.value.copy(action = MqttAction.PUB)
                        }
                    )
                    Text(stringResource(Res.string.publish), style = MaterialTheme.typography.bodyMedium)
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(
                        selected = meta.value.action == MqttAction.SUB,
                        onClick = {
                            meta.value = meta.value.copy(action = MqttAction.SUB)
                        }
                    )
                    Text(stringResource(Res.string.subscribe), style = MaterialTheme.typography.bodyMedium)
                }
            }
            
            // Action descriptions
            Spacer(modifier = Modifier.height(CommonLayout.SPACING_SMALL))
            // The help text follows the current local action, so it changes as soon as a radio
            // button is clicked, before the effect has saved anything.
            val description = when (meta.value.action) {
                MqttAction.PUB -> stringResource(Res.string.mqtt_pub_info)
                MqttAction.SUB -> stringResource(Res.string.mqtt_sub_info)
            }
            Text(
                text = description,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            
            // Other broker nodes section with copy functionality
            val otherBrokerNodes = nodeManager.nodes().filter { 
                // Lists every node of type MQTT except the one being edited, so a node cannot be
                // offered as a copy of itself.
                it.type == IxdafenApp.MQTT && it.id != node.id 
            }
            // With no other MQTT nodes, the divider, the label and the list are all left out.
            if (otherBrokerNodes.isNotEmpty()) {
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = CommonLayout.PADDING_LARGE)
                )
                Text(
                    text = "Copy from:"
                )
                Column(modifier = Modifier.fillMaxWidth()) {
                    // Each row is clickable across its full width, including the empty space
                    // beside the chip.
                    otherBrokerNodes.forEach { brokerNode ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { 
                                    // Takes the other node's whole meta object, not only its
                                    // address and topic, into the form; the effect above saves it.
                                    meta.value = brokerNode.meta as? MqttMetaData ?: meta.value
                                }
                        ) {
                            // MqttRow looks the node up again by id, so a node returned by nodes()
                            // but not available draws an empty row that can still be clicked.
                            MqttRow(brokerNode.id)
                        }
                    }
                }
            }

            // Input selector for PUB operations
            if (meta.value.action == MqttAction.PUB) {
                HorizontalDivider(
                    color = MaterialTheme.colorScheme.outlineVariant
                )
                
                // Shown only for PUB. Each change replaces the whole inputs list in the local
                // meta, and that new value starts the effect above, which saves it.
                InputNodeSelectorSection(
                    selectedInputs = meta.value.inputs,
                    nodeManager = nodeManager,
                    onInputsChange = { newInputs ->
                        meta.value = meta.value.copy(inputs = newInputs)
                    }
                )
            }
        }
    }
}
