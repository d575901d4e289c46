package ixdafen.zone.shared.node.manager

import co.touchlab.kermit.Logger
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.installId
import ixdafen.zone.shared.io.FileOperations
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.node.EmptyMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.NodeMetaData
import ixdafen.zone.shared.node.NodesResponse
import ixdafen.zone.shared.node.NodeState
import ixdafen.zone.shared.node.SourceMetaData
import ixdafen.zone.shared.node.details
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

private val logger = Logger.withTag("ClientNodeManager")

/**
 * Every node the client knows, each as a StateFlow by id. Nodes this install hosts (host = the
 * install id) are kept in the data folder through [FileOperations]; the others belong to a hub
 * server, and changes to them are sent to that server with [NodeHttp].
 */
class ClientNodeManager(
    private val files: FileOperations,
    private val http: NodeHttp,
    private val scope: CoroutineScope,
) {
    private val states = ConcurrentHashMap<String, MutableStateFlow<Node>>()
    private val _swarm = MutableStateFlow<Set<String>>(emptySet())
    private val outboxes = ConcurrentHashMap<String, Channel<suspend () -> Unit>>()

    /** The ids of all known nodes; it changes whenever a node comes or goes. */
    val swarm: StateFlow<Set<String>> = _swarm.asStateFlow()

    val selectedNodeId = MutableStateFlow<String?>(null)

    /** Loads this install's own client node and the nodes it hosts, then calls [onReady]. */
    fun init(onReady: () -> Unit) {
        val id = installId()
        files.readNodes().forEach(::put)
        if (!nodeAvailable(id)) edited(Node(id, IxdafenApp.Client, EmptyMetaData, host = id))
        logger.i { "loaded ${states.size} nodes" }
        onReady()
    }

    fun nodeAvailable(id: String): Boolean = states.containsKey(id)

    fun readNodeState(id: String): StateFlow<Node> = states[id] ?: throw NoSuchElementException("no node $id")

    fun readNodeStateOrNull(id: String?): StateFlow<Node?> = id?.let { states[it] } ?: MutableStateFlow(null)

    fun nodes(): List<Node> = states.values.map { it.value }

    fun children(node: Node): List<Node> = nodes().filter { it.parent == node.id }

    /** Takes in every node a hub reported. */
    fun nodes(response: NodesResponse) = response.all().forEach(::update)

    /** Takes in a node as its host reports it; a node the host is deleting goes away. */
    fun update(node: Node) {
        if (node.state == NodeState.DELETING) remove(node.id) else put(node)
    }

    /** A change the user made: shown at once, and saved where the node lives. */
    fun edited(node: Node) {
        val before = states[node.id]?.value
        put(node)
        if (isLocal(node)) {
            files.saveNode(node)
            newValue(before, node)?.let { files.appendDataPointLog(node.id, it.timestamp, it.value) }
        } else remote(node) { host -> http.postNode(host, node) }
    }

    fun submit(node: Node) = edited(node)

    fun updateMetaData(node: Node, meta: NodeMetaData) = edited(readNodeState(node.id).value.copy(meta = meta))

    fun delete(node: Node) {
        remove(node.id)
        if (isLocal(node)) files.deleteNode(node.id) else remote(node) { host -> http.deleteNode(host, node) }
    }

    /** Runs a node now: its hub runs it; a node kept here is only marked as run. */
    suspend fun execute(node: Node) {
        val host = hostOf(node)
        if (isLocal(node) || host == null) put(node.copy(state = NodeState.EXECUTED)) else http.executeNode(host, node)
    }

    /** Records a new value of a data point: in its log here, or on its hub. */
    fun postSnapshot(node: Node, snapshot: Snapshot) {
        val meta = node.meta as? DataPointMetaData ?: return
        val updated = node.copy(meta = meta.copy(snapshot = snapshot))
        put(updated)
        if (isLocal(node)) {
            files.saveNode(updated)
            files.appendDataPointLog(node.id, snapshot.timestamp, snapshot.value)
        } else remote(node) { host -> http.postSnapshot(host, node, snapshot) }
    }

    /** True when one of the node's inputs is a node that exists, so its value comes from there. */
    suspend fun hasDataSourceInput(node: Node): Boolean =
        (node.meta as? SourceMetaData)?.inputs.orEmpty().any { nodeAvailable(it.nodeId) }

    private fun isLocal(node: Node) = node.host == installId()

    /** A data point's value that an edit set anew, which its log keeps. */
    private fun newValue(before: Node?, after: Node): Snapshot? {
        val snapshot = (after.meta as? DataPointMetaData)?.snapshot ?: return null
        return snapshot.takeIf { it.timestamp > 0 && it != (before?.meta as? DataPointMetaData)?.snapshot }
    }

    private fun hostOf(node: Node): Node? = states[node.host]?.value

    private fun remote(node: Node, call: suspend (Node) -> Unit) {
        val host = hostOf(node) ?: return logger.w { "no host known for ${node.details()}" }
        // One host's calls go out one after another, in the order they were made.
        val outbox = outboxes.computeIfAbsent(host.id) {
            Channel<suspend () -> Unit>(Channel.UNLIMITED).also { calls -> scope.launch { for (send in calls) send() } }
        }
        outbox.trySend { runCatching { call(host) }.onFailure { logger.e(it) { "sending ${node.details()} failed" } } }
    }

    private fun put(node: Node) {
        states.getOrPut(node.id) { MutableStateFlow(node) }.value = node
        _swarm.value = states.keys.toSet()
    }

    private fun remove(id: String) {
        states.remove(id)
        _swarm.value = states.keys.toSet()
        if (selectedNodeId.value == id) selectedNodeId.value = null
    }
}
