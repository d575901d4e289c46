/*
 * Draws the overlays shown over the client while it starts up, with StartupOverlayDispatch
 * choosing one from the current StartupPhase. Discovery shows nothing here, connecting shows a
 * card listing the servers, and the Ready phase may show an onboarding card. Whether onboarding
 * appears is decided by the pure function onboardingServer, which gets children through a lookup
 * function; the dispatcher passes nodeManager::children. The onboarding dismissal flag lives in
 * remembered Compose state inside the Ready branch, while the connecting card's dismissal is
 * reported upward through onConnectingDismissed.
 */
package ixdafen.zone.app.krillapp.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.delay

import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.ScreenCore
import ixdafen.zone.app.getIcon
import ixdafen.zone.app.startup.StartupPhase
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.krillapp.server.ServerMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeState
import ixdafen.zone.shared.node.manager.ClientNodeManager

/** Returns the server that should receive the onboarding card, or `null`. */
internal fun onboardingServer(
    swarmStable: Boolean,
    servers: List<Node>,
    childrenOf: (Node) -> List<Node>,
    selectedNodeId: String?,
    dismissed: Boolean
): Node? {
    // Each early return rules out one case, so the card needs all of these: a stable swarm, no
    // earlier dismissal and no node already selected.
    if (!swarmStable || dismissed || selectedNodeId != null) return null
    // singleOrNull yields null for both zero and two or more servers, so with two servers
    // discovered no onboarding is offered.
    val server = servers.singleOrNull() ?: return null
    // Only a server in state NONE or INFO qualifies; any other state, such as PAIRING or WARN,
    // suppresses the card.
    if (server.state != NodeState.NONE && server.state != NodeState.INFO) return null
    // A server that already has any child node is treated as set up, so it gets no onboarding
    // card.
    if (childrenOf(server).isNotEmpty()) return null
    return server
}

@Composable
internal fun StartupOverlayDispatch(
    phase: StartupPhase,
    servers: List<Node>,
    selectedNodeId: String?,
    /** The onboarding card is only shown once this is `true`. */
    swarmStable: Boolean,
    nodeManager: ClientNodeManager,
    screenCore: ScreenCore,
    onConnectingDismissed: () -> Unit
) {
    // The else branch lets every phase other than the three handled ones render no overlay.
    when (phase) {
        is StartupPhase.DiscoveringServers -> {
            // No overlay while discovering.
        }

        is StartupPhase.ConnectingToServers -> {
            // Once the connecting phase reports timedOut, the card disappears without the user
            // dismissing it.
            if (!phase.timedOut) {
                ServerConnectingOverlay(phase.servers, onDismiss = onConnectingDismissed)
            }
            // Timed out: no overlay.
        }

        is StartupPhase.Ready -> {
            // The flag is remembered at this branch's position, so it is discarded when the phase
            // leaves Ready and starts false again if Ready is re-entered.
            var onboardingDismissed by remember { mutableStateOf(false) }
            // This is re-evaluated on every recomposition, so a change in any input, such as
            // selectedNodeId becoming non-null, hides the card.
            val server = onboardingServer(
                swarmStable = swarmStable,
                servers = servers,
                childrenOf = nodeManager::children,
                selectedNodeId = selectedNodeId,
                dismissed = onboardingDismissed
            )
            if (server != null) {
                // Both callbacks set the dismissal flag. "Create Project" also selects the chosen
                // server and then issues the Project command, in that order.
                OnboardingOverlay(
                    onCreateProject = {
                        onboardingDismissed = true
                        screenCore.selectNode(server.id)
                        screenCore.executeCommand(IxdafenApp.Project)
                    },
                    onDismiss = { onboardingDismissed = true }
                )
            }
        }

        else -> Unit
    }
}

/**
 * The spinner, heading, help text and button all follow from the two arguments. With the defaults
 * it shows the searching state and no button.
 */
