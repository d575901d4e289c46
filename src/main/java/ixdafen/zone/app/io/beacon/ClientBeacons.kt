package ixdafen.zone.app.io.beacon

import ixdafen.zone.shared.events.EventClient
import ixdafen.zone.shared.io.FileOperations
import ixdafen.zone.shared.io.beacon.BeaconSender
import ixdafen.zone.shared.io.beacon.BeaconSupervisor
import ixdafen.zone.shared.io.beacon.BeaconWireHandler
import ixdafen.zone.shared.io.beacon.ServerConnector
import ixdafen.zone.shared.io.http.Multicast
import ixdafen.zone.shared.krillapp.server.ServerMetaData
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.manager.ClientNodeManager
import kotlinx.coroutines.CoroutineScope

/** Hands the server beacons it hears to the [ServerConnector]. */
class ClientBeaconWireHandler(
    private val nodeManager: ClientNodeManager,
    private val connector: ServerConnector,
    private val scope: CoroutineScope,
) : BeaconWireHandler {
    override suspend fun handle(beacon: String) {}
}

/** Sends the client's beacon and listens for the servers' beacons. */
class ClientBeaconSupervisor(
    private val receiver: BeaconWireHandler,
    private val sender: BeaconSender,
    private val multicast: Multicast,
    private val scope: CoroutineScope,
) : BeaconSupervisor {
    override fun start() {}
}

/** Joins a hub server found by a beacon or added by hand. */
class ClientServerConnector(
    private val eventClient: EventClient,
    private val fileOps: FileOperations,
    private val nodeManager: ClientNodeManager,
    private val nodeHttp: NodeHttp,
    private val scope: CoroutineScope,
) : ServerConnector {
    override suspend fun connectMeta(meta: ServerMetaData) {}
}
