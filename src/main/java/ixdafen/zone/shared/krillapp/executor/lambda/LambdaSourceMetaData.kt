/*
 * Describes a hub-side script node as serializable data: the script file name, a map from tag
 * names to data point ids, and the wiring that every SourceMetaData carries. Every field has a
 * default, so a JSON object that leaves any of them out still decodes.
 */
package ixdafen.zone.shared.krillapp.executor.lambda

import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.node.InvocationTrigger
import ixdafen.zone.shared.node.NodeAction
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.SourceMetaData
import kotlinx.serialization.Serializable

/** A Python script on the hub, run with [tags] (tag name to data point id) as its named values. */
@Serializable
data class LambdaSourceMetaData(
    val filename: String = "",
    val tags: Map<String, String> = emptyMap(),
    override val snapshot: Snapshot = Snapshot(),
    override val sources: List<NodeIdentity> = emptyList(),
    override val inputs: List<NodeIdentity> = emptyList(),
    override val invocationTriggers: List<InvocationTrigger> = emptyList(),
    override val nodeAction: NodeAction = NodeAction.EXECUTE,
) : SourceMetaData {
    /**
     * Returns a copy with the four wiring fields replaced; filename, tags and snapshot carry over
     * unchanged.
     */
    override fun copyWiring(
        sources: List<NodeIdentity>, inputs: List<NodeIdentity>,
        invocationTriggers: List<InvocationTrigger>, nodeAction: NodeAction,
    ) = copy(sources = sources, inputs = inputs, invocationTriggers = invocationTriggers, nodeAction = nodeAction)
}
