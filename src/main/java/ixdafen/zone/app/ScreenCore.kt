package ixdafen.zone.app

import ixdafen.zone.app.walkthrough.WalkthroughController
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.MenuCommand
import ixdafen.zone.shared.getInstallId
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.node.node
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlin.uuid.Uuid

/**
 * What the screen shows: the selected node (kept by [ClientNodeManager.selectedNodeId]) and the
 * command run on it. IxdafenScreen routes on the pair.
 */
interface ScreenCore {
    val selectedCommand: StateFlow<IxdafenApp?>

    /** True while the client node is selected through the avatar rather than the canvas. */
    val selectedViaAvatar: StateFlow<Boolean>

    /**
     * Selects a node and clears the command. Selecting the selected node again deselects it,
     * unless [replaceSelection] asks to keep it selected or the avatar selected it.
     */
    fun selectNode(id: String?, replaceSelection: Boolean = false)

    /** Runs a command (a [MenuCommand] or a node type) on the selected node. */
    fun executeCommand(command: IxdafenApp)

    /** Opens the selected node's editor. */
    fun viewEditor()

    /** Selects this install's own client node, as a tap on the avatar does. */
    fun selectAvatar()

    /** Creates a node of [type] under the selected node (the client when none is), then edits it. */
    fun createChildAndEdit(type: IxdafenApp)

    /** Back to the plain canvas: nothing selected, no command. */
    fun reset()
}

class DefaultScreenCore(
    private val nodeManager: ClientNodeManager,
    private val walkthrough: WalkthroughController
) : ScreenCore {
    override val selectedCommand = MutableStateFlow<IxdafenApp?>(null)
    override val selectedViaAvatar = MutableStateFlow(false)

    override fun selectNode(id: String?, replaceSelection: Boolean) {
        val current = nodeManager.selectedNodeId.value
        nodeManager.selectedNodeId.value = if (!replaceSelection && !selectedViaAvatar.value && id != null && id == current) null else id
        selectedCommand.value = null
        selectedViaAvatar.value = false
    }

    /**
     * IxdafenScreen routes a command on the selected node; a child type picked on any node but the
     * client (a server's Peer aside) would leave the canvas as it is, so that child is made and edited.
     */
    override fun executeCommand(command: IxdafenApp) {
        val type = nodeManager.selectedNodeId.value?.takeIf { nodeManager.nodeAvailable(it) }?.let { nodeManager.readNodeState(it).value.type }
        when {
            command == MenuCommand.KeepBuildingSwarm -> walkthrough.openChooser()
            // A second tap deselects a node: nothing is left to run a command on.
            type == null -> Unit
            command !is MenuCommand && type != IxdafenApp.Client && !(type == IxdafenApp.Server && command == IxdafenApp.Server.Peer) ->
                createChildAndEdit(command)
            else -> selectedCommand.value = command
        }
    }

    override fun viewEditor() = executeCommand(MenuCommand.Update)

    override fun selectAvatar() {
        nodeManager.selectedNodeId.value = getInstallId().invoke()
        selectedCommand.value = null
        selectedViaAvatar.value = true
    }

    override fun createChildAndEdit(type: IxdafenApp) {
        val parent = nodeManager.selectedNodeId.value?.takeIf { nodeManager.nodeAvailable(it) }
            ?.let { nodeManager.readNodeState(it).value }
            ?: nodeManager.readNodeState(getInstallId().invoke()).value
        // A server hosts its own children; every other node's children live where it lives.
        val host = if (parent.type == IxdafenApp.Server) parent.id else parent.host
        val child = node(type).copy(id = Uuid.random().toString(), host = host, parent = parent.id)
        nodeManager.submit(child)
        selectNode(child.id, replaceSelection = true)
        viewEditor()
    }

    override fun reset() {
        nodeManager.selectedNodeId.value = null
        selectedCommand.value = null
        selectedViaAvatar.value = false
    }
}
