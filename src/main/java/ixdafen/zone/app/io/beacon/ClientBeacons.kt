package ixdafen.zone.app.io.beacon

import co.touchlab.kermit.Logger
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.events.EventClient
import ixdafen.zone.shared.io.FileOperations
import ixdafen.zone.shared.io.beacon.Beacon
import ixdafen.zone.shared.io.beacon.BeaconSender
import ixdafen.zone.shared.io.beacon.BeaconSupervisor
import ixdafen.zone.shared.io.beacon.BeaconWireHandler
import ixdafen.zone.shared.io.beacon.ServerConnector
import ixdafen.zone.shared.io.http.Multicast
import ixdafen.zone.shared.krillapp.server.ServerMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.NodeState
import ixdafen.zone.shared.node.manager.ClientNodeManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import java.util.concurrent.ConcurrentHashMap

private val logger = Logger.withTag("ClientBeacons")

/** Joins each server whose beacon it hears, once it is not joined already. */
class ClientBeaconWireHandler(
    private val nodeManager: ClientNodeManager,
    private val connector: ServerConnector,
    private val scope: CoroutineScope,
) : BeaconWireHandler {
    private val lastTry = ConcurrentHashMap<String, Long>()

    override suspend fun handle(beacon: String) {
        val heard = runCatching { Json.decodeFromString(Beacon.serializer(), beacon) }.getOrNull() ?: return
        if (heard.kind != Beacon.SERVER) return
        val known = nodeManager.readNodeStateOrNull(heard.id).value
        if (known != null && known.state == NodeState.NONE) return
        // A refused or unreachable server is tried again at most every 10 seconds.
        val now = System.currentTimeMillis()
        if (now - (lastTry[heard.id] ?: 0L) < 10_000) return
        lastTry[heard.id] = now
        scope.launch { connector.connectMeta(ServerMetaData(name = heard.host, port = heard.port)) }
    }
}

/** Sends the client's beacon every few seconds and hands every beacon heard to the receiver. */
class ClientBeaconSupervisor(
    private val receiver: BeaconWireHandler,
    private val sender: BeaconSender,
    private val multicast: Multicast,
    private val scope: CoroutineScope,
) : BeaconSupervisor {
    override fun start() {
        scope.launch { multicast.receive { receiver.handle(it) } }
        scope.launch {
            while (isActive) {
                runCatching { sender.send() }.onFailure { logger.w { "beacon not sent: ${it.message}" } }
                delay(3000)
            }
        }
    }
}

/**
 * Joins a hub server: reads its nodes with the PIN's proof, takes them in, and follows its change
 * stream. A server that refuses the proof shows as UNAUTHORISED, one that does not answer as ERROR,
 * under the address it was tried at. The servers joined by hand are kept in the data folder, one
 * "host:port" a line.
 */
class ClientServerConnector(
    private val eventClient: EventClient,
    private val fileOps: FileOperations,
    private val nodeManager: ClientNodeManager,
    private val nodeHttp: NodeHttp,
    private val scope: CoroutineScope,
) : ServerConnector {
    private fun kept() = fileOps.readAnswer("servers")?.lines().orEmpty().filter { it.isNotBlank() }

    override fun rejoin() = kept().forEach { address ->
        scope.launch { connectMeta(ServerMetaData(name = address.substringBeforeLast(':'), port = address.substringAfterLast(':').toInt())) }
    }

    override suspend fun connectMeta(meta: ServerMetaData, byHand: Boolean) {
        val address = "${meta.resolvedHost()}:${meta.port}"
        val probe = Node(address, IxdafenApp.Server, meta, NodeState.PAIRING, host = address)
        val response = nodeHttp.nodes(probe)
        val nodes = response.getOrNull()?.all()
        val server = nodes?.firstOrNull { it.type == IxdafenApp.Server && it.host == it.id }
        if (nodes == null || server == null) {
            val refused = response.exceptionOrNull()?.message?.contains("401") == true
            logger.w { "server $address: ${response.exceptionOrNull()?.message}" }
            nodeManager.update(probe.copy(state = if (refused) NodeState.UNAUTHORISED else NodeState.ERROR))
            return
        }
        if (nodeManager.nodeAvailable(address)) nodeManager.update(probe.copy(state = NodeState.DELETING))
        val joined = server.copy(meta = (server.meta as ServerMetaData).copy(name = meta.name, port = meta.port), state = NodeState.NONE)
        nodes.forEach { nodeManager.update(if (it.id == server.id) joined else it) }
        eventClient.connect(joined, scope)
        if (byHand) fileOps.saveAnswer("servers", (kept() + address).distinct().joinToString("\n"))
        logger.i { "joined server ${server.id} at $address with ${nodes.size} nodes" }
    }
}
