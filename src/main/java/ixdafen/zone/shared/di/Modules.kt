package ixdafen.zone.shared.di

import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.NodeChildren
import ixdafen.zone.shared.NodeProcessor
import ixdafen.zone.shared.dottedName
import ixdafen.zone.shared.events.EventClient
import ixdafen.zone.shared.io.FileOperations
import ixdafen.zone.shared.io.beacon.BeaconSupervisor
import ixdafen.zone.shared.io.beacon.ServerConnector
import ixdafen.zone.shared.io.http.Multicast
import ixdafen.zone.shared.krillapp.server.llm.LlmApiClient
import ixdafen.zone.shared.localhost.LocalSwarmHost
import ixdafen.zone.shared.node.NodeAction
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.security.ClientPinStore
import ixdafen.zone.shared.security.PinProof
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.core.qualifier.named
import org.koin.dsl.module

/** What client and hub share: files, HTTP, the event stream, the IO scope. */
val sharedModule = module {
    single<CoroutineScope>(named("IO_SCOPE")) { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
    single { FileOperations() }
    single { PinProof({ get<ClientPinStore>().pin() }) }
    single { NodeHttp(get()) }
    single { EventClient(get(), get()) }
    single { LlmApiClient() }
}

/** The client's own services. */
val appModule = module {
    single { NodeChildren(get()) }
    single { ClientPinStore(get()) }
    single { LocalSwarmHost(get()) }
}

/** What this desktop platform provides: the multicast channel for beacons. */
val platformModule = module {
    single { Multicast() }
}

/** The processors of the node types the client itself runs. */
val clientProcessModule = module {
    // The client's EXECUTE at start-up starts server discovery and joins the servers joined by hand.
    single<NodeProcessor>(named(IxdafenApp.Client.dottedName)) {
        NodeProcessor { _, _, action -> if (action == NodeAction.EXECUTE) { get<BeaconSupervisor>().start(); get<ServerConnector>().rejoin() } }
    }
}

val clientNodeManagerModule = module {
    single { ClientNodeManager(get(), get(), get(named("IO_SCOPE"))) }
}
