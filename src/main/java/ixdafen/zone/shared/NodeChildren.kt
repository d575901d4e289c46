package ixdafen.zone.shared

import ixdafen.zone.shared.node.manager.ClientNodeManager

/** The client's own commands: the servers' peer ring and About. */
val clientCommands: List<IxdafenApp> = listOf(IxdafenApp.Server.Peer, IxdafenApp.Client.About)

/** The items the selected node's menu offers: the types of child it can have, then its commands. */
class NodeChildren(private val nodeManager: ClientNodeManager) {
    fun load(): List<IxdafenApp> {
        val id = nodeManager.selectedNodeId.value ?: return emptyList()
        if (!nodeManager.nodeAvailable(id)) return emptyList()
        val type = nodeManager.readNodeState(id).value.type
        val children = ixdafenAppChildren[type].orEmpty()
        val commands = when (type) {
            is IxdafenApp.Client -> clientCommands
            IxdafenApp.Project, IxdafenApp.Project.Diagram, IxdafenApp.Project.Camera, IxdafenApp.DataPoint.Graph,
            IxdafenApp.Server, IxdafenApp.Server.Backup ->
                listOf(MenuCommand.Update, MenuCommand.Expand)
            else -> listOf(MenuCommand.Update)
        }
        return children + commands
    }
}
