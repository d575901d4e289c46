package ixdafen.zone.shared.io.beacon

import ixdafen.zone.shared.krillapp.server.ServerMetaData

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
    suspend fun connectMeta(meta: ServerMetaData)
}
