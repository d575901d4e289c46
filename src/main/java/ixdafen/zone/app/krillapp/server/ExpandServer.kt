/*
 * Draws the screen for the currently selected server node: a header with its name, an explanation
 * text, and one clickable row per peer server that node knows about. Control passes through guards
 * first: no selection draws nothing, an unavailable node triggers a menu update, and a node whose
 * meta is not ServerMetaData is skipped. The server's meta is held in local state that a
 * LaunchedEffect writes back through the node manager. Clicking a peer row stores that peer in
 * selectedServer, which opens a modal dialog where a certificate-trust choice is saved through
 * saveServerTrust on this composable's coroutine scope.
 */
package ixdafen.zone.app.krillapp.server

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.ScreenCore
import ixdafen.zone.app.getIcon
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.MenuCommand
import ixdafen.zone.shared.installId
import ixdafen.zone.shared.krillapp.server.ServerMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.manager.ClientNodeManager

@Composable
fun ExpandServer() {
    val scope = rememberCoroutineScope()
    val screenCore = koinInject<ScreenCore>()
    val nodeManager = koinInject<ClientNodeManager>()
    val nodeHttp = koinInject<NodeHttp>()

    val selectedNodeId by nodeManager.selectedNodeId.collectAsState()
    // With no selected node the function returns before drawing anything, so the screen stays
    // empty until a selection arrives through the collected flow.
    val id = selectedNodeId ?: return
    // Executing the Update command happens during composition, so it repeats on every
    // recomposition for as long as the selected id stays unavailable.
    if (!nodeManager.nodeAvailable(id)) {
        screenCore.executeCommand(MenuCommand.Update)
        return
    }

    val nodeFlow = nodeManager.readNodeState(id)
    val node = nodeFlow.collectAsState().value
    val server = node.meta
    // Only server nodes are shown; any other meta type leaves this screen blank.
    if (server !is ServerMetaData) {
        return
    }

    // The remember has no key, so the state holds the meta seen on the first composition, and
    // later changes to node.meta do not replace it.
    val serverMeta = remember { mutableStateOf(server) }
    // Keyed on the meta value, so the effect runs once on entry and again whenever
    // serverMeta.value is replaced. Availability is checked again because the node may have gone
    // between composition and the effect running.
    LaunchedEffect(serverMeta.value) {
        if (nodeManager.nodeAvailable(id)) {
            val currentNode = nodeManager.readNodeState(id).value
            // The copy keeps every field of the latest node state and swaps only meta, so the edit
            // carries the newest node data rather than the possibly older node captured above.
            val revisedNode = currentNode.copy(meta = serverMeta.value)
            nodeManager.edited(revisedNode)
        }
    }

    // Null means the dialog is closed; any peer node here opens the dialog for that peer.
    val selectedServer = remember { mutableStateOf<Node?>(null) }

    val allNodes = nodeManager.nodes()
    // A peer is kept only if it is of type Server.Peer, its parent is the selected server, and it
    // is not this install itself. Example: three peer nodes under this server, one of them with
    // this install's id, give two rows.
    val peerNodes = allNodes.filter {
        it.type == IxdafenApp.Server.Peer && it.parent == id && it.id != installId()
    }

    val uriHandler = LocalUriHandler.current

    // Dialog for the selected peer server
    if (selectedServer.value != null) {
        // Dismissing the dialog clears the selection, which removes the dialog from composition on
        // the next pass.
        Dialog(
            onDismissRequest = { selectedServer.value = null }
        ) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(CommonLayout.PADDING_LARGE),
                shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_EXTRA_LARGE)
            ) {
                // If the selection is cleared while the card content runs, an empty card is drawn
                // instead of reading a null peer.
                val peer = selectedServer.value ?: return@Card
                val peerMeta = peer.meta as ServerMetaData

                // Dialog form state
                val error = remember { mutableStateOf("") }
                val isSaving = remember { mutableStateOf(false) }
                val trustCertificate = remember { mutableStateOf(false) }

                Column(
                    modifier = Modifier.padding(CommonLayout.PADDING_LARGE),
                    verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM),
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)
                    ) {
                        // Icon for the peer server
                        getIcon(peer)()

                        // Text for the peer server
                        Text(
                            text = "https://${peerMeta.name}:${peerMeta.port}",
                            modifier = Modifier
                                .clickable {
                                    uriHandler.openUri("https://${peerMeta.name}:${peerMeta.port}")
                                },
                            color = MaterialTheme.colorScheme.primary,
                            textDecoration = TextDecoration.Underline
                        )

                    }
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(CommonLayout.PADDING_EXTRA_SMALL)
                    ) {
                        // The checkbox value is only read when Save is pressed; ticking it alone
                        // changes nothing outside the dialog.
                        Checkbox(
                            checked = trustCertificate.value,
                            onCheckedChange = { trustCertificate.value = it }
                        )
                        Text("Trust self-signed certificate")
                        Text(
                            text = "(Learn more)",
                            modifier = Modifier
                                .clickable {
                                    uriHandler.openUri("https://docs.example/posts/2026/01/15/tls-certificate-management/")
                                },
                            color = MaterialTheme.colorScheme.primary,
                            textDecoration = TextDecoration.Underline
                        )
                    }
                    // An empty string hides the error line, and Save clears it before each
                    // attempt.
                    if (error.value.isNotEmpty()) {
                        Text(
                            text = error.value,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }

                    // Action Button Row
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // While saving, a spinner is placed before the buttons, and both buttons
                        // are disabled so a second save cannot start.
                        if (isSaving.value) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(CommonLayout.ICON_SIZE_MEDIUM),
                                strokeWidth = CommonLayout.STROKE_WIDTH_THIN
                            )
                            Spacer(modifier = Modifier.width(CommonLayout.SPACING_LARGE))
                        }

                        TextButton(
                            onClick = { selectedServer.value = null },
                            enabled = !isSaving.value
                        ) {
                            Text("Close")
                        }

                        Spacer(modifier = Modifier.width(CommonLayout.SPACING_SMALL))

                        // isSaving and the cleared error are set before the coroutine launches, so
                        // the disabled buttons and the spinner appear on the next frame.
                        Button(
                            onClick = {
                                isSaving.value = true
                                error.value = ""

                                scope.launch {
                                    // The mutable state holders themselves are passed, not their
                                    // values, so the call can update the error, the saving flag
                                    // and the selection. It receives the server node rather than
                                    // the peer; the peer is reached through selectedServer. The
                                    // scope comes from rememberCoroutineScope, so the save is
                                    // cancelled if this screen leaves composition.
                                    saveServerTrust(
                                        selectedServer,
                                        nodeHttp,
                                        node,
                                        error,
                                        isSaving,
                                        trustCertificate.value
                                    )
                                }
                            },
                            enabled = !isSaving.value
                        ) {
                            Text("Save")
                        }
                    }
                }
            }
        }
    }

    // Main content layout
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().clickable {
                // Tapping the header resets the screen core.
                screenCore.reset()
            },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            getIcon(node)()
            // The title reads from the remembered serverMeta, not from node.meta, so it shows the
            // value held in local state.
            Text(
                serverMeta.value.name,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                "These are the peer servers ${serverMeta.value.name} is aware of. If a server shows an error, you can give ${serverMeta.value.name} the API KEY of the other Server to you can enable Server to Server data flows.",
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "(Learn more)",
                modifier = Modifier
                    .clickable {
                        uriHandler.openUri("https://docs.example/categories/security/")
                    },
                color = MaterialTheme.colorScheme.primary,
                textDecoration = TextDecoration.Underline
            )
        }

        HorizontalDivider()

        // One row is drawn per peer. If there are no peers, only the header and the divider
        // appear. A click on a row opens the trust dialog for that peer.
        peerNodes.forEach { n ->
            Row(
                modifier = Modifier.fillMaxWidth().clickable { selectedServer.value = n },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                ServerPeerViewRow(n)
            }
        }
    }
}
