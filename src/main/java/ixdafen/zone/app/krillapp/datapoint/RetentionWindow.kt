/*
 * Maps retention ranges to millisecond durations and back, and turns a stored max age into a
 * label. Exact range durations get fixed wording, while other positive ages fall back to the
 * largest whole unit that divides them evenly.
 */
package ixdafen.zone.app.krillapp.datapoint

import ixdafen.zone.shared.krillapp.executor.compute.ComputeTimeRange

/**
 * Quick-pick retention chips, in display order.
 */
val RetentionChips: List<ComputeTimeRange> = listOf(
    ComputeTimeRange.NONE,
    ComputeTimeRange.MINUTE,
    ComputeTimeRange.HOUR,
    ComputeTimeRange.DAY,
    ComputeTimeRange.WEEK,
    ComputeTimeRange.MONTH,
    ComputeTimeRange.YEAR
)

/**
 * MONTH is a fixed 30 days and YEAR a fixed 365 days, so calendar lengths never enter the math.
 */
fun ComputeTimeRange.toRetentionMillis(): Long = when (this) {
    ComputeTimeRange.MINUTE -> 60_000L
    ComputeTimeRange.HOUR -> 3_600_000L
    ComputeTimeRange.DAY -> 86_400_000L
    ComputeTimeRange.WEEK -> 604_800_000L
    ComputeTimeRange.MONTH -> 2_592_000_000L
    ComputeTimeRange.YEAR -> 31_536_000_000L
    ComputeTimeRange.NONE -> 0L
}

/** The range whose duration is exactly this many milliseconds, or null if none matches. */
fun Long.toMatchingRetentionRange(): ComputeTimeRange? {
    // Zero returns NONE straight away, so the search below can only match positive durations.
    if (this == 0L) return ComputeTimeRange.NONE
    return ComputeTimeRange.entries.firstOrNull {
        it != ComputeTimeRange.NONE && it.toRetentionMillis() == this
    }
}

/** Human-readable label, e.g. "30 day retention"; null when maxAge is not positive. */
fun retentionLabel(maxAge: Long): String? {
    if (maxAge <= 0) return null
    return when (maxAge.toMatchingRetentionRange()) {
        ComputeTimeRange.MINUTE -> "1 minute retention"
        ComputeTimeRange.HOUR -> "1 hour retention"
        ComputeTimeRange.DAY -> "1 day retention"
        ComputeTimeRange.WEEK -> "7 day retention"
        ComputeTimeRange.MONTH -> "30 day retention"
        ComputeTimeRange.YEAR -> "365 day retention"
        // Only unmatched positive ages reach here, because zero returned earlier.
        ComputeTimeRange.NONE, null -> {
            val days = maxAge / 86_400_000L
            val hours = maxAge / 3_600_000L
            val minutes = maxAge / 60_000L
            when {
                // For example, 172_800_000 gives "2 day retention", and 5_400_000 is not a whole
                // number of hours, so it gives "90 minute retention".
                days >= 1 && maxAge % 86_400_000L == 0L -> "$days day retention"
                hours >= 1 && maxAge % 3_600_000L == 0L -> "$hours hour retention"
                minutes >= 1 -> "$minutes minute retention"
                else -> "${maxAge}ms retention"
            }
        }
    }
}
