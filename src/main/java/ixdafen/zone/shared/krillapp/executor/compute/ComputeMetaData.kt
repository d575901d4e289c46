package ixdafen.zone.shared.krillapp.executor.compute

import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.node.InvocationTrigger
import ixdafen.zone.shared.node.NodeAction
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.SourceMetaData
import kotlinx.serialization.Serializable
import kotlin.time.Clock

/** How a compute node reduces its input's values over a time range to one value. */
enum class ComputeOperation { NONE, AVERAGE, MIN, MAX, SUM, COUNT }

/** A time window reaching back from now; NONE has no limit. */
enum class ComputeTimeRange { NONE, MINUTE, HOUR, DAY, WEEK, MONTH, YEAR }

/** The length of the window in ms: a month is 30 days and a year 365; NONE is 0. */
private val ComputeTimeRange.spanMs: Long
    get() = when (this) {
        ComputeTimeRange.NONE -> 0L
        ComputeTimeRange.MINUTE -> 60_000L
        ComputeTimeRange.HOUR -> 3_600_000L
        ComputeTimeRange.DAY -> 86_400_000L
        ComputeTimeRange.WEEK -> 7 * 86_400_000L
        ComputeTimeRange.MONTH -> 30 * 86_400_000L
        ComputeTimeRange.YEAR -> 365 * 86_400_000L
    }

/** The start of the window (epoch ms) at [nowMs]: now less its length, or 0 for NONE. */
fun ComputeTimeRange.getTime(nowMs: Long = Clock.System.now().toEpochMilliseconds()): Long =
    if (this == ComputeTimeRange.NONE) 0L else nowMs - spanMs

/** The oldest timestamp inside the window now, as [getTime]. */
val ComputeTimeRange.time: Long get() = getTime()

/** The name to show, e.g. "Average". */
fun title(operation: ComputeOperation): String = operation.name.lowercase().replaceFirstChar { it.uppercase() }

/** The name to show, e.g. "Week". */
fun title(range: ComputeTimeRange): String = range.name.lowercase().replaceFirstChar { it.uppercase() }

/** Reduces the values of its input over [range] with [operation]. */
@Serializable
data class ComputeMetaData(
    val operation: ComputeOperation = ComputeOperation.NONE,
    val range: ComputeTimeRange = ComputeTimeRange.NONE,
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
