/*
 * Holds what a mail node needs: the server host and port, a login username and token, and the
 * sender and recipient addresses, beside the shared wiring of a SourceMetaData. Every field has a
 * default, so an empty JSON object decodes to a node with blank addresses and port 587.
 */
package ixdafen.zone.shared.krillapp.executor.smtp

import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.node.InvocationTrigger
import ixdafen.zone.shared.node.NodeAction
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.SourceMetaData
import kotlinx.serialization.Serializable

/** Mails its input's value from [fromAddress] to [toAddress] through the SMTP server at [host]. */
@Serializable
data class SMTPMetaData(
    val host: String = "",
    val port: Int = 587,
    val username: String = "",
    val token: String = "",
    val fromAddress: String = "",
    val toAddress: String = "",
    override val snapshot: Snapshot = Snapshot(),
    override val sources: List<NodeIdentity> = emptyList(),
    override val inputs: List<NodeIdentity> = emptyList(),
    override val invocationTriggers: List<InvocationTrigger> = emptyList(),
    override val nodeAction: NodeAction = NodeAction.EXECUTE,
) : SourceMetaData {
    /**
     * Replaces only the wiring fields, so rewiring a node keeps its server, login, addresses and
     * snapshot as they were.
     */
    override fun copyWiring(
        sources: List<NodeIdentity>, inputs: List<NodeIdentity>,
        invocationTriggers: List<InvocationTrigger>, nodeAction: NodeAction,
    ) = copy(sources = sources, inputs = inputs, invocationTriggers = invocationTriggers, nodeAction = nodeAction)
}
