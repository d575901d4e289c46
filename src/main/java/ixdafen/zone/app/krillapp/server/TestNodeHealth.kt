/*
 * Checks one node's health and writes the outcome into Compose state, treating any non-null result
 * as success.
 */
package ixdafen.zone.app.krillapp.server

import androidx.compose.runtime.MutableState
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp

private suspend fun testNodeHealth(
    nodeHttp: NodeHttp,
    node: Node,
    testSuccess: MutableState<Boolean>,
    testError: MutableState<String>,
    isTesting: MutableState<Boolean>
) {
    val healthResult = nodeHttp.readHealth(node)
    if (healthResult != null) {
        testSuccess.value = true
    } else {
        // testError is written only on failure, so an earlier message stays after a later success.
        testSuccess.value = false
        testError.value = "Unreachable"
    }

    isTesting.value = false
}
