package ixdafen.zone.shared.krillapp.server.serialdevice

import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.node.InvocationTrigger
import ixdafen.zone.shared.node.NodeAction
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.SourceMetaData
import kotlinx.serialization.Serializable

/** How the bytes read from and written to a serial device are turned into text. */
enum class SerialEncoding { ASCII, UTF8, HEX }

/** The end of a line on a serial device. */
enum class SerialTerminator { NONE, CR, LF, CRLF }

/** The parity bit of a serial line. */
enum class SerialParity { NONE, EVEN, ODD }

/** The flow control of a serial line. */
enum class SerialFlowControl { NONE, RTS_CTS, XON_XOFF }

/**
 * A device on a serial port of the hub ([port], e.g. /dev/ttyUSB0). Every [readIntervalMs] (0:
 * only when run) the hub sends [sendCommand] and records the reply line as the [snapshot]; the
 * value of its input, if any, is written to the device.
 */
@Serializable
data class SerialDeviceMetaData(
    override val name: String = "",
    val deviceType: String = "",
    val port: String = "",
    val baudRate: Int = 9600,
    val dataBits: Int = 8,
    val stopBits: Int = 1,
    val parity: SerialParity = SerialParity.NONE,
    val flowControl: SerialFlowControl = SerialFlowControl.NONE,
    val encoding: SerialEncoding = SerialEncoding.ASCII,
    val terminator: SerialTerminator = SerialTerminator.CR,
    val sendCommand: String = "",
    val readIntervalMs: Long = 0L,
    override val snapshot: Snapshot = Snapshot(),
    override val sources: List<NodeIdentity> = emptyList(),
    override val inputs: List<NodeIdentity> = emptyList(),
    override val invocationTriggers: List<InvocationTrigger> = emptyList(),
    override val nodeAction: NodeAction = NodeAction.EXECUTE,
) : SourceMetaData {
    override fun copyWiring(
        sources: List<NodeIdentity>, inputs: List<NodeIdentity>,
        invocationTriggers: List<InvocationTrigger>, nodeAction: NodeAction,
    ) = copy(sources = sources, inputs = inputs, invocationTriggers = invocationTriggers, nodeAction = nodeAction)
}
