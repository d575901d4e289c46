package ixdafen.zone.app.krillapp.project.diagram

/**
 * Width and height of an SVG.
 */
data class SvgDimensions(val width: Float, val height: Float)
