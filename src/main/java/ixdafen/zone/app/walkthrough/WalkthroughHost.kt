package ixdafen.zone.app.walkthrough

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.ScreenCore
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.MenuCommand
import ixdafen.zone.shared.events.EventClient
import ixdafen.zone.shared.flow.FlowEngine
import ixdafen.zone.shared.flow.FlowEngineState
import ixdafen.zone.shared.flow.FlowRegistry
import ixdafen.zone.shared.flow.NoOpOnboardingTelemetry
import ixdafen.zone.shared.flow.OnboardingTelemetry
import ixdafen.zone.shared.localhost.LocalSwarmHost
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.getKoin
import org.koin.compose.koinInject

/**
 * Full-viewport overlay that lets the user pick and run a walkthrough flow
 * while the [WalkthroughController] is open. See [ComposeFlowEngineHost] for the
 * bridge between engine actions and Compose-side side effects.
 */
@Composable
fun WalkthroughHost() {
    val controller = koinInject<WalkthroughController>()
    val open by controller.open.collectAsState()
    // Returning before any remember means everything below leaves composition when closed, so each
    // opening builds a fresh engine and reloads flows.
    if (!open) return

    val registry = koinInject<FlowRegistry>()
    val flows by registry.flows.collectAsState()
    // Keyed on Unit, so loading runs once per opening of the overlay.
    LaunchedEffect(Unit) { registry.loadAll() }

    // Live deps the engine host needs.
    val nodeManager = koinInject<ClientNodeManager>()
    val screenCore = koinInject<ScreenCore>()
    val eventClient = koinInject<EventClient>()
    val connectedServers by eventClient.connectedServers.collectAsState()
    // LocalSwarmHost is optional; resolved once from the root scope and null
    // when it isn't bound.
    val koin = getKoin()
    // No keys: a binding added to the root scope while open is not picked up until the next
    // opening.
    val localSwarmHost = remember {
        koin.getOrNull<LocalSwarmHost>()
    }
    // Falls back to the no-op telemetry when none is bound at root scope.
    val telemetry = remember {
        koin.getOrNull<OnboardingTelemetry>()
            ?: NoOpOnboardingTelemetry
    }
    val uriHandler = LocalUriHandler.current

    // The connectedServers lambda reads the state delegate on each call, so it sees the current
    // count without being a key here.
    val composeHost = remember(nodeManager, screenCore, uriHandler, controller, localSwarmHost) {
        ComposeFlowEngineHost(
            connectedServerCountProvider = { connectedServers.size },
            // False for the project family kinds, true for every other kind.
            requiresServerProvider = { kind ->
                kind != "IxdafenApp.Project" &&
                    kind != "IxdafenApp.Project.Journal" &&
                    kind != "IxdafenApp.Project.TaskList" &&
                    kind != "IxdafenApp.Project.Diagram"
            },
            createNodeImpl = { kind, title, parentId ->
                localSwarmHost?.createNode(kind, title, parentId)
            },
            openEditorImpl = { nodeId ->
                screenCore.selectNode(nodeId, true)
                screenCore.executeCommand(MenuCommand.Update)
                controller.close()
            },
            openExternalUrlImpl = { url -> uriHandler.openUri(url) },
            openManualServerConnectImpl = {
                screenCore.selectAvatar()
                screenCore.executeCommand(IxdafenApp.Server)
            },
        )
    }
    // A new host gives a new engine, which drops any flow in progress; changing the keys above
    // restarts the walkthrough.
    val engine = remember(composeHost, registry) {
        FlowEngine(currentFlows = { registry.current() }, host = composeHost, telemetry = telemetry)
    }
    val engineState by engine.state.collectAsState()
    // A flow id handed over via the controller is started once the flows
    // containing it are loaded.
    LaunchedEffect(flows) {
        // Runs on every change to flows; an id missing from the current map is kept, not consumed,
        // until a later change of flows brings it.
        val pending = controller.initialFlowId.value
        if (pending != null && flows.containsKey(pending)) {
            controller.consumeInitialFlowId()
            engine.start(pending)
        }
    }

    // Kind of the node the engine last created; passed to the chooser as a hint.
    val lastCreatedKind by engine.lastCreatedKind.collectAsState()

    // Auto-close once the flow finishes so the user lands back on their work.
    LaunchedEffect(engineState) {
        // Finished draws no content, so the dimmed backdrop is empty until close takes effect.
        if (engineState is FlowEngineState.Finished) {
            engine.cancel()
            controller.close()
        }
    }

    // Surface the walkthrough as a full-viewport pop over the app, with the
    // content centered on a dimmed background.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.55f)),
        contentAlignment = Alignment.Center,
    ) {
        // Binding s lets the Active branch pass the smart-cast state to FlowSheet.
        when (val s = engineState) {
            FlowEngineState.Idle -> FlowChooser(
                flows = flows,
                hasServer = connectedServers.isNotEmpty(),
                onSelect = { id ->
                    telemetry.onFlowChooserTap(id)
                    engine.start(id)
                },
                onDismiss = { controller.close() },
                modifier = Modifier.padding(top = CommonLayout.PADDING_LARGE),
                lastCreatedKind = lastCreatedKind,
            )
            is FlowEngineState.Active -> FlowSheet(
                state = s,
                onContinue = { engine.advance() },
                onAnswer = { varName, value -> engine.setVariable(varName, value) },
                onDismiss = {
                    engine.cancel()
                    controller.close()
                },
                modifier = Modifier.padding(top = CommonLayout.PADDING_LARGE),
            )
            FlowEngineState.Finished -> Unit
        }
    }
}
