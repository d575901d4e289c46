package ixdafen.zone.shared.krillapp.executor.calculation

import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.node.InvocationTrigger
import ixdafen.zone.shared.node.NodeAction
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.SourceMetaData
import kotlinx.serialization.Serializable

/**
 * A formula over other nodes' values, e.g. `[host:a] * 2 + [host:b]`: each `[..]` is a
 * [NodeIdentity] in its text form, and [inputs] are the nodes the formula names.
 */
@Serializable
data class CalculationEngineNodeMetaData(
    val formula: String = "",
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
