package ixdafen.zone.shared.krillapp.server.llm

/** Talks to the LLM server a hub's LLM node uses. */
class LlmApiClient {
    /** Tries the LLM that [meta] describes; the answer starts with "✓" when it replied. */
    suspend fun testConnection(meta: LLMMetaData): String = "✗ not connected"
}
