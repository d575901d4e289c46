/*
 * Checks that applying the EZO-pH entry of atlasEzoPresets to a serial device replaces the board's
 * serial settings, device type and send command, and keeps the port and the inputs. The device
 * name is set to the preset's nameSuggestion only when the device has not already been given a
 * name.
 */
package ixdafen.zone.app.krillapp.server.serialdevice

import ixdafen.zone.shared.krillapp.server.serialdevice.SerialDeviceMetaData
import ixdafen.zone.shared.krillapp.server.serialdevice.SerialEncoding
import ixdafen.zone.shared.krillapp.server.serialdevice.SerialParity
import ixdafen.zone.shared.krillapp.server.serialdevice.SerialTerminator
import ixdafen.zone.shared.node.NodeIdentity
import kotlin.test.Test
import kotlin.test.assertEquals

class AtlasEzoPresetTest {
    @Test
    fun presetSetsTheBoardsSettingsAndKeepsPortWiringAndName() {
        val ph = atlasEzoPresets.first { it.label == "EZO-pH" }
        // The device deliberately has a different value for every serial field the preset sets, so
        // the copy comparison below catches any field the preset fails to overwrite.
        val device = SerialDeviceMetaData(
            port = "/dev/ttyUSB0", baudRate = 115200, dataBits = 7, parity = SerialParity.EVEN,
            encoding = SerialEncoding.HEX, terminator = SerialTerminator.LF,
            inputs = listOf(NodeIdentity("setpoint", "hub")),
        )
        val set = device.withPreset(ph)
        // The expected result is the original device with only the preset's fields changed, so the
        // port "/dev/ttyUSB0" and the input "setpoint" must come through unchanged.
        assertEquals(
            device.copy(
                name = ph.nameSuggestion, deviceType = "EZO-pH", baudRate = 9600, dataBits = 8, stopBits = 1,
                parity = SerialParity.NONE, encoding = SerialEncoding.ASCII, terminator = SerialTerminator.CR, sendCommand = "R",
            ),
            set,
        )
        // A device already named "Tank" keeps that name instead of taking the preset's suggestion.
        assertEquals("Tank", device.copy(name = "Tank").withPreset(ph).name)
    }
}
