package ixdafen.zone.app.krillapp.project.diagram

/**
 * An SVG file the user picked: its name, its bytes and its size in bytes.
 */
class SvgFileResult(val fileName: String, val content: ByteArray, val size: Long)
