/*
 * Checks that nodes survive an encode and decode through nodeJson. Each app type's default node
 * keeps its fields and its type. A data point's metadata keeps its values. The type is written as
 * its dotted name, while toString gives only the last segment.
 */
package ixdafen.zone.shared.node

import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.allIxdafenApps
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.datapoint.DataType
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class NodeJsonTest {
    /**
     * Encoding and decoding both use nodeJson, so each check covers one config in both directions.
     */
    private fun roundTrip(node: Node): Node = nodeJson.decodeFromString<Node>(nodeJson.encodeToString(node))

    @Test
    fun everyTypeWithItsMetaSurvivesJson() {
        val metaClasses = allIxdafenApps.map { type ->
            val node = node(type).copy(id = "n-$type", host = "h", parent = "p", state = NodeState.EXECUTED)
            assertEquals(node, roundTrip(node))
            // The decoded type must be the very same object as the one encoded, not just an equal
            // copy.
            assertTrue(roundTrip(node).type === type)
            node.meta::class
        }.toSet()
        // Types that share a meta class count once here, so adding a new meta class changes 27.
        assertEquals(27, metaClasses.size)
    }

    @Test
    fun typeTravelsByDottedNameAndMetaKeepsValues() {
        val meta = DataPointMetaData(
            name = "temp", dataType = DataType.DIGITAL, snapshot = Snapshot(5L, 1.0),
            inputs = listOf(NodeIdentity("x", "h")), invocationTriggers = listOf(InvocationTrigger.ON_CLICK),
        )
        val node = Node("d1", IxdafenApp.Trigger.Timer, meta, host = "h")
        // The JSON holds the full dotted path, unlike the short toString checked below.
        assertTrue("\"type\":\"IxdafenApp.Trigger.Timer\"" in nodeJson.encodeToString(node))
        assertEquals(node, roundTrip(node))
        assertEquals("Timer", IxdafenApp.Trigger.Timer.toString())
        assertEquals("Server", IxdafenApp.Server.toString())
    }
}
