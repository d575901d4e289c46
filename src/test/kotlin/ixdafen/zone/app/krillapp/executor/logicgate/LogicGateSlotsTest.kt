/*
 * Checks the helpers that keep a logic gate's input slots and pick its input candidates. Slot 0
 * and slot 1 hold fixed places in a list of node identities. The identity with empty id and host
 * stands in for a free slot.
 */
package ixdafen.zone.app.krillapp.executor.logicgate

import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.datapoint.DataType
import ixdafen.zone.shared.krillapp.executor.logicgate.LogicGateMetaData
import ixdafen.zone.shared.krillapp.server.pin.PinMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.NodeState
import kotlin.test.Test
import kotlin.test.assertEquals

class LogicGateSlotsTest {
    private val a = NodeIdentity("a", "h")
    private val b = NodeIdentity("b", "h")
    private val empty = NodeIdentity("", "")

    @Test
    fun slotsAAndBKeepTheirPlaces() {
        // Setting slot 1 on an empty list pads slot 0 with the free identity, so b stays second.
        assertEquals(listOf(empty, b), emptyList<NodeIdentity>().withInput(1, b))
        assertEquals(listOf(a, b), listOf(empty, b).withInput(0, a))
        // Clearing the last slot shortens the list rather than leaving a free identity at its end.
        assertEquals(listOf(a), listOf(a, b).clearInput(1))
        // Clearing slot 0 keeps b at index 1 by putting the free identity in front of it.
        assertEquals(listOf(empty, b), listOf(a, b).clearInput(0))
        // Index 2 is out of range for the two slots, so the list comes back unchanged.
        assertEquals(listOf(a, b), listOf(a, b).withInput(2, a))
        // Reading a slot past the list's end gives the free identity, not an error.
        assertEquals(empty, listOf(a).inputSlot(1))
        assertEquals(listOf(b), listOf(empty, b).filledInputs())
    }

    @Test
    fun candidatesAreDigitalNodesNotBeingDeleted() {
        val nodes = listOf(
            Node("d", IxdafenApp.DataPoint, DataPointMetaData(dataType = DataType.DIGITAL)),
            Node("n", IxdafenApp.DataPoint, DataPointMetaData(dataType = DataType.DOUBLE)),
            Node("p", IxdafenApp.Server.Pin, PinMetaData()),
            Node("g", IxdafenApp.Executor.LogicGate, LogicGateMetaData(), NodeState.DELETING),
        )
        // Of the four nodes, only the digital data point "d" and the pin "p" are returned. The
        // double-typed point and the gate in DELETING state are left out.
        assertEquals(listOf("d", "p"), digitalInputCandidates(nodes).map { it.id })
    }
}
