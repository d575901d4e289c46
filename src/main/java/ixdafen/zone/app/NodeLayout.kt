package ixdafen.zone.app

import androidx.compose.ui.geometry.Offset

// Data class definitions
data class NodeLayout(
    val positions: Map<String, Offset>,
    val parentConnections: Map<String, String>,  // childId -> parentId mapping
    val targetingConnections: List<TargetingConnection>,  // Targeting links
    val width: Float,
    val height: Float,
    val top: Float
)

/** A link drawn from a node to a node that lists it as a source. */
data class TargetingConnection(val sourceId: String, val targetId: String)
