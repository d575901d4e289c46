/*
 * Tests the connection check of LlmApiClient. testResult gets a backend, an HTTP status and a
 * reply body, and must give "✓ OK" only for a 200 reply in that backend's own chat shape. A real
 * testConnection call to a port with nothing listening must report "✗".
 */
package ixdafen.zone.shared.krillapp.server.llm

import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.runBlocking
import java.net.ServerSocket
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class LlmApiClientTest {
    @Test
    fun onlyAChatReplyOfTheBackendsFormGetsTheCheckMark() {
        val ollama = """{"model":"m","message":{"role":"assistant","content":" OK "},"done":true}"""
        val openAi = """{"choices":[{"index":0,"message":{"role":"assistant","content":"OK"}}]}"""
        // The padded " OK " from Ollama is expected back as "✓ OK", without its spaces.
        assertEquals("✓ OK", testResult(LlmBackend.OLLAMA, HttpStatusCode.OK, ollama))
        assertEquals("✓ OK", testResult(LlmBackend.OPENAI_COMPATIBLE, HttpStatusCode.OK, openAi))
        // A valid reply in the other backend's shape fails, as do a body that isn't JSON and a 404
        // whatever the body.
        assertTrue(testResult(LlmBackend.OPENAI_COMPATIBLE, HttpStatusCode.OK, ollama).startsWith("✗"))
        assertTrue(testResult(LlmBackend.OLLAMA, HttpStatusCode.OK, "not json").startsWith("✗"))
        assertTrue(testResult(LlmBackend.OLLAMA, HttpStatusCode.NotFound, ollama).startsWith("✗ HTTP 404"))
    }

    @Test
    fun nothingListeningIsAnError() = runBlocking {
        // Port 0 lets the OS pick a free port, and closing the socket at once leaves that port
        // with nothing listening.
        val port = ServerSocket(0).use { it.localPort }
        val result = LlmApiClient().testConnection(LLMMetaData(port = port, model = "m"))
        assertTrue(result.startsWith("✗"), result)
    }
}
