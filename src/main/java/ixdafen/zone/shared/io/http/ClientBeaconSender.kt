package ixdafen.zone.shared.io.http

import ixdafen.zone.shared.io.beacon.BeaconSender
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.security.ClientPinStore

/** The client's beacon, carrying proof of the cluster PIN. */
class ClientBeaconSender(
    private val nodeManager: ClientNodeManager,
    private val multicast: Multicast,
    private val pinStore: ClientPinStore?,
) : BeaconSender {
    override suspend fun send() {}
}
