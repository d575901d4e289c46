package ixdafen.zone.app.krillapp.server.llm

import androidx.compose.runtime.MutableState
import ixdafen.zone.shared.krillapp.server.llm.LLMMetaData
import ixdafen.zone.shared.krillapp.server.llm.LlmApiClient
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager

suspend fun testEditLlmConnection(
    nodeManager: ClientNodeManager,
    currentNode: Node,
    testResult: MutableState<String>,
    llmApiClient: LlmApiClient,
    testInProgress: MutableState<Boolean>
) {
    val hostNode = nodeManager.readNodeStateOrNull(currentNode.host).value
    // This early return must also clear the in-progress flag.
    if (hostNode == null) {
        testResult.value = "✗ Host server node not found"
        testInProgress.value = false
        return
    }
    // Any Exception becomes the result text instead of propagating, so the in-progress flag below
    // still gets cleared. The "✓" of a reply comes from LlmApiClient.
    testResult.value = try {
        llmApiClient.testConnection(currentNode.meta as LLMMetaData)
    } catch (e: Exception) {
        "✗ ${e.message}"
    }
    testInProgress.value = false
}
