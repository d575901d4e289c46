package ixdafen.zone.shared.krillapp.datapoint

import ixdafen.zone.shared.node.InvocationTrigger
import ixdafen.zone.shared.node.NodeAction
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.SourceMetaData
import kotlinx.serialization.Serializable

/** The kind of value a data point records. */
enum class DataType { TEXT, JSON, DIGITAL, DOUBLE, COLOR }

/**
 * One value at one time (epoch ms). The value is kept as text whatever its [DataType]: numbers as
 * written, DIGITAL as 1 or 0, COLOR as the decimal 0xRRGGBB number.
 */
@Serializable
data class Snapshot(val timestamp: Long = 0L, val value: String = "") {
    /** A number recorded at [timestamp]. */
    constructor(timestamp: Long, value: Double) : this(timestamp, value.toString())
}

/** The value as a number; 0.0 when it is not one. */
fun Snapshot.doubleValue(): Double = value.trim().toDoubleOrNull() ?: 0.0

/** This text as the value recorded at [timestamp]. */
infix fun String.snapshotAt(timestamp: Long): Snapshot = Snapshot(timestamp, this)

/**
 * A named series of values. [snapshot] is the latest; [precision] (decimals) and [unit] dress a
 * DOUBLE; values older than [maxAge] ms are dropped, 0 keeping them all.
 */
@Serializable
data class DataPointMetaData(
    override val name: String = "",
    val dataType: DataType = DataType.DOUBLE,
    override val snapshot: Snapshot = Snapshot(),
    val precision: Int = 2,
    val unit: String = "",
    val maxAge: Long = 0L,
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
