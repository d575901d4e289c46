package ixdafen.zone.shared.io.beacon

import ixdafen.zone.shared.krillapp.server.ServerMetaData
import kotlinx.serialization.Serializable

/**
 * What a beacon says: who sends it ("client" or "server" [kind], its node id), where a server
 * answers HTTP, and the sender's proof of the cluster PIN.
 */
@Serializable
data class Beacon(val kind: String, val id: String, val proof: String, val host: String = "", val port: Int = 0) {
    companion object {
        const val CLIENT = "client"
        const val SERVER = "server"
    }
}

/** Puts this process's beacon on the network. */
interface BeaconSender {
    suspend fun send()
}

/** Takes in the beacons other processes send. */
interface BeaconWireHandler {
    suspend fun handle(beacon: String)
}

/** Keeps beacons going out and coming in while the program runs. */
interface BeaconSupervisor {
    fun start()
}

/** Joins a hub server: reads its nodes and follows its changes. */
interface ServerConnector {
    /** Joins the server at [meta]'s host and port; one joined [byHand] is kept and joined again at each start. */
    suspend fun connectMeta(meta: ServerMetaData, byHand: Boolean = false)

    /** Joins again the servers joined by hand before. */
    fun rejoin()
}
