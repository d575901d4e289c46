/*
 * Helpers for a logic gate's two input slots, kept as a node-identity list with trailing unfilled
 * slots trimmed, plus a filter selecting digital nodes not being deleted.
 */
package ixdafen.zone.app.krillapp.executor.logicgate

import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.NodeState
import ixdafen.zone.shared.node.isDigital

private val EMPTY_INPUT = NodeIdentity("", "")

fun digitalInputCandidates(nodes: List<Node>): List<Node> =
    nodes.filter { it.isDigital() && it.state != NodeState.DELETING }

/**
 * Slots past the list's end read as the empty placeholder.
 */
fun List<NodeIdentity>.inputSlot(slot: Int): NodeIdentity = getOrNull(slot) ?: EMPTY_INPUT

fun List<NodeIdentity>.withInput(
    slot: Int,
    identity: NodeIdentity
): List<NodeIdentity> {
    val a = inputSlot(0)
    val b = inputSlot(1)
    val (newA, newB) = when (slot) {
        0 -> identity to b
        1 -> a to identity
        else -> a to b
    }
    // Trailing empty slots are dropped, so clearing slot 1 of [A, B] gives [A], while setting only
    // slot 1 keeps an empty slot 0 first.
    return listOf(newA, newB).dropLastWhile { it.nodeId.isEmpty() }
}

fun List<NodeIdentity>.clearInput(slot: Int): List<NodeIdentity> =
    withInput(slot, EMPTY_INPUT)

/** Keeps the inputs among the first two slots that have a node id. */
fun List<NodeIdentity>.filledInputs(): List<NodeIdentity> =
    take(2).filter { it.nodeId.isNotEmpty() }
