/*
 * Picks which screen fills the main area from two injected flows: the selected node id from
 * ClientNodeManager and the current menu command from ScreenCore. The selected node's type is
 * resolved first. A chain of rules then decides whether the client home screen is shown, and only
 * when it is not does a second dispatch on the node type choose a project view, a peer or server
 * form, a node list, or NodeSummaryAndEditor. Both flows are collected as state, so a change to
 * either the selection or the command recomposes and re-runs the whole decision.
 */
package ixdafen.zone.app.startup

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import org.koin.compose.koinInject
import ixdafen.zone.app.NodeListScreen
import ixdafen.zone.app.NodeSummaryAndEditor
import ixdafen.zone.app.ScreenContainer
import ixdafen.zone.app.ScreenCore
import ixdafen.zone.app.ViewMode
import ixdafen.zone.app.krillapp.client.ClientScreen
import ixdafen.zone.app.krillapp.client.about.AboutScreen
import ixdafen.zone.app.krillapp.project.ProjectScreen
import ixdafen.zone.app.krillapp.project.camera.CameraScreen
import ixdafen.zone.app.krillapp.server.ServerConnectionForm
import ixdafen.zone.app.krillapp.server.ServerConnectionState
import ixdafen.zone.app.krillapp.project.diagram.DiagramScreen
import ixdafen.zone.app.ui.NodeEditorContainer
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.MenuCommand
import ixdafen.zone.shared.krillapp.project.camera.CameraMetaData
import ixdafen.zone.shared.krillapp.project.diagram.DiagramMetaData
import ixdafen.zone.shared.krillapp.server.ServerMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager

