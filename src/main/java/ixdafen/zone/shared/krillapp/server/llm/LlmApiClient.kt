package ixdafen.zone.shared.krillapp.server.llm

import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import ixdafen.zone.shared.io.httpClient
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/** Talks to the LLM server a hub's LLM node uses. */
class LlmApiClient {
    /**
     * Tries the LLM that [meta] describes: one short chat request to http://localhost:{port} on
     * the backend's chat path. The answer starts with "✓" when it replied (see [testResult]), and
     * with "✗" and the reason otherwise, e.g. when nothing listens on the port.
     */
    suspend fun testConnection(meta: LLMMetaData): String = try {
        val path = when (meta.backend) {
            LlmBackend.OLLAMA -> "/api/chat"
            LlmBackend.OPENAI_COMPATIBLE -> "/v1/chat/completions"
        }
        val response = httpClient.post("http://localhost:${meta.port}$path") {
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject {
                put("model", meta.model)
                put("stream", false)
                putJsonArray("messages") {
                    addJsonObject {
                        put("role", "user")
                        put("content", "Reply with OK.")
                    }
                }
            })
        }
        testResult(meta.backend, response.status, response.bodyAsText())
    } catch (e: Exception) {
        "✗ ${e.message ?: e::class.simpleName}"
    }
}

/**
 * The one rule for the mark of a test: "✓" and the model's reply when the server answered with
 * success and a chat reply in [backend]'s form (Ollama: `message.content`; OpenAI-compatible:
 * `choices[0].message.content`); "✗" and the reason otherwise.
 */
internal fun testResult(backend: LlmBackend, status: HttpStatusCode, body: String): String {
    if (!status.isSuccess()) return "✗ HTTP ${status.value} ${body.take(200)}".trim()
    val reply = runCatching {
        val json = Json.parseToJsonElement(body).jsonObject
        val message = when (backend) {
            LlmBackend.OLLAMA -> json["message"]
            LlmBackend.OPENAI_COMPATIBLE -> json["choices"]?.jsonArray?.firstOrNull()?.jsonObject?.get("message")
        }
        message?.jsonObject?.get("content")?.jsonPrimitive?.content
    }.getOrNull() ?: return "✗ No chat reply in the answer"
    return "✓ ${reply.trim()}"
}
