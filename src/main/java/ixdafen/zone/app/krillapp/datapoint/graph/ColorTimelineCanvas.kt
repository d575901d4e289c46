/*
 * Draws snapshot data in Compose, chiefly as a horizontal color bar painted on a canvas. Each
 * snapshot's x position is its timestamp scaled across startTime..endTime, and each segment blends
 * that snapshot's color into the next one's. Small composable helpers add a Koala Plot line
 * series, axis labels, and pass-throughs to LineChartView and ColorTimelineView. In embedded mode
 * the padding, background, grid, border and labels are dropped, so the bar fills the whole draw
 * area.
 */
package ixdafen.zone.app.krillapp.datapoint.graph

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.koalaplot.core.line.LinePlot
import io.github.koalaplot.core.style.LineStyle
import io.github.koalaplot.core.xygraph.Point
import io.github.koalaplot.core.xygraph.XYGraphScope
import ixdafen.zone.app.ChirpyDarkColorScheme
import ixdafen.zone.shared.krillapp.datapoint.Snapshot

@Composable
private fun lineSeries(
    xyGraph: XYGraphScope<Float, Float>,
    dataPoints: List<Point<Float, Float>>,
    effectiveLineColor: Color
) {
    // The series is drawn with a solid brush of the given color and a 2.5 dp stroke.
    xyGraph.LinePlot(
        data = dataPoints,
        lineStyle = LineStyle(
            brush = SolidColor(effectiveLineColor), strokeWidth = 2.5.dp
        ),
    )
}

@Composable
private fun lineChartViewUpdate(
    snapshots: List<Snapshot>,
    startTime: Long,
    endTime: Long,
    lineColor: Color,
    embedded: Boolean,
    modifier: Modifier,
) {
    // The update and replay helpers pass identical arguments to LineChartView.
    LineChartView(snapshots, startTime, endTime, lineColor, embedded, modifier)
}

@Composable
private fun lineChartViewReplay(
    snapshots: List<Snapshot>,
    startTime: Long,
    endTime: Long,
    lineColor: Color,
    embedded: Boolean,
    modifier: Modifier,
) {
    LineChartView(snapshots, startTime, endTime, lineColor, embedded, modifier)
}

@Composable
private fun colorTimelineViewRecompose(
    snapshots: List<Snapshot>,
    startTime: Long,
    endTime: Long,
    embedded: Boolean,
    modifier: Modifier,
) {
    ColorTimelineView(snapshots, startTime, endTime, embedded, modifier)
}

