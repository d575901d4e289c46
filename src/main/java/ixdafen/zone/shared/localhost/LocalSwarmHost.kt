package ixdafen.zone.shared.localhost

import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.allIxdafenApps
import ixdafen.zone.shared.installId
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.node.node
import ixdafen.zone.shared.feature.resourceName
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.datapoint.graph.GraphMetaData
import ixdafen.zone.shared.krillapp.project.ProjectMetaData
import ixdafen.zone.shared.krillapp.project.camera.CameraMetaData
import ixdafen.zone.shared.krillapp.project.diagram.DiagramMetaData
import ixdafen.zone.shared.krillapp.project.journal.JournalMetaData
import ixdafen.zone.shared.krillapp.project.tasklist.TaskListMetaData
import ixdafen.zone.shared.node.NodeMetaData
import kotlin.uuid.Uuid

/** Makes nodes for the walkthroughs, by the type's dotted name. */
class LocalSwarmHost(private val nodeManager: ClientNodeManager) {
    /**
     * Creates a node of [kind] (e.g. "IxdafenApp.Project") named [title] under [parentId]; without
     * a known parent, a project kind goes under this install's client and any other kind under the
     * first joined server. The node lives where its parent lives. Returns its id, or null for an
     * unknown kind.
     */
    fun createNode(kind: String, title: String, parentId: String): String? {
        val type: IxdafenApp = allIxdafenApps.firstOrNull { it.resourceName() == kind } ?: return null
        val parent = parentId.takeIf { nodeManager.nodeAvailable(it) }?.let { nodeManager.readNodeState(it).value }
            ?: nodeManager.nodes().firstOrNull { type !is IxdafenApp.Project && it.type == IxdafenApp.Server }
            ?: nodeManager.readNodeState(installId()).value
        val host = if (parent.type == IxdafenApp.Server) parent.id else parent.host
        val base = node(type)
        val created: Node = base.copy(id = Uuid.random().toString(), host = host, parent = parent.id, meta = named(base.meta, title))
        nodeManager.submit(created)
        return created.id
    }
}

/** The metas the walkthroughs create, with the given name; other metas keep theirs. */
private fun named(meta: NodeMetaData, name: String): NodeMetaData = when (meta) {
    is ProjectMetaData -> meta.copy(name = name)
    is DiagramMetaData -> meta.copy(name = name)
    is CameraMetaData -> meta.copy(name = name)
    is TaskListMetaData -> meta.copy(name = name)
    is JournalMetaData -> meta.copy(name = name)
    is DataPointMetaData -> meta.copy(name = name)
    is GraphMetaData -> meta.copy(name = name)
    else -> meta
}
