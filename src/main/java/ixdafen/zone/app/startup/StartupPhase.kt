package ixdafen.zone.app.startup

import ixdafen.zone.shared.node.Node

/** Where the client is in finding and joining hub servers after it starts. */
sealed class StartupPhase {
    /** Listening for server beacons; nothing found yet. */
    data object DiscoveringServers : StartupPhase()

    /** Servers were found and are being joined; [timedOut] once the wait has run out. */
    data class ConnectingToServers(val servers: List<Node>, val timedOut: Boolean) : StartupPhase()

    /** Every found server answered (or the wait ran out): the canvas is in use. */
    data object Ready : StartupPhase()
}
