package ixdafen.zone.shared

import ixdafen.zone.shared.node.manager.ClientNodeManager

/** The items the selected node's menu offers: the types of child it can have, then its commands. */
class NodeChildren(private val nodeManager: ClientNodeManager) {
    fun load(): List<IxdafenApp> {
        val id = nodeManager.selectedNodeId.value ?: return emptyList()
        if (!nodeManager.nodeAvailable(id)) return emptyList()
        val type = nodeManager.readNodeState(id).value.type
        val children = ixdafenAppChildren[type].orEmpty()
        val commands = when (type) {
            is IxdafenApp.Client -> emptyList()
            IxdafenApp.Project, IxdafenApp.Project.Diagram, IxdafenApp.Project.Camera, IxdafenApp.DataPoint.Graph,
            IxdafenApp.Server, IxdafenApp.Server.Backup ->
                listOf(MenuCommand.Update, MenuCommand.Expand)
            else -> listOf(MenuCommand.Update)
        }
        return children + commands
    }
}
