package ixdafen.zone.shared

import co.touchlab.kermit.Logger
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeAction
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.details
import org.koin.core.qualifier.named
import org.koin.mp.KoinPlatform

/** What a node type does when an action reaches it in this process. */
fun interface NodeProcessor {
    fun process(node: Node, id: NodeIdentity, action: NodeAction)
}

private val logger = Logger.withTag("Processor")

/**
 * The processor bound for a type in Koin (named by the type's dotted name, see clientProcessModule);
 * a type with none only logs the action.
 */
fun processor(type: IxdafenApp): NodeProcessor =
    KoinPlatform.getKoinOrNull()?.getOrNull<NodeProcessor>(named(type.dottedName))
        ?: NodeProcessor { node, _, action -> logger.i { "${node.details()}: nothing to do for $action" } }
