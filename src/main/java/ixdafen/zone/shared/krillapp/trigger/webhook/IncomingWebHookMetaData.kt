/*
 * Holds the path and HTTP method that an incoming webhook trigger answers to, with the wiring
 * fields shared by every SourceMetaData; the defaults are an empty path and POST.
 */
package ixdafen.zone.shared.krillapp.trigger.webhook

import ixdafen.zone.shared.io.HttpMethod
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.node.InvocationTrigger
import ixdafen.zone.shared.node.NodeAction
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.SourceMetaData
import kotlinx.serialization.Serializable

/** Fires when the hub receives [method] on `/incoming/<path>`; a request body becomes the [snapshot]. */
@Serializable
data class IncomingWebHookMetaData(
    val path: String = "",
    val method: HttpMethod = HttpMethod.POST,
    override val snapshot: Snapshot = Snapshot(),
    override val sources: List<NodeIdentity> = emptyList(),
    override val inputs: List<NodeIdentity> = emptyList(),
    override val invocationTriggers: List<InvocationTrigger> = emptyList(),
    override val nodeAction: NodeAction = NodeAction.EXECUTE,
) : SourceMetaData {
    /**
     * Gives a copy with the new wiring while path, method and snapshot stay, so rewiring a webhook
     * leaves its endpoint unchanged.
     */
    override fun copyWiring(
        sources: List<NodeIdentity>, inputs: List<NodeIdentity>,
        invocationTriggers: List<InvocationTrigger>, nodeAction: NodeAction,
    ) = copy(sources = sources, inputs = inputs, invocationTriggers = invocationTriggers, nodeAction = nodeAction)
}