@Composable
internal fun ServerSearchBubbleContent(
    serverCount: Int = 0,
    onAddServer: (() -> Unit)? = null
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(CommonLayout.PADDING_LARGE),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)
        ) {
            // The spinner shows only while nothing has been found; once the count is 1 or more,
            // the heading stands alone.
            if (serverCount == 0) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    strokeWidth = 2.dp
                )
            }
            Text(
                text = when (serverCount) {
                    0 -> "Searching for Ixdafen servers…"
                    1 -> "1 server found"
                    else -> "$serverCount servers found"
                },
                style = MaterialTheme.typography.titleSmall
            )
        }
        Text(
            text = "Looking for servers on your local network. " +
                "Tap the avatar to dismiss, or connect to one " +
                "manually from the avatar menu.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // The manual-add button appears only when the caller passes a handler; passing null leaves
        // it out.
        if (onAddServer != null) {
            Button(
                onClick = onAddServer,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(CommonLayout.BUTTON_HEIGHT_STANDARD)
            ) {
                Text("Add Server Manually…")
            }
        }
    }
}

/**
 * Calls the bubble content with its defaults, so this overlay always shows the searching state
 * with no add button, centered in a card at most 320dp wide.
 */
@Composable
internal fun ServerSearchOverlay() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Card(
            modifier = Modifier
                .widthIn(max = 320.dp)
                .padding(CommonLayout.PADDING_LARGE),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainerHigh
            )
        ) {
            ServerSearchBubbleContent()
        }
    }
}

@Composable
internal fun ServerConnectingOverlay(servers: List<Node>, onDismiss: () -> Unit) {
    // The dismiss button stays hidden until the delay below has passed.
    var showDismiss by remember { mutableStateOf(false) }
    // The effect is keyed on Unit, so it runs once each time the overlay enters composition. The
    // 5000 ms timer restarts if the overlay leaves and comes back, and it is cancelled if the
    // overlay leaves first.
    LaunchedEffect(Unit) {
        delay(5000L)
        showDismiss = true
    }
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Card(
            modifier = Modifier
                .widthIn(max = 320.dp)
                .padding(CommonLayout.PADDING_LARGE),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainerHigh
            )
        ) {
            Column(
                modifier = Modifier.padding(CommonLayout.PADDING_LARGE),
                verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(28.dp),
                    strokeWidth = 3.dp
                )
                Text(
                    text = "Connecting to Servers",
                    style = MaterialTheme.typography.titleSmall
                )
                servers.forEach { server ->
                    val meta = server.meta as? ServerMetaData
                    // If meta is not ServerMetaData or has a null name, the row reads "Server"; if
                    // the name is empty, the resolved host is used instead.
                    val name = meta?.name?.ifEmpty { meta.resolvedHost() } ?: "Server"
                    // PAIRING and EXECUTED both read as connecting and WARN reads as retrying. Any
                    // other state gives an empty suffix, leaving just the name and a trailing
                    // space.
                    val state = when (server.state) {
                        NodeState.PAIRING -> "connecting..."
                        NodeState.EXECUTED -> "connecting..."
                        NodeState.WARN -> "retrying..."
                        else -> ""
                    }
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // getIcon returns a composable, which is invoked at once to draw the icon
                        // for this server.
                        getIcon(server)()
                        Text(
                            text = "$name $state",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
                if (showDismiss) {
                    TextButton(onClick = onDismiss) { Text("Dismiss") }
                }
            }
        }
    }
}

/**
 * Holds no state of its own: both buttons only call the given callbacks, so whether the card stays
 * visible is up to the caller.
 */
@Composable
internal fun OnboardingOverlay(
    onCreateProject: () -> Unit,
    onDismiss: () -> Unit
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Card(
            modifier = Modifier
                .widthIn(max = 360.dp)
                .padding(CommonLayout.PADDING_LARGE),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainerHigh
            )
        ) {
            Column(
                modifier = Modifier.padding(CommonLayout.PADDING_LARGE),
                verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                getIcon(IxdafenApp.Project)()
                Text(
                    text = "Create Your First Project",
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    text = "Projects organize your nodes into dashboards. " +
                        "Add data points, cameras, diagrams, automation " +
                        "rules, and more.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // Arrangement.End pushes both buttons to the right edge, placing "Not now" to the
                // left of "Create Project" with a small spacer between them.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    TextButton(onClick = onDismiss) { Text("Not now") }
                    Spacer(Modifier.width(CommonLayout.SPACING_SMALL))
                    Button(onClick = onCreateProject) { Text("Create Project") }
                }
            }
        }
    }
}
