package ixdafen.zone.shared.krillapp.project

import ixdafen.zone.shared.node.NodeMetaData
import kotlinx.serialization.Serializable

/** A project: a named folder for diagrams, cameras, task lists and journals. */
@Serializable
data class ProjectMetaData(
    override val name: String = "",
    val description: String = "",
) : NodeMetaData
