package ixdafen.zone.shared.events

import co.touchlab.kermit.Logger
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.isSuccess
import io.ktor.utils.io.readUTF8Line
import ixdafen.zone.shared.io.httpClient
import ixdafen.zone.shared.krillapp.server.ServerMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeState
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.node.nodeJson
import ixdafen.zone.shared.security.PinProof
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

private val logger = Logger.withTag("EventClient")

/**
 * Follows the change stream of each joined hub server (`/events`: one node per line, as JSON) and
 * hands every changed node to the [ClientNodeManager]. A dropped stream marks the server WARN and
 * is opened again.
 */
class EventClient(
    private val nodeManager: ClientNodeManager,
    private val proof: PinProof,
    private val client: HttpClient = httpClient,
) {
    private val streams = ConcurrentHashMap<String, Job>()
    private val _connected = MutableStateFlow<Set<String>>(emptySet())

    /** The ids of the servers whose stream is open. */
    val connectedServers: StateFlow<Set<String>> = _connected.asStateFlow()

    /** Opens [server]'s stream in [scope], unless it is open already. */
    fun connect(server: Node, scope: CoroutineScope) {
        streams.computeIfAbsent(server.id) {
            scope.launch {
                while (isActive) {
                    runCatching { follow(server) }.onFailure { logger.w { "stream of ${server.id} dropped: ${it.message}" } }
                    _connected.update { it - server.id }
                    nodeManager.readNodeStateOrNull(server.id).value?.let { nodeManager.update(it.copy(state = NodeState.WARN)) }
                    delay(2000)
                }
            }
        }
    }

    private suspend fun follow(server: Node) {
        val url = (server.meta as ServerMetaData).url
        client.prepareGet("$url/events") { header(PinProof.HEADER, proof.current()) }.execute { response ->
            check(response.status.isSuccess()) { "hub answered ${response.status}" }
            _connected.update { it + server.id }
            nodeManager.readNodeStateOrNull(server.id).value?.let { nodeManager.update(it.copy(state = NodeState.NONE)) }
            val channel = response.bodyAsChannel()
            while (true) {
                val line = channel.readUTF8Line() ?: break
                if (line.isBlank()) continue
                val node = nodeJson.decodeFromString(Node.serializer(), line)
                // The hub's own node keeps the address the client reaches it at.
                val address = nodeManager.readNodeStateOrNull(server.id).value?.meta ?: server.meta
                nodeManager.update(if (node.id == server.id) node.copy(meta = address) else node)
            }
        }
    }
}
