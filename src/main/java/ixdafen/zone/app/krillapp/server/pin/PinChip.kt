/*
 * Renders compact Compose views of a pin node by getting the injected ClientNodeManager and
 * emitting nothing when it reports the node unavailable. Otherwise it collects the node's state,
 * so the view redraws when that state changes. Both composables draw only when the node's meta is
 * PinMetaData: one wraps content in a chip scaffold, the other lays out a row.
 */
package ixdafen.zone.app.krillapp.server.pin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.NodeChipScaffold
import ixdafen.zone.app.getIcon
import ixdafen.zone.shared.krillapp.server.pin.PinMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject

@Composable
fun PinChip(node: Node) {
    val nodeManager = koinInject<ClientNodeManager>()
    // Checking availability first means an unavailable node renders nothing at all.
    if (!nodeManager.nodeAvailable(node.id)) return
    val currentNode = nodeManager.readNodeState(node.id).collectAsState().value
    (currentNode.meta as? PinMetaData)?.let { meta ->
        NodeChipScaffold(node.type, meta.isConfigured) {
            PinChipContent(meta)
        }
    }
}

@Composable
fun PinRow(id: String) {
    val nodeManager = koinInject<ClientNodeManager>()
    if (!nodeManager.nodeAvailable(id)) return
    val node = nodeManager.readNodeState(id).collectAsState().value
    (node.meta as? PinMetaData)?.let { meta ->
        Row(
            horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
            verticalAlignment = Alignment.CenterVertically
        ) {
                // An unconfigured pin shows only its icon and a notice, with no hardware id or
                // status dot.
                if (!meta.isConfigured) {
                    // getIcon returns a composable, and the second pair of parentheses invokes it.
                    node.getIcon()()
                    Text("GPIO Pin Not Configured")
                } else {
                    HardwareStatusDot(meta = meta, dotSize = CommonLayout.PIN_DOT_SIZE_LARGE)
                    Text(meta.hardwareId)
                    // Only show the name when it differs from the hardware id
                    if (meta.name != meta.hardwareId) {
                        Text(meta.name)
                    }
                }
            }
        }
}
