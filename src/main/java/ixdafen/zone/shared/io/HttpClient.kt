package ixdafen.zone.shared.io

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import ixdafen.zone.shared.node.nodeJson

/** The one HTTP client of the program; it speaks the shared model's JSON. */
val httpClient: HttpClient = HttpClient(CIO) {
    // No overall time limit: a hub's change stream stays open as long as the hub runs.
    engine { requestTimeout = 0 }
    install(ContentNegotiation) { json(nodeJson) }
}
