package ixdafen.zone.shared.krillapp.server.llm

import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.node.InvocationTrigger
import ixdafen.zone.shared.node.NodeAction
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.SourceMetaData
import kotlinx.serialization.Serializable

/** The kind of LLM server the hub talks to at localhost:port. */
enum class LlmBackend(val displayLabel: String) {
    OLLAMA("Ollama"),
    OPENAI_COMPATIBLE("OpenAI-compatible"),
}

/** The form of the answer asked of the model. */
enum class ResponseFormat(val displayLabel: String) {
    TEXT("Text"),
    JSON("JSON"),
}

/**
 * A model served on the hub's machine: each run sends [systemPrompt] and [prompt] with the values
 * of [inputs]; a JSON answer follows [responseInstructions]. The answer is the [snapshot].
 */
@Serializable
data class LLMMetaData(
    val backend: LlmBackend = LlmBackend.OLLAMA,
    val port: Int = 11434,
    val model: String = "",
    val systemPrompt: String = "",
    val prompt: String = "",
    val responseFormat: ResponseFormat = ResponseFormat.TEXT,
    val responseInstructions: String = "",
    override val snapshot: Snapshot = Snapshot(),
    override val sources: List<NodeIdentity> = emptyList(),
    override val inputs: List<NodeIdentity> = emptyList(),
    override val invocationTriggers: List<InvocationTrigger> = emptyList(),
    override val nodeAction: NodeAction = NodeAction.EXECUTE,
) : SourceMetaData {
    override fun copyWiring(
        sources: List<NodeIdentity>, inputs: List<NodeIdentity>,
        invocationTriggers: List<InvocationTrigger>, nodeAction: NodeAction,
    ) = copy(sources = sources, inputs = inputs, invocationTriggers = invocationTriggers, nodeAction = nodeAction)
}