@Composable
private fun relativeTimeLabel(embedded: Boolean, startTime: Long, span: Long, relativeValue: Float) {
    if (!embedded) {
        // relativeValue is a millisecond offset from startTime, and toLong truncates it toward
        // zero. span goes unchanged to the formatter.
        val absoluteTime = startTime + relativeValue.toLong()
        Text(
            text = formatTimeLabelFromMillis(absoluteTime, span),
            color = ChirpyDarkColorScheme.onPrimaryContainer,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

@Composable
private fun valueLabel(embedded: Boolean, value: Float) {
    // In embedded mode this emits nothing, so the axis shows no value labels.
    if (!embedded) {
        Text(
            text = formatDouble(value.toDouble()),
            color = ChirpyDarkColorScheme.onPrimaryContainer,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

private fun DrawScope.drawColorTimeline(
    embedded: Boolean,
    bgColor: Color,
    snapshots: List<Snapshot>,
    endTime: Long,
    startTime: Long,
    gridColor: Color,
    textColor: Color,
    textMeasurer: TextMeasurer
) {
    // For example, a 400 by 200 canvas that is not embedded gives left 60, top 30, width 280 and
    // height 110. That leaves 60 px below the chart for the time labels.
    val chartPadding = if (embedded) 0f else 60f
    val chartLeft = chartPadding
    val chartTop = if (embedded) 0f else chartPadding / 2
    val chartWidth = size.width - (if (embedded) 0f else chartPadding * 2)
    val chartHeight = size.height - (if (embedded) 0f else chartPadding + chartTop)

    // Background (only for non-embedded mode)
    if (!embedded) {
        drawRect(
            color = bgColor,
            topLeft = Offset.Zero,
            size = size
        )
    }

    // With no snapshots, a non-embedded chart still paints its background but draws no grid, bar,
    // border or labels.
    if (snapshots.isEmpty()) return

    // The floor of 1 keeps the x scaling from dividing by zero when endTime is not after
    // startTime.
    val timeRange = (endTime - startTime).coerceAtLeast(1L)

    // Grid lines (only for non-embedded mode)
    if (!embedded) {
        for (i in 0..5) {
            // Six lines sit at fractions 0/5 through 5/5 of the width, so both edges get a line.
            val x = chartLeft + (chartWidth * i / 5)
            drawLine(
                color = gridColor,
                start = Offset(x, chartTop),
                end = Offset(x, chartTop + chartHeight),
                strokeWidth = 1f
            )
        }
    }

    // Smooth gradient color bar
    val barHeight = if (embedded) chartHeight else chartHeight * 0.7f
    // When not embedded, the bar takes 70% of the height and is centered in it. A height of 110
    // gives a bar 77 tall with its top at 46.5.
    val barTop = if (embedded) chartTop else chartTop + (chartHeight - barHeight) / 2

    // Draw smooth gradient segments; the last one runs to the right edge of the chart
    for (i in snapshots.indices) {
        val currentSnapshot = snapshots[i]
        val nextSnapshot = if (i < snapshots.size - 1) {
            snapshots[i + 1]
        } else {
            null
        }

        // For example, startTime 0, endTime 1000, left 60 and width 280 put timestamp 250 at 60 +
        // 0.25 * 280 = 130.
        val segmentStartX = chartLeft + (currentSnapshot.timestamp - startTime).toFloat() / timeRange * chartWidth
        val segmentEndX = if (nextSnapshot != null) {
            chartLeft + (nextSnapshot.timestamp - startTime).toFloat() / timeRange * chartWidth
        } else {
            // The last snapshot has no successor, so its segment runs to the right edge. Because
            // endColor falls back to startColor, it is drawn in one flat color.
            chartLeft + chartWidth
        }
        val segmentWidth = segmentEndX - segmentStartX

        // A segment is skipped when the next timestamp is not later than the current one, for
        // example duplicates or out-of-order data. The same happens when the last snapshot lies at
        // or past the right edge.
        if (segmentWidth <= 0f) continue

        val startColor = currentSnapshot.colorValue
        val endColor = nextSnapshot?.colorValue ?: startColor

        // Draw horizontal gradient within this segment
        drawRect(
            brush = Brush.horizontalGradient(
                colors = listOf(
                    startColor,
                    endColor
                ),
                startX = segmentStartX,
                endX = segmentEndX
            ),
            topLeft = Offset(segmentStartX, barTop),
            size = Size(segmentWidth, barHeight)
        )
    }

    // Draw first segment background if data starts after startTime
    val firstPointX = chartLeft + (snapshots.first().timestamp - startTime).toFloat() / timeRange * chartWidth
    // The gap between the left edge and the first snapshot is filled in the first snapshot's flat
    // color.
    if (firstPointX > chartLeft) {
        val firstColor = snapshots.first().colorValue
        drawRect(
            color = firstColor,
            topLeft = Offset(chartLeft, barTop),
            size = Size(firstPointX - chartLeft, barHeight)
        )
    }

    // Draw border (only for non-embedded mode)
    if (!embedded) {
        // The outline is drawn after the segments so it sits on top of them.
        drawRect(
            color = gridColor,
            topLeft = Offset(chartLeft, barTop),
            size = Size(chartWidth, barHeight),
            style = Stroke(width = 1f)
        )

        // Time labels
        val labelStyle = TextStyle(
            color = textColor,
            fontSize = 12.sp
        )

        val labelCount = 5
        for (i in 0..labelCount) {
            // The Long math multiplies before dividing, so a timeRange of 1000 gives labels at 0,
            // 200, 400, 600, 800 and 1000 ms after startTime.
            val timestamp = startTime + timeRange * i / labelCount
            val label = formatTimeLabelFromMillis(timestamp, timeRange)

            val x = chartLeft + (chartWidth * i / labelCount)
            val textLayoutResult = textMeasurer.measure(label, labelStyle)
            // Moving left by half the text width centers each label on its grid line. The label
            // sits 10 px below the chart bottom.
            val textX = x - textLayoutResult.size.width / 2f

            drawText(
                textLayoutResult = textLayoutResult,
                topLeft = Offset(textX, chartTop + chartHeight + 10f)
            )
        }
    }
}
