package ixdafen.zone.shared.krillapp.trigger.timer

import ixdafen.zone.shared.node.NodeMetaData
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.node.InvocationTrigger
import ixdafen.zone.shared.node.NodeAction
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.SourceMetaData
import kotlinx.serialization.Serializable

/** Fires [delay] ms after one of its sources fires. */
@Serializable
data class TimerMetaData(
    val delay: Long = 0L,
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

/**
 * This meta as a timer's: a timer's meta is itself; another wired meta becomes a timer with no
 * delay that keeps its wiring; anything else becomes a new timer.
 */
fun NodeMetaData.asTimerMetaData(): TimerMetaData = when (this) {
    is TimerMetaData -> this
    is SourceMetaData -> TimerMetaData(
        sources = sources, inputs = inputs,
        invocationTriggers = invocationTriggers, nodeAction = nodeAction,
    )
    else -> TimerMetaData()
}
