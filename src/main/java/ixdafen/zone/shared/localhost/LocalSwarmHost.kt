package ixdafen.zone.shared.localhost

import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.allIxdafenApps
import ixdafen.zone.shared.installId
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.node.node
import ixdafen.zone.shared.feature.resourceName
import ixdafen.zone.shared.krillapp.project.ProjectMetaData
import ixdafen.zone.shared.krillapp.project.camera.CameraMetaData
import ixdafen.zone.shared.krillapp.project.diagram.DiagramMetaData
import ixdafen.zone.shared.krillapp.project.journal.JournalMetaData
import ixdafen.zone.shared.krillapp.project.tasklist.TaskListMetaData
import ixdafen.zone.shared.node.NodeMetaData
import kotlin.uuid.Uuid

/** Makes nodes that this install hosts itself, by the type's dotted name. */
class LocalSwarmHost(private val nodeManager: ClientNodeManager) {
    /**
     * Creates a node of [kind] (e.g. "IxdafenApp.Project") named [title] under [parentId] (the
     * client when blank or unknown); returns its id, or null for an unknown kind.
     */
    fun createNode(kind: String, title: String, parentId: String): String? {
        val type: IxdafenApp = allIxdafenApps.firstOrNull { it.resourceName() == kind } ?: return null
        val parent = parentId.takeIf { nodeManager.nodeAvailable(it) } ?: installId()
        val base = node(type)
        val created: Node = base.copy(id = Uuid.random().toString(), host = installId(), parent = parent, meta = named(base.meta, title))
        nodeManager.submit(created)
        return created.id
    }
}

/** The project family's metas with the given name; other metas keep theirs. */
private fun named(meta: NodeMetaData, name: String): NodeMetaData = when (meta) {
    is ProjectMetaData -> meta.copy(name = name)
    is DiagramMetaData -> meta.copy(name = name)
    is CameraMetaData -> meta.copy(name = name)
    is TaskListMetaData -> meta.copy(name = name)
    is JournalMetaData -> meta.copy(name = name)
    else -> meta
}
