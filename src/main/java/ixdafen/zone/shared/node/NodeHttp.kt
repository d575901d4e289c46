package ixdafen.zone.shared.node

import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import ixdafen.zone.shared.io.httpClient
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.krillapp.server.ServerMetaData

/**
 * The hub's HTTP interface, addressed by the hub's server node (its [ServerMetaData] gives the
 * URL). Nodes travel as the shared model's JSON.
 */
class NodeHttp(private val client: HttpClient = httpClient) {
    private fun Node.url() = (meta as ServerMetaData).url

    private fun HttpResponse.ensure() = check(status.isSuccess()) { "hub answered $status" }

    /** Stores a new or changed node on its hub. */
    suspend fun postNode(host: Node, node: Node) = client.post("${host.url()}/nodes") {
        contentType(ContentType.Application.Json)
        setBody(node)
    }.ensure()

    suspend fun deleteNode(host: Node, node: Node) = client.delete("${host.url()}/nodes/${node.id}").ensure()

    suspend fun executeNode(host: Node, node: Node) = client.post("${host.url()}/nodes/${node.id}/execute").ensure()

    suspend fun postSnapshot(host: Node, node: Node, snapshot: Snapshot) =
        client.post("${host.url()}/nodes/${node.id}/snapshot") {
            contentType(ContentType.Application.Json)
            setBody(snapshot)
        }.ensure()
}
