package ixdafen.zone.app.krillapp.client

/**
 * Represents a directional arc between two nodes
 */
internal data class InteractionArc(
    val id: String,
    val sourceNodeId: String,
    val targetNodeId: String,
    val createdAt: Long,
    val durationMs: Long = 2500L
)
