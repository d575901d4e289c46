/*
 * Describes an outgoing HTTP call as serializable data: the target URL, one of the HttpMethod
 * values (GET unless set), and query parameters and headers as ordered lists of name-value pairs,
 * so a name may repeat and order is kept. Each pair serializes as an object with "first" and
 * "second" keys; the wiring fields come from SourceMetaData.
 */
package ixdafen.zone.shared.krillapp.executor.webhook

import ixdafen.zone.shared.io.HttpMethod
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.node.InvocationTrigger
import ixdafen.zone.shared.node.NodeAction
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.SourceMetaData
import kotlinx.serialization.Serializable

/** Calls [url] with [method], query [params] and [headers]; POST and PUT send the input as body. */
@Serializable
data class WebHookOutMetaData(
    val url: String = "",
    val method: HttpMethod = HttpMethod.GET,
    val params: List<Pair<String, String>> = emptyList(),
    val headers: List<Pair<String, String>> = emptyList(),
    override val snapshot: Snapshot = Snapshot(),
    override val sources: List<NodeIdentity> = emptyList(),
    override val inputs: List<NodeIdentity> = emptyList(),
    override val invocationTriggers: List<InvocationTrigger> = emptyList(),
    override val nodeAction: NodeAction = NodeAction.EXECUTE,
) : SourceMetaData {
    /**
     * Swaps in new wiring while url, method, params, headers and snapshot stay as they were.
     */
    override fun copyWiring(
        sources: List<NodeIdentity>, inputs: List<NodeIdentity>,
        invocationTriggers: List<InvocationTrigger>, nodeAction: NodeAction,
    ) = copy(sources = sources, inputs = inputs, invocationTriggers = invocationTriggers, nodeAction = nodeAction)
}
