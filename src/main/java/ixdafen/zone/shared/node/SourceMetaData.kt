package ixdafen.zone.shared.node

import ixdafen.zone.shared.krillapp.datapoint.Snapshot

/**
 * The meta of a node that can be wired to others.
 *
 * [sources] are the upstream nodes whose firing wakes this one, when [invocationTriggers] holds
 * SOURCE_INVOKED; [inputs] are the nodes whose values it reads, without being woken by them;
 * [nodeAction] is the verb it applies; [snapshot] is its last value.
 */
interface SourceMetaData : NodeMetaData {
    val sources: List<NodeIdentity>
    val inputs: List<NodeIdentity>
    val invocationTriggers: List<InvocationTrigger>
    val nodeAction: NodeAction
    val snapshot: Snapshot

    /** A copy of this meta, of the same class, with the wiring given. */
    fun copyWiring(
        sources: List<NodeIdentity> = this.sources,
        inputs: List<NodeIdentity> = this.inputs,
        invocationTriggers: List<InvocationTrigger> = this.invocationTriggers,
        nodeAction: NodeAction = this.nodeAction,
    ): SourceMetaData
}

/** This meta with new sources, triggers and verb; everything else is kept. */
fun SourceMetaData.withWiring(
    targetNodeSources: List<NodeIdentity>,
    invocationTriggers: List<InvocationTrigger>,
    nodeAction: NodeAction,
): NodeMetaData = copyWiring(
    sources = targetNodeSources,
    invocationTriggers = invocationTriggers,
    nodeAction = nodeAction,
)

/** This meta with new inputs; everything else is kept. */
fun SourceMetaData.withInputs(nodeInputs: List<NodeIdentity>): NodeMetaData = copyWiring(inputs = nodeInputs)
