package ixdafen.zone.app.krillapp.connect

import ixdafen.zone.shared.node.InvocationTrigger
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.SourceMetaData
import ixdafen.zone.shared.node.id
import ixdafen.zone.shared.node.withInputs
import ixdafen.zone.shared.node.withWiring

/** The node a relationship writes wiring *into* — the one being modified. */
internal fun connectWriteTarget(
    relationship: ConnectRelationship,
    current: Node,
    selected: Node
): Node = when (relationship) {
    // Run-after is stored on the selected node, which gains the current node as a source, so the
    // direction is the reverse of OBSERVE.
    ConnectRelationship.RUN_AFTER -> selected

    ConnectRelationship.OBSERVE,
    ConnectRelationship.AS_INPUT -> current
}

/** The node wired in as a new source or input across the relationship. */
internal fun connectAppendedNode(
    relationship: ConnectRelationship,
    current: Node,
    selected: Node
): Node = when (relationship) {
    ConnectRelationship.RUN_AFTER -> current

    ConnectRelationship.OBSERVE,
    ConnectRelationship.AS_INPUT -> selected
}

/**
 * Mirrors the null check in applyConnect, so only relationships it can apply are offered.
 */
internal fun connectOptionEnabled(
    relationship: ConnectRelationship,
    current: Node,
    selected: Node
): Boolean = connectWriteTarget(relationship, current, selected).meta is SourceMetaData

/**
 * Applies [relationship] between [current] and [selected], returning the updated target node.
 * Returns null when the write target's meta is not a [SourceMetaData].
 */
internal fun applyConnect(
    relationship: ConnectRelationship,
    current: Node,
    selected: Node
): Node? {
    val target = connectWriteTarget(relationship, current, selected)
    val meta = target.meta
    if (meta !is SourceMetaData) return null
    val appendedId = connectAppendedNode(relationship, current, selected).id()

    val updatedMeta = when (relationship) {
        // distinct() makes repeat connects idempotent: sources [a] plus a stays [a], and
        // SOURCE_INVOKED is added at most once.
        ConnectRelationship.RUN_AFTER,
        ConnectRelationship.OBSERVE -> meta.withWiring(
            targetNodeSources = (meta.sources + appendedId).distinct(),
            invocationTriggers = (meta.invocationTriggers + InvocationTrigger.SOURCE_INVOKED).distinct(),
            nodeAction = meta.nodeAction
        )

        // Inputs add no trigger, so the target reads this node without running when it finishes.
        ConnectRelationship.AS_INPUT -> meta.withInputs(
            nodeInputs = (meta.inputs + appendedId).distinct()
        )
    }
    return target.copy(meta = updatedMeta)
}
