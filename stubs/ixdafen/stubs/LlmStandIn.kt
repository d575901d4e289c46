/*
 * STAND-IN, not a real LLM. A hub's LLM node calls an LLM server (Ollama or an OpenAI-compatible
 * one) on localhost; that server is a host program and is not rebuilt here. This plain stand-in
 * answers the two chat paths the client's LlmApiClient tries, on 127.0.0.1 and the port of the
 * setting ixdafen.llm.port, with a reply made from the request: the last user message, echoed.
 */
package ixdafen.stubs

import io.ktor.http.ContentType
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import ixdafen.zone.shared.Settings
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class LlmStandIn(val port: Int = Settings.llmPort) {
    private var server: EmbeddedServer<*, *>? = null

    /** The reply: the request's last user message, echoed. */
    private fun reply(request: String): String {
        val messages = Json.parseToJsonElement(request).jsonObject["messages"]?.jsonArray.orEmpty()
        val said = messages.lastOrNull { (it as? JsonObject)?.get("role")?.jsonPrimitive?.content == "user" }
            ?.jsonObject?.get("content")?.jsonPrimitive?.content.orEmpty()
        return "You said: $said"
    }

    fun start(): LlmStandIn {
        server = embeddedServer(CIO, port = port, host = "127.0.0.1") {
            routing {
                post("/api/chat") {
                    val answer = buildJsonObject {
                        putJsonObject("message") { put("role", "assistant"); put("content", reply(call.receiveText())) }
                        put("done", true)
                    }
                    call.respondText(answer.toString(), ContentType.Application.Json)
                }
                post("/v1/chat/completions") {
                    val answer = buildJsonObject {
                        putJsonArray("choices") {
                            addJsonObject { putJsonObject("message") { put("role", "assistant"); put("content", reply(call.receiveText())) } }
                        }
                    }
                    call.respondText(answer.toString(), ContentType.Application.Json)
                }
            }
        }.start(false)
        return this
    }

    fun stop() { server?.stop(100, 500) }
}
