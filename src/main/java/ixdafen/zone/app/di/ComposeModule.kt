/*
 * Wires the Compose client's singletons into one Koin module: screen core, walkthrough controller,
 * flow registry, and a beacon chain where the supervisor gets the wire handler and sender, and the
 * wire handler gets the server connector. Koin builds each single lazily on first request and
 * keeps that one instance, so declaration order does not matter here. The three IO-bound classes
 * share the one CoroutineScope registered under "IO_SCOPE".
 */
package ixdafen.zone.app.di

import ixdafen.zone.app.DefaultScreenCore
import ixdafen.zone.app.ScreenCore
import ixdafen.zone.app.io.beacon.ClientBeaconSupervisor
import ixdafen.zone.app.io.beacon.ClientBeaconWireHandler
import ixdafen.zone.app.io.beacon.ClientServerConnector
import ixdafen.zone.app.walkthrough.WalkthroughController
import ixdafen.zone.app.walkthrough.composeFlowLoader
import ixdafen.zone.shared.events.EventClient
import ixdafen.zone.shared.flow.FlowRegistry
import ixdafen.zone.shared.io.FileOperations
import ixdafen.zone.shared.io.beacon.BeaconSender
import ixdafen.zone.shared.io.beacon.BeaconSupervisor
import ixdafen.zone.shared.io.beacon.BeaconWireHandler
import ixdafen.zone.shared.io.beacon.ServerConnector
import ixdafen.zone.shared.io.http.ClientBeaconSender
import ixdafen.zone.shared.io.http.Multicast
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.security.ClientPinStore
import kotlinx.coroutines.CoroutineScope
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Koin module for the Compose client.
 *
 * Bindings:
 * - ScreenCore (DefaultScreenCore)
 * - WalkthroughController
 * - FlowRegistry (with composeFlowLoader)
 * - BeaconSender (ClientBeaconSender)
 * - BeaconSupervisor (ClientBeaconSupervisor)
 * - BeaconWireHandler (ClientBeaconWireHandler)
 * - ServerConnector (ClientServerConnector)
 */
val composeModule = module {
    // The ClientNodeManager and WalkthroughController given here are the same instances every
    // other binding in this module receives.
    single<ScreenCore> {
        DefaultScreenCore(
            nodeManager = get<ClientNodeManager>(),
            walkthrough = get<WalkthroughController>()
        )
    }
    single<WalkthroughController> { WalkthroughController() }
    // Passes composeFlowLoader as a function reference, so FlowRegistry decides when it gets
    // called.
    single<FlowRegistry> { FlowRegistry(loader = ::composeFlowLoader) }
    single<BeaconSender> {
        ClientBeaconSender(
            nodeManager = get<ClientNodeManager>(),
            multicast = get<Multicast>(),
            pinStore = getOrNull<ClientPinStore>()
        )
    }
    single<BeaconWireHandler> {
        ClientBeaconWireHandler(
            nodeManager = get<ClientNodeManager>(),
            connector = get<ServerConnector>(),
            scope = get<CoroutineScope>(named("IO_SCOPE"))
        )
    }
    single<BeaconSupervisor> {
        ClientBeaconSupervisor(
            receiver = get<BeaconWireHandler>(),
            sender = get<BeaconSender>(),
            multicast = get<Multicast>(),
            scope = get<CoroutineScope>(named("IO_SCOPE"))
        )
    }
    single<ServerConnector> {
        ClientServerConnector(
            eventClient = get<EventClient>(),
            fileOps = get<FileOperations>(),
            nodeManager = get<ClientNodeManager>(),
            nodeHttp = get<NodeHttp>(),
            scope = get<CoroutineScope>(named("IO_SCOPE"))
        )
    }
}
