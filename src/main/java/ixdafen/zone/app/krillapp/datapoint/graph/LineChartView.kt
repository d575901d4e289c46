/*
 * Renders a list of snapshots as a Koala Plot line chart and provides the small helpers it and
 * other callers use. Snapshot times become x offsets from startTime, and the y axis is padded
 * around the values' min and max. An empty list draws only the background. Timestamps are
 * formatted as UTC text by splitting epoch milliseconds into date and time fields with integer
 * arithmetic. Other helpers convert color log values and truncate doubles for axis labels.
 */
package ixdafen.zone.app.krillapp.datapoint.graph

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import io.github.koalaplot.core.line.LinePlot
import io.github.koalaplot.core.style.LineStyle
import io.github.koalaplot.core.xygraph.DefaultPoint
import io.github.koalaplot.core.xygraph.XYGraph
import io.github.koalaplot.core.xygraph.rememberFloatLinearAxisModel
import ixdafen.zone.app.ChirpyDarkColorScheme
import ixdafen.zone.shared.krillapp.datapoint.DataType
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.krillapp.datapoint.doubleValue

// Draws snapshot values as a line on an X/Y graph; x is milliseconds since startTime.
@Composable
fun LineChartView(
    snapshots: List<Snapshot>,
    startTime: Long,
    endTime: Long,
    lineColor: Color = ChirpyDarkColorScheme.primaryContainer,
    embedded: Boolean,
    modifier: Modifier = Modifier,
) {
    // Color.Unspecified falls back to the same theme color as the default.
    val effectiveLineColor = if (lineColor == Color.Unspecified) ChirpyDarkColorScheme.primaryContainer else lineColor
    val bgColor = ChirpyDarkColorScheme.onPrimary
    if (snapshots.isEmpty()) {
        Box(modifier.background(bgColor))
        return
    }
    // Clamped to at least 1 ms so the x-axis range never has zero or negative width when endTime
    // is not after startTime.
    val span = (endTime - startTime).coerceAtLeast(1L)
    // Recomputed only when snapshots or startTime change; a timestamp before startTime gives a
    // negative x.
    val dataPoints = remember(snapshots, startTime) {
        snapshots.map { snapshot ->
            DefaultPoint((snapshot.timestamp - startTime).toFloat(), snapshot.doubleValue().toFloat())
        }
    }
    val values = snapshots.map { it.doubleValue().toFloat() }
    val minValue = values.minOrNull() ?: 0f
    val maxValue = values.maxOrNull() ?: 1f
    val valueRange = maxValue - minValue
    // A flat series still gets a visible vertical range
    val padding = if (valueRange == 0f) 1f else valueRange * 0.1f
    // For values 10..20 the padding is 1, so the axis runs 9..21; a flat series at 5 runs 4..6.
    val yAxisMin = minValue - padding
    val yAxisMax = maxValue + padding

    Box(modifier.background(bgColor)) {
        XYGraph(
            xAxisModel = rememberFloatLinearAxisModel(0f..span.toFloat()),
            yAxisModel = rememberFloatLinearAxisModel(yAxisMin..yAxisMax),
            modifier = Modifier.fillMaxSize().padding(
                start = if (embedded) 0.dp else 8.dp,
                end = if (embedded) 0.dp else 8.dp,
                top = if (embedded) 0.dp else 8.dp,
                bottom = if (embedded) 0.dp else 8.dp,
            ),
            xAxisLabels = { relativeValue ->
                if (!embedded) {
                    // The label's relative offset is turned back into absolute epoch milliseconds
                    // before formatting; embedded charts show no labels.
                    Text(formatTimestamp(startTime + relativeValue.toLong()))
                }
            },
            xAxisTitle = {},
            yAxisLabels = { value ->
                if (!embedded) {
                    Text(formatDouble(value.toDouble()))
                }
            },
            yAxisTitle = {},
        ) {
            LinePlot(
                data = dataPoints,
                lineStyle = LineStyle(SolidColor(effectiveLineColor), strokeWidth = 2.dp),
            )
        }
    }
}

/**
 * For COLOR values starting with "#", the hex digits are parsed base 16 and returned in decimal,
 * so "#FF0000" becomes "16711680"; unparseable hex gives "0", and all other input is returned
 * unchanged.
 */
fun logValueToSnapshotValue(dataType: DataType, logValue: String): String {
    return if (dataType == DataType.COLOR && logValue.startsWith("#")) {
        try { logValue.removePrefix("#").toLong(16).toString() } catch (_: Exception) { "0" }
    } else logValue
}

fun formatDouble(value: Double): String {
    // Truncates toward zero rather than rounding: 3.14159 gives 3.14 and -2.567 gives -2.56.
    return ((value * 100).toLong() / 100.0).toString()
}

// --- Simple GMT timestamp formatting (no external dependencies) ---

data class DateTimeComponents(
    val year: Int, val month: Int, val day: Int,
    val hour: Int, val minute: Int, val second: Int
)

/**
 * Convert epoch milliseconds to UTC date/time components.
 * Uses the Howard Hinnant algorithm for civil_from_days conversion.
 */
fun epochMillisToComponents(epochMillis: Long): DateTimeComponents {
    val epochSeconds = epochMillis / 1000
    /**
     * The double modulo keeps the result in 0..86399 for negative input, so -1 s gives 23:59:59.
     */
    val secsOfDay = ((epochSeconds % 86400) + 86400) % 86400
    val hour = (secsOfDay / 3600).toInt()
    val minute = ((secsOfDay % 3600) / 60).toInt()
    val second = (secsOfDay % 60).toInt()

    var days = (epochSeconds / 86400).toInt()
    /**
     * Turns truncating division into floor division, so -1 s falls on day -1, which is 1969-12-31.
     */
    if (epochSeconds < 0 && epochSeconds % 86400 != 0L) days -= 1

    // Howard Hinnant algorithm: shift epoch to 0000-03-01
    val z = days + 719468
    /**
     * Floor division by the 146097 days in a 400-year cycle, so doe below stays within 0..146096.
     */
    val era = if (z >= 0) z / 146097 else (z - 146096) / 146097
    val doe = z - era * 146097
    val yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365
    var y = yoe + era * 400
    val doy = doe - (365 * yoe + yoe / 4 - yoe / 100)
    /**
     * Months are counted from March; mp 10 and 11 are January and February, which belong to the
     * next civil year.
     */
    val mp = (5 * doy + 2) / 153
    val d = doy - (153 * mp + 2) / 5 + 1
    val m = mp + if (mp < 10) 3 else -9
    y += if (m <= 2) 1 else 0

    /**
     * For epochMillis 0: z 719468, era 4, doe 135080, yoe 369, doy 306, mp 10, so the result is
     * 1970-01-01.
     */
    return DateTimeComponents(y, m, d, hour, minute, second)
}

/**
 * Produces "YYYY-MM-DD HH:MM:SS" in UTC, for example "1970-01-01 00:00:00" for 0; the year is not
 * zero-padded.
 */
fun formatTimestamp(timestamp: Long): String {
    val dt = epochMillisToComponents(timestamp)
    val y = dt.year.toString()
    val m = dt.month.toString().padStart(2, '0')
    val d = dt.day.toString().padStart(2, '0')
    val h = dt.hour.toString().padStart(2, '0')
    val mi = dt.minute.toString().padStart(2, '0')
    val s = dt.second.toString().padStart(2, '0')
    return "$y-$m-$d $h:$mi:$s"
}
