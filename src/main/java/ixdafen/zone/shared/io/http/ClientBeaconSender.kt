package ixdafen.zone.shared.io.http

import ixdafen.zone.shared.installId
import ixdafen.zone.shared.io.beacon.Beacon
import ixdafen.zone.shared.io.beacon.BeaconSender
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.security.ClientPinStore
import ixdafen.zone.shared.security.PinProof
import kotlinx.serialization.json.Json

/** The client's beacon: its install id and proof of the PIN in [pinStore] (never the PIN itself). */
class ClientBeaconSender(
    private val nodeManager: ClientNodeManager,
    private val multicast: Multicast,
    private val pinStore: ClientPinStore?,
) : BeaconSender {
    override suspend fun send() {
        val proof = PinProof({ pinStore?.pin() }).current()
        multicast.send(Json.encodeToString(Beacon.serializer(), Beacon(Beacon.CLIENT, installId(), proof)))
    }
}
