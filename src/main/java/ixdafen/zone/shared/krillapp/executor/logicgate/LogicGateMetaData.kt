package ixdafen.zone.shared.krillapp.executor.logicgate

import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.node.InvocationTrigger
import ixdafen.zone.shared.node.NodeAction
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.SourceMetaData
import kotlinx.serialization.Serializable

/** The logic of a gate; NOT and BUFFER read input A only. */
enum class LogicGateType { AND, OR, NOT, NAND, NOR, XOR, XNOR, BUFFER, IMPLY, NIMPLY }

/** A logic gate over two digital inputs, A and B, in that order in [inputs]. */
@Serializable
data class LogicGateMetaData(
    val gate: LogicGateType = LogicGateType.AND,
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
}
