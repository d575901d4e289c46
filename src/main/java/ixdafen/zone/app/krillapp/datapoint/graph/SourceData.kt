/*
 * Holds one graphed source's points and display state, which pollSourceData replaces with merged,
 * range-trimmed, timestamp-sorted snapshots.
 */
package ixdafen.zone.app.krillapp.datapoint.graph

import androidx.compose.ui.graphics.Color
import ixdafen.zone.shared.krillapp.datapoint.DataType
import ixdafen.zone.shared.krillapp.datapoint.Snapshot

/**
 * Polling skips any entry whose error is non-null and never creates a missing entry.
 */
data class SourceData(
    val sourceId: String,
    val sourceName: String,
    val dataType: DataType,
    val snapshots: List<Snapshot>,
    val isLoading: Boolean = false,
    val error: String? = null,
    val color: Color = Color.Unspecified
)
