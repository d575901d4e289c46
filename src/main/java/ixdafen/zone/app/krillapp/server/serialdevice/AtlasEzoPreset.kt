package ixdafen.zone.app.krillapp.server.serialdevice

import ixdafen.zone.shared.krillapp.server.serialdevice.SerialEncoding
import ixdafen.zone.shared.krillapp.server.serialdevice.SerialTerminator

/**
 * Bundles the read/config fields for one Atlas EZO sub-board.
 *
 *  - `sendCommand`: the command that makes the board read and reply.
 *  - `baudRate`, `terminator`: default to 9600 / `\r`.
 *  - `encoding`: defaults to ASCII.
 *  - `nameSuggestion`: a suggested node name.
 */
private data class AtlasEzoPreset(
    val label: String,
    val nameSuggestion: String,
    val sendCommand: String = "R",
    val baudRate: Int = 9600,
    val terminator: SerialTerminator = SerialTerminator.CR,
    val encoding: SerialEncoding = SerialEncoding.ASCII,
    val outputNote: String,
)
