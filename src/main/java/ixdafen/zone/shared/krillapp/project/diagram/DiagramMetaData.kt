package ixdafen.zone.shared.krillapp.project.diagram

import ixdafen.zone.shared.node.NodeMetaData
import kotlinx.serialization.Serializable

/** A node placed on a diagram at x, y; [ref] is the node's id. */
@Serializable
data class DiagramElement(val ref: String, val x: Double = 0.0, val y: Double = 0.0)

/**
 * An SVG drawing, loaded from [source] (a URL), with live nodes drawn over it: [anchorBindings]
 * maps the id of an anchor rectangle in the SVG to the id of the node shown there.
 */
@Serializable
data class DiagramMetaData(
    override val name: String = "",
    val description: String = "",
    val source: String = "",
    val anchorBindings: Map<String, String> = emptyMap(),
    val elements: List<DiagramElement> = emptyList(),
) : NodeMetaData