@Composable
fun IxdafenScreen() {
    // Both objects come from Koin; this composable only reads their flows and node states and
    // never writes the selection or the command.
    val appCore = koinInject<ScreenCore>()
    val nodeManager = koinInject<ClientNodeManager>()
    val selected = nodeManager.selectedNodeId.collectAsState()
    val menuCommand = appCore.selectedCommand.collectAsState()
    // nodeType stays null both when nothing is selected and when an id is selected but the manager
    // does not report it as available, so an unavailable node is routed like no selection.
    val nodeType = if (selected.value != null && nodeManager.nodeAvailable(selected.value!!)) {
        // Collected so that a change recomposes, but read from the flow itself: the collected
        // state lags one frame behind when the selection moves to another node.
        nodeManager.readNodeState(selected.value!!).also { it.collectAsState() }.value.type
    } else null
    // Diagram, Camera and Project nodes have their own views and leave the client screen only for
    // Expand or Update.
    val layoutTypes = setOf(
        IxdafenApp.Project.Diagram,
        IxdafenApp.Project.Camera,
        IxdafenApp.Project
    )
    // Rules are tried in order and the first match wins. For example, a Server node with Peer
    // would also satisfy the last rule, since Peer is not Update, Expand or Focus, so the first
    // rule must stay ahead of it for the peer view to be reachable.
    val showClient = when {
        nodeType == IxdafenApp.Server &&
                menuCommand.value == IxdafenApp.Server.Peer -> false

        // A Client node with any other non-null command, such as About, falls through to false and
        // is routed by the Client branch below.
        nodeType == IxdafenApp.Client &&
                (menuCommand.value == MenuCommand.Focus || menuCommand.value == null) -> true

        nodeType in layoutTypes &&
                menuCommand.value !in listOf(MenuCommand.Expand, MenuCommand.Update) -> true

        nodeType == null &&
                menuCommand.value !in listOf(MenuCommand.Update, MenuCommand.Expand) -> true

        nodeType != null &&
                nodeType != IxdafenApp.Client &&
                nodeType !in layoutTypes &&
                menuCommand.value == MenuCommand.Focus &&
                selected.value == null -> true

        // For other types only Update, Expand and Focus get past the client screen; e.g. a Server
        // node with Expand ends at false here and reaches the Server branch in VIEW mode.
        nodeType != null &&
                nodeType != IxdafenApp.Client &&
                nodeType !in layoutTypes &&
                menuCommand.value !in listOf(
            MenuCommand.Update,
            MenuCommand.Expand,
            MenuCommand.Focus
        ) -> true

        else -> false
    }
    if (showClient) {
        ClientScreen()
    } else {
        // Reached only when showClient is false, so each branch handles just the commands the
        // rules above let through.
        when (nodeType) {
            IxdafenApp.Client -> {
                when (menuCommand.value) {
                    // The non-null assertions hold because this branch matched a non-null command
                    // value.
                    IxdafenApp.Server.Peer -> ScreenContainer(menuCommand.value!!) {
                        ixdafen.zone.app.krillapp.server.peer.PeerScreen() //Peer Config
                    }

                    IxdafenApp.Client.About -> ScreenContainer(menuCommand.value!!) {
                        AboutScreen()
                    }

                    IxdafenApp.Server -> NodeEditorContainer(ViewMode.EDIT) {
                        //All Nodes
                        var connection by remember { mutableStateOf(ServerConnectionState("localhost", ServerMetaData().port)) }
                        ServerConnectionForm(connection, { connection = it })
                    }

                    else -> {
                        // Any other non-null command opens a node list for that command; a null
                        // command never gets here because it makes showClient true for a Client
                        // node.
                        menuCommand.value?.let { command ->
                            ScreenContainer(command) {
                                NodeListScreen(command)
                            }
                        }
                    }
                }
            }

            IxdafenApp.Server -> {
                when (menuCommand.value) {
                    IxdafenApp.Server.Peer -> {
                        NodeEditorContainer(ViewMode.EDIT) {
                            ixdafen.zone.app.krillapp.server.peer.ConnectPeer() //Peer Config
                        }
                    }

                    else -> {
                        // The availability check comes before readNodeState, the same guard used
                        // when nodeType was computed.
                        selected.value?.let { selected ->
                            if (nodeManager.nodeAvailable(selected)) {
                                val node = nodeManager.readNodeState(selected).value
                                NodeSummaryAndEditor(node, expandedMode(menuCommand.value))
                            }
                        }
                    }
                }
            }


            IxdafenApp.Project.Diagram -> {
                selected.value?.let { selected ->
                    val node = nodeManager.readNodeStateOrNull(selected).value
                    node?.let { node ->
                        val diagram = node.meta as DiagramMetaData
                        when (menuCommand.value) {
                            MenuCommand.Update -> NodeSummaryAndEditor(node, ViewMode.EDIT)
                            else -> {
                                if (diagram.source.isNotEmpty()) {
                                    DiagramScreen(node)
                                } else {
                                    NodeSummaryAndEditor(node, ViewMode.EDIT)
                                }
                            }
                        }
                    }
                }
            }

            IxdafenApp.Project.Camera -> {
                selected.value?.let { selected ->
                    val node = nodeManager.readNodeStateOrNull(selected).value
                    node?.let { node ->
                        val camera = node.meta as CameraMetaData
                        when (menuCommand.value) {
                            MenuCommand.Update -> NodeSummaryAndEditor(node, ViewMode.EDIT)
                            else -> {
                                if (camera.enabled) {
                                    CameraScreen(node)
                                } else {
                                    NodeSummaryAndEditor(node, ViewMode.EDIT)
                                }
                            }
                        }
                    }
                }
            }

            IxdafenApp.Project -> {
                selected.value?.let { selected ->
                    val node = nodeManager.readNodeStateOrNull(selected).value
                    node?.let { node ->
                        when (menuCommand.value) {
                            MenuCommand.Update -> NodeSummaryAndEditor(node, ViewMode.EDIT)
                            else -> {
                                // Expand, like any command other than Update, shows the project
                                // view.
                                ProjectScreen(node)
                            }
                        }
                    }
                }
            }

            else -> {
                when (menuCommand.value) {
                    // Other commands cannot reach here with a selected node of these types,
                    // because the last showClient rule sends them to the client screen.
                    MenuCommand.Update, MenuCommand.Expand, MenuCommand.Focus -> {
                        selected.value?.let { selectedNode ->
                            if (nodeManager.nodeAvailable(selectedNode)) {
                                NodeSummaryAndEditor(
                                    nodeManager.readNodeState(selectedNode).value,
                                    expandedMode(menuCommand.value)
                                )
                            }
                        }
                    }

                    else -> {
                        //None
                    }
                }
            }
        }
    }
}

/** Expand shows a node's read-only face where its type has one (a server, a backup); other commands its editor. */
private fun expandedMode(command: IxdafenApp?) = if (command == MenuCommand.Expand) ViewMode.VIEW else ViewMode.EDIT
