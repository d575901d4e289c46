package ixdafen.zone.shared.krillapp.datapoint.filter

import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.node.InvocationTrigger
import ixdafen.zone.shared.node.NodeAction
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.SourceMetaData
import kotlinx.serialization.Serializable

/**
 * A filter on a data point's values. [snapshot] holds its threshold (Discard Above/Below), band
 * (Deadband) or wait in ms (Debounce), unless its first input gives that value.
 */
@Serializable
data class FilterMetaData(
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
