package ixdafen.zone.app.krillapp.server.serialdevice

import ixdafen.zone.shared.krillapp.server.serialdevice.SerialDeviceMetaData
import ixdafen.zone.shared.krillapp.server.serialdevice.SerialEncoding
import ixdafen.zone.shared.krillapp.server.serialdevice.SerialFlowControl
import ixdafen.zone.shared.krillapp.server.serialdevice.SerialParity
import ixdafen.zone.shared.krillapp.server.serialdevice.SerialTerminator

/**
 * Bundles the read/config fields for one Atlas EZO sub-board.
 *
 *  - `sendCommand`: the command that makes the board read and reply.
 *  - `baudRate`, `terminator`: default to 9600 / `\r`.
 *  - `encoding`: defaults to ASCII.
 *  - `nameSuggestion`: a suggested node name.
 */
data class AtlasEzoPreset(
    val label: String,
    val nameSuggestion: String,
    val sendCommand: String = "R",
    val baudRate: Int = 9600,
    val terminator: SerialTerminator = SerialTerminator.CR,
    val encoding: SerialEncoding = SerialEncoding.ASCII,
    val outputNote: String,
)

/** The Atlas EZO boards in UART mode (their factory setting), as offered by the serial editor. */
val atlasEzoPresets = listOf(
    AtlasEzoPreset("EZO-pH", "pH", outputNote = "Replies with the pH, e.g. 7.02"),
    AtlasEzoPreset("EZO-ORP", "ORP", outputNote = "Replies with the redox potential in mV, e.g. 225.4"),
    AtlasEzoPreset("EZO-DO", "Dissolved oxygen", outputNote = "Replies with the dissolved oxygen in mg/L, e.g. 6.95"),
    AtlasEzoPreset("EZO-EC", "Conductivity", outputNote = "Replies with the conductivity in µS/cm; TDS, salinity and SG may follow, comma separated"),
    AtlasEzoPreset("EZO-RTD", "Temperature", outputNote = "Replies with the temperature in °C, e.g. 25.104"),
)

/**
 * This device set up for the board of [preset]: its command, baud rate, terminator and encoding,
 * 8 data bits, 1 stop bit, no parity and no flow control, and the preset's label as the device
 * type. The port and wiring stay; a blank name takes the preset's suggestion.
 */
fun SerialDeviceMetaData.withPreset(preset: AtlasEzoPreset): SerialDeviceMetaData = copy(
    name = name.ifBlank { preset.nameSuggestion },
    deviceType = preset.label,
    baudRate = preset.baudRate,
    dataBits = 8,
    stopBits = 1,
    parity = SerialParity.NONE,
    flowControl = SerialFlowControl.NONE,
    encoding = preset.encoding,
    terminator = preset.terminator,
    sendCommand = preset.sendCommand,
)
