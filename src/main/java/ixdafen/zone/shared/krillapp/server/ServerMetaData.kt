package ixdafen.zone.shared.krillapp.server

import ixdafen.zone.shared.node.NodeMetaData
import kotlinx.serialization.Serializable

/** The direction of a GPIO pin. */
enum class Mode { IN, OUT }

/** What a pin of a GPIO header is: a GPIO line, or a power or ground pin that cannot be used. */
enum class HardwareType { GPIO, POWER, GROUND }

/**
 * A hub server (or a peer of one): [name] is its host name or address, [port] its HTTP port;
 * [model], [os], [version] and [nodes] (the ids of the nodes it keeps) are what the hub tells
 * about itself.
 */
@Serializable
data class ServerMetaData(
    override val name: String = "",
    val port: Int = 8442,
    val model: String = "",
    val os: String = "",
    val version: String = "",
    val nodes: List<String> = emptyList(),
) : NodeMetaData {
    /** The hub's base URL, from [resolvedHost] and [port]. */
    val url: String get() = "http://${resolvedHost()}:$port"

    /** The host to reach: [name], or this machine's loopback address when no name is set. */
    fun resolvedHost(): String = name.ifBlank { "127.0.0.1" }
}
