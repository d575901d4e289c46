package ixdafen.zone.shared.krillapp.datapoint.graph

import ixdafen.zone.shared.krillapp.executor.compute.ComputeTimeRange
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.NodeMetaData
import kotlinx.serialization.Serializable

/** A chart of the data points in [sources] over the last [timeRange]. */
@Serializable
data class GraphMetaData(
    override val name: String = "",
    val sources: List<NodeIdentity> = emptyList(),
    val timeRange: ComputeTimeRange = ComputeTimeRange.WEEK,
) : NodeMetaData
