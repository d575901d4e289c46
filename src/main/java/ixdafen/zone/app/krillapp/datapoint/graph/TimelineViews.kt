/*
 * Renders time-series snapshots in three ways: as a list of cards with pretty-printed JSON, as an
 * on/off bar timeline, and as a colour bar timeline. The two timelines share one layout: each maps
 * a snapshot's timestamp linearly from startTime..endTime onto the canvas width and draws a bar
 * that lasts until the next snapshot's timestamp, or endTime for the last one. Bars are drawn in
 * list order, so the snapshots are assumed to be sorted by timestamp. The embedded flag leaves out
 * the background and the start-time label, so the host draws its own.
 */
package ixdafen.zone.app.krillapp.datapoint.graph

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.ChirpyDarkColorScheme
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.krillapp.datapoint.doubleValue

// View for JSON data as a vertical list
@Composable
fun JsonDataList(
    snapshots: List<Snapshot>,
    modifier: Modifier = Modifier
) {
    // Every snapshot is composed up front as a card, one per snapshot in list order.
    Column(
        modifier = modifier.fillMaxWidth()
    ) {
        snapshots.forEach { snapshot ->
            val formattedDate = formatTimestamp(snapshot.timestamp)
            // Falls back to the raw value when it is not valid JSON
            val prettyJson = try {
                // Only the output uses this pretty-printing config; parsing on the next line uses
                // the default Json instance.
                val jsonFormatter = Json { prettyPrint = true }
                // Throws on text that is not valid JSON, which sends control to the catch and its
                // raw-value fallback.
                val jsonElement = Json.parseToJsonElement(snapshot.value)
                jsonFormatter.encodeToString(JsonElement.serializer(), jsonElement)
            } catch (_: Exception) {
                snapshot.value
            }
            
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        vertical = CommonLayout.PADDING_EXTRA_SMALL
                    ),
                shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_SMALL),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceVariant
                )
            ) {
                // The date label sits above the body inside the same card.
                Text(
                    text = formattedDate,
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.padding(CommonLayout.PADDING_EXTRA_SMALL)
                )
                Text(
                    text = prettyJson,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(CommonLayout.PADDING_EXTRA_SMALL)
                )
            }
        }
    }
}

// View for boolean data as a timeline (on/off values over time)
@Composable
fun BoolTimelineView(
    snapshots: List<Snapshot>,
    startTime: Long,
    endTime: Long,
    embedded: Boolean,
    modifier: Modifier = Modifier
) {
    // Remembered across recompositions so drawText below does not build a new measurer on each
    // pass.
    val textMeasurer = rememberTextMeasurer()
    
    val onColor = Color(0xFF4CAF50) // Green for ON
    val offColor = Color(0xFFE57373) // Red for OFF

    val bgColor = ChirpyDarkColorScheme.onPrimary
    val textColor = ChirpyDarkColorScheme.onPrimaryContainer
    val gridColor = Color(0xFF1A2840)

    // Later draws paint over earlier ones, so the order is background, grid, bars, then label.
    Canvas(modifier = modifier) {
        if (!embedded) {
            drawRect(color = bgColor)
        }
        // Kept at least 1 so the divisions below never divide by zero; when endTime equals
        // startTime the range becomes 1 ms.
        val timeRange = (endTime - startTime).coerceAtLeast(1L).toFloat()
        // The bar fills the middle half of the height: with a height of 100 the bar is 50 tall and
        // starts at 25.
        val barHeight = size.height / 2f
        val barTop = (size.height - barHeight) / 2f

        // Five lines at 0, 1/4, 1/2, 3/4 and the full width split the range into four equal parts.
        for (step in 0..4) {
            val x = size.width * step / 4f
            drawLine(gridColor, Offset(x, 0f), Offset(x, size.height))
        }

        // Each value holds until the next snapshot (or the end of the range)
        snapshots.forEachIndexed { index, snapshot ->
            val segmentEnd = snapshots.getOrNull(index + 1)?.timestamp ?: endTime
            // With startTime 0, endTime 1000 and a width of 400, a timestamp of 250 maps to x =
            // 100; the clamp pins times outside the range to the edges, so a segment lying wholly
            // outside shrinks to zero width.
            val startX = ((snapshot.timestamp - startTime) / timeRange * size.width).coerceIn(0f, size.width)
            // The last snapshot takes endTime as its end, so its bar reaches the right edge.
            val endX = ((segmentEnd - startTime) / timeRange * size.width).coerceIn(0f, size.width)
            // A DIGITAL value of 1 ("1" or "1.0"), or "true" in any case, counts as on; "0" or any
            // other text draws as off.
            val isOn = snapshot.doubleValue() == 1.0 || snapshot.value.trim().equals("true", ignoreCase = true)
            // The width is endX minus startX, so it shrinks to zero when both ends fall on the
            // same clamped edge.
            drawRect(
                color = if (isOn) onColor else offColor,
                topLeft = Offset(startX, barTop),
                size = Size(endX - startX, barHeight)
            )
        }

        if (!embedded) {
            // Only the start of the range is labelled, at the top-left corner, over the bars.
            drawText(
                textMeasurer = textMeasurer,
                text = formatTimestamp(startTime),
                topLeft = Offset(0f, 0f),
                style = TextStyle(color = textColor, fontSize = 10.sp)
            )
        }
    }
}

// View for colour data as a timeline (colour values over time)
@Composable
fun ColorTimelineView(
    snapshots: List<Snapshot>,
    startTime: Long,
    endTime: Long,
    embedded: Boolean,
    modifier: Modifier = Modifier
) {
    val textMeasurer = rememberTextMeasurer()


    val bgColor = ChirpyDarkColorScheme.onPrimary
    val textColor = ChirpyDarkColorScheme.onPrimaryContainer
    val gridColor = Color(0xFF1A2840)


    // Uses the same draw order, bar band and grid as BoolTimelineView; only the fill colour of
    // each bar differs.
    Canvas(modifier = modifier) {
        if (!embedded) {
            drawRect(color = bgColor)
        }
        // Clamped to at least 1 ms so the mapping below never divides by zero.
        val timeRange = (endTime - startTime).coerceAtLeast(1L).toFloat()
        val barHeight = size.height / 2f
        val barTop = (size.height - barHeight) / 2f

        for (step in 0..4) {
            val x = size.width * step / 4f
            drawLine(gridColor, Offset(x, 0f), Offset(x, size.height))
        }

        // Each colour holds until the next snapshot (or the end of the range)
        snapshots.forEachIndexed { index, snapshot ->
            val segmentEnd = snapshots.getOrNull(index + 1)?.timestamp ?: endTime
            // Uses the same linear, edge-clamped mapping as the boolean timeline, with each colour
            // ending at the next timestamp or at endTime.
            val startX = ((snapshot.timestamp - startTime) / timeRange * size.width).coerceIn(0f, size.width)
            val endX = ((segmentEnd - startTime) / timeRange * size.width).coerceIn(0f, size.width)
            // COLOR values are stored as the decimal 0xRRGGBB number, e.g. "16711680" is red.
            drawRect(
                color = snapshot.colorValue,
                topLeft = Offset(startX, barTop),
                size = Size(endX - startX, barHeight)
            )
        }

        if (!embedded) {
            // Drawn last, so the start-time label stays readable on top of the colour bars.
            drawText(
                textMeasurer = textMeasurer,
                text = formatTimestamp(startTime),
                topLeft = Offset(0f, 0f),
                style = TextStyle(color = textColor, fontSize = 10.sp)
            )
        }
    }
}
