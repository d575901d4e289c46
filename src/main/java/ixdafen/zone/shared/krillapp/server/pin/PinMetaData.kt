package ixdafen.zone.shared.krillapp.server.pin

import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.krillapp.server.HardwareType
import ixdafen.zone.shared.krillapp.server.Mode
import ixdafen.zone.shared.node.DigitalState
import ixdafen.zone.shared.node.InvocationTrigger
import ixdafen.zone.shared.node.NodeAction
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.SourceMetaData
import kotlinx.serialization.Serializable

/**
 * A pin of the hub's GPIO header. [pinNumber] is its place on the header (0: none chosen yet),
 * [address] its GPIO line number, [hardwareId] the header's name for it. An OUT pin follows its
 * source, starts at [initialState] and is left at [shutdownState]; [state] is its level now.
 * [callerIds] are the nodes that drive it; [color] is an ARGB colour to show it in.
 */
@Serializable
data class PinMetaData(
    override val name: String = "",
    val hardwareId: String = "",
    val pinNumber: Int = 0,
    val address: Int = 0,
    val hardwareType: HardwareType = HardwareType.GPIO,
    val mode: Mode = Mode.OUT,
    val state: DigitalState = DigitalState.OFF,
    val initialState: DigitalState = DigitalState.OFF,
    val shutdownState: DigitalState = DigitalState.OFF,
    val callerIds: List<NodeIdentity> = emptyList(),
    val error: String = "",
    val color: Long? = null,
    override val snapshot: Snapshot = Snapshot(),
    override val sources: List<NodeIdentity> = emptyList(),
    override val inputs: List<NodeIdentity> = emptyList(),
    override val invocationTriggers: List<InvocationTrigger> = emptyList(),
    override val nodeAction: NodeAction = NodeAction.EXECUTE,
) : SourceMetaData {
    override fun copyWiring(
        sources: List<NodeIdentity>, inputs: List<NodeIdentity>,
        invocationTriggers: List<InvocationTrigger>, nodeAction: NodeAction,
    ) = copy(sources = sources, inputs = inputs, invocationTriggers = invocationTriggers, nodeAction = nodeAction)

    /** A pin is set up once it has a header name and a place on the header. */
    val isConfigured: Boolean get() = hardwareId.isNotEmpty() && pinNumber > 0
}
