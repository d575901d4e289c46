package ixdafen.zone.shared.node

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.encodeURLParameter
import io.ktor.http.isSuccess
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.io.httpClient
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.krillapp.server.ServerMetaData
import ixdafen.zone.shared.krillapp.server.pin.PinMetaData
import ixdafen.zone.shared.security.PinProof
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull

/** The nodes a hub keeps, split into those that hold values and those that act (executors, triggers). */
@Serializable
data class NodesResponse(val questions: List<Node>, val verbs: List<Node>) {
    fun all(): List<Node> = questions + verbs

    companion object {
        fun of(nodes: List<Node>): NodesResponse = nodes.partition { it.type !is IxdafenApp.Executor && it.type !is IxdafenApp.Trigger }
            .let { (questions, verbs) -> NodesResponse(questions, verbs) }
    }
}

/**
 * The hub's HTTP interface, addressed by the hub's server node (its [ServerMetaData] gives the
 * URL). Every request carries proof of the cluster PIN ([PinProof]); nodes travel as the shared
 * model's JSON.
 */
class NodeHttp(private val proof: PinProof, private val client: HttpClient = httpClient) {
    private fun Node.url() = (meta as ServerMetaData).url

    private fun HttpRequestBuilder.signed() = header(PinProof.HEADER, proof.current())

    private fun HttpResponse.ensure() = check(status.isSuccess()) { "hub answered $status" }

    private suspend fun get(host: Node, path: String, block: HttpRequestBuilder.() -> Unit = {}) =
        client.get("${host.url()}$path") { signed(); block() }.also { it.ensure() }

    private suspend fun post(host: Node, path: String, body: Any? = null) = client.post("${host.url()}$path") {
        signed()
        if (body != null) {
            contentType(ContentType.Application.Json)
            setBody(body)
        }
    }.also { it.ensure() }

    private suspend fun delete(host: Node, path: String) = client.delete("${host.url()}$path") { signed() }.also { it.ensure() }

    /** Every node the hub keeps, its own server node included. */
    suspend fun nodes(server: Node): Result<NodesResponse> = runCatching { NodesResponse.of(get(server, "/nodes").body()) }

    /** The hub's nodes, or null when it cannot be reached or refuses. */
    suspend fun readNodes(server: Node): List<Node>? = nodes(server).getOrNull()?.all()

    /** The hub's health answer, or null when it cannot be reached. */
    suspend fun readHealth(server: Node): String? = runCatching { get(server, "/health").bodyAsText() }.getOrNull()

    /** Stores a new or changed node on its hub. */
    suspend fun postNode(host: Node, node: Node) { post(host, "/nodes", node) }

    suspend fun deleteNode(host: Node, node: Node) { delete(host, "/nodes/${node.id}") }

    suspend fun executeNode(host: Node, node: Node) { post(host, "/nodes/${node.id}/execute") }

    suspend fun postSnapshot(host: Node, node: Node, snapshot: Snapshot) { post(host, "/nodes/${node.id}/snapshot", snapshot) }

    /** Asks the hub that keeps [node] to apply [nodeAction] to [target] (another node, e.g. a peer). */
    suspend fun invokeNode(node: Node, target: Node, targetId: NodeIdentity, nodeAction: NodeAction) {
        post(node, "/nodes/${targetId.nodeId}/invoke/${nodeAction.name}", target)
    }

    /** Tells [server] whether to trust the self-signed certificate of its peer [peer]; throws on failure. */
    suspend fun trustPeer(server: Node, peer: NodeIdentity, trust: Boolean) { post(server, "/trust/$trust", peer) }

    /** The pins of the hub's GPIO header; empty when it cannot tell. */
    suspend fun getGpioHeader(host: Node): List<PinMetaData> = runCatching { get(host, "/gpio").body<List<PinMetaData>>() }.getOrDefault(emptyList())

    /** The hub's backup archives: filename, hostname and sizeBytes each; throws on failure. */
    suspend fun getBackupList(host: Node): List<Map<String, Any?>> = get(host, "/backups").body<List<JsonObject>>().map { entry ->
        entry.mapValues { (_, v) -> (v as? JsonPrimitive)?.let { it.longOrNull ?: it.content } }
    }

    /** Deletes a backup archive; throws on failure. */
    suspend fun deleteBackup(host: Node, filename: String) { delete(host, "/backups/$filename") }

    suspend fun deleteBackupFile(host: Node, filename: String): Boolean = runCatching { deleteBackup(host, filename) }.isSuccess

    /** Restores a backup archive; the hub's answer, or null when the request failed. */
    suspend fun restoreBackup(host: Node, filename: String): String? =
        runCatching { post(host, "/backups/$filename/restore").bodyAsText() }.getOrNull()

    /** A data point's values between two times (epoch ms, both included), oldest first. */
    suspend fun getDataSeries(node: Node, sourceId: String, startTime: Long, endTime: Long): List<Snapshot> =
        get(node, "/data/$sourceId") { parameter("start", startTime); parameter("end", endTime) }.body()

    /** Where the browser downloads a data point's values as a file (with a proof good for a minute). */
    fun getDataExportUrl(hostNode: Node, dataPointId: String): String =
        "${hostNode.url()}/data/$dataPointId/export?proof=${proof.current().encodeURLParameter()}"

    /** The camera's newest frame, or null when there is none. */
    suspend fun getCameraSnapshot(host: Node, cameraId: String): ByteArray? =
        runCatching { get(host, "/camera/$cameraId/snapshot").body<ByteArray>() }.getOrNull()

    /** The file names of the camera's saved frames. */
    suspend fun getCameraThumbnails(host: Node, cameraId: String): List<String> = get(host, "/camera/$cameraId/thumbnails").body()

    suspend fun getCameraThumbnailBytes(host: Node, cameraId: String, filename: String): ByteArray? =
        runCatching { get(host, "/camera/$cameraId/thumbnails/$filename").body<ByteArray>() }.getOrNull()

    /** Uploads a diagram's SVG for a project; true when the hub stored it. */
    suspend fun uploadDiagram(host: Node, projectId: String, fileName: String, content: ByteArray): Boolean = runCatching {
        client.post("${host.url()}/project/$projectId/diagram/$fileName") {
            signed()
            contentType(ContentType.Image.SVG)
            setBody(content)
        }.ensure()
    }.isSuccess
}
