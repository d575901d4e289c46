package ixdafen.zone.app.krillapp.client

import androidx.compose.ui.geometry.Offset
import ixdafen.zone.shared.node.Node

/**
 * Track new, existing, removing, and moving nodes between layouts.
 */
internal data class NodeTracking(
    val newNodes: Set<String>,
    val existingNodes: Set<String>,
    val previousPositions: Map<String, Offset>,
    val removingNodes: Set<String>,
    val removedNodesData: Map<String, Node>,
    val movingNodes: Set<String>,
    val layoutVersion: Int
)
