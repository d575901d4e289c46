/*
 * Holds an id with a position and size as floats.
 */
package ixdafen.zone.app.krillapp.project.diagram

data class DiagramAnchor(
    val id: String,
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float
)
