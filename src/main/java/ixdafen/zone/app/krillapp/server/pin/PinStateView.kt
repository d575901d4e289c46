package ixdafen.zone.app.krillapp.server.pin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.getIcon
import ixdafen.zone.app.ui.NamePill
import ixdafen.zone.shared.krillapp.server.Mode
import ixdafen.zone.shared.krillapp.server.pin.PinMetaData
import ixdafen.zone.shared.node.DigitalState
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject

// Draws a pin node's name pill, its icon, a pulse ring while it is on, and a direction arrow.
@Composable
fun PinStateView(node: Node) {
    val nodeId = node.id
    val nodeManager: ClientNodeManager = koinInject()
    // Nothing is drawn for an unavailable node, and its state flow is only read once the manager
    // reports it available.
    if (nodeManager.nodeAvailable(nodeId)) {
        val nodeStateFlow = nodeManager.readNodeState(nodeId)
        // Collecting as state recomposes this view on every new node state.
        val nodeState = nodeStateFlow.collectAsState().value
        // Non-pin metadata ends the composable here, so nothing is drawn for that state; a later
        // emission carrying PinMetaData draws it again.
        val metaData: PinMetaData = (nodeState.meta as? PinMetaData) ?: return

        Column(
            modifier = Modifier.padding(CommonLayout.PADDING_EXTRA_SMALL),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Name pill above the icon when metadata carries a friendly name.
            if (metaData.name.isNotEmpty()) {
                NamePill(metaData.name)
            }

            Box(
                modifier = Modifier.size(48.dp),
                contentAlignment = Alignment.Center,
            ) {
                // getIcon returns a composable, invoked here in place.
                getIcon(node)()

                // Pulse ring when the line is asserted.
                if (metaData.state == DigitalState.ON) {
                    // Box paints children in call order, so the ring sits over the icon.
                    PulseRingOverlay(Color(0xFFFFD700))
                }
            }

            // Signal-flow arrow, only painted while the pin is on; it is drawn
            // as an input arrow for IN-mode pins and as an output arrow otherwise.
            if (metaData.state == DigitalState.ON) {
                DirectionArrow(
                    isInput = metaData.mode == Mode.IN,
                    modifier = Modifier.size(24.dp),
                )
            }
        }
    }
}
