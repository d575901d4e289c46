/*
 * Draws a boolean on/off timeline into a Compose DrawScope, and gives each Snapshot a colour read
 * from its value. The drawing function first works out a chart rectangle, which is the full canvas
 * when embedded. It then paints the background and grid, one bar per gap between timestamps, and a
 * closing bar to the right edge. Axis labels, time ticks and the legend are drawn only when not
 * embedded.
 */
package ixdafen.zone.app.krillapp.datapoint.graph

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.sp
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.krillapp.datapoint.doubleValue

// 绘制布尔值时间线的画布内容：每段按前一个快照的值着色（1.0 为 ON，其余为 OFF）
private fun drawBoolTimelineCanvas(
    embedded: Boolean,
    canvas: DrawScope,
    snapshots: List<Snapshot>,
    startTime: Long,
    endTime: Long,
    onColor: Color,
    offColor: Color,
    bgColor: Color,
    textColor: Color,
    gridColor: Color,
    textMeasurer: TextMeasurer
) {
    // For a 400×200 canvas when not embedded, the chart starts at x 60 and y 30, is 280 wide, and
    // is 200−(60+30)=110 high.
    val margin = if (embedded) 0f else 60f
    val chartX = margin
    val chartY = if (embedded) 0f else margin / 2
    val chartWidth = canvas.size.width - (if (embedded) 0f else 2 * margin)
    val chartHeight = canvas.size.height - (if (embedded) 0f else margin + chartY)

    // 背景
    if (!embedded) {
        canvas.drawRect(bgColor, Offset.Zero, canvas.size)
    }

    // An empty list stops after the background, so no grid, bars or labels are drawn.
    if (snapshots.isEmpty()) return

    val timeRange = endTime - startTime

    // 网格（按时间等分的竖线）
    if (!embedded) {
        val gridSteps = 5
        for (i in 0..gridSteps) {
            val x = chartX + (chartWidth * i / gridSteps)
            canvas.drawLine(gridColor, Offset(x, chartY), Offset(x, chartY + chartHeight), 1f)
        }
    }

    // 绘制时间线
    val barHeight = if (embedded) chartHeight else chartHeight * 0.6f
    // The bar is centred vertically when not embedded: with height 110 it is 66 high and starts at
    // y 30+22=52.
    val barY = if (embedded) chartY else chartY + (chartHeight - barHeight) / 2

    // The first bar runs from startTime to the first snapshot and takes that snapshot's own value.
    var lastTimestamp = startTime
    var lastValue = snapshots.firstOrNull()?.doubleValue() ?: 0.0

    snapshots.forEach { snapshot ->
        val currentX = chartX + (snapshot.timestamp - startTime).toFloat() / timeRange * chartWidth
        val lastX = chartX + (lastTimestamp - startTime).toFloat() / timeRange * chartWidth

        // Each bar uses the value from before its span, and only exactly 1.0 counts as ON.
        val color = if (lastValue == 1.0) onColor else offColor
        canvas.drawRect(
            color = color,
            topLeft = Offset(lastX, barY),
            size = Size(currentX - lastX, barHeight)
        )

        lastTimestamp = snapshot.timestamp
        lastValue = snapshot.doubleValue()
    }

    // 最后一段到结束时间
    val finalX = chartX + chartWidth
    // The closing bar fills from the last timestamp to the chart's right edge with the last value.
    val lastX = chartX + (lastTimestamp - startTime).toFloat() / timeRange * chartWidth
    val finalColor = if (lastValue == 1.0) onColor else offColor
    canvas.drawRect(
        color = finalColor,
        topLeft = Offset(lastX, barY),
        size = Size(finalX - lastX, barHeight)
    )

    // 嵌入模式下不绘制文字
    if (embedded) return

    // 绘制标签
    val labelStyle = TextStyle(color = textColor, fontSize = 12.sp)
    val onMeasured = textMeasurer.measure("ON", labelStyle)
    canvas.drawText(onMeasured, topLeft = Offset(chartX - 40f, barY + 5f))

    val offMeasured = textMeasurer.measure("OFF", labelStyle)
    canvas.drawText(offMeasured, topLeft = Offset(chartX - 40f, barY + barHeight - 15f))

    // 时间轴标签
    val timeSteps = 5
    for (i in 0..timeSteps) {
        // Long integer division, so tick times are truncated to whole milliseconds.
        val ts = startTime + (timeRange * i / timeSteps)
        val label = formatTimeLabelFromMillis(ts, timeRange)
        val x = chartX + (chartWidth * i / timeSteps)

        val measured = textMeasurer.measure(label, labelStyle)
        canvas.drawText(
            measured,
            topLeft = Offset(x - measured.size.width / 2f, chartY + chartHeight + 10)
        )
    }

    // 图例
    val legendY = 10f
    canvas.drawRect(onColor, Offset(chartX + chartWidth - 100f, legendY), Size(15f, 12f))
    canvas.drawText(
        textMeasurer.measure("ON", labelStyle),
        topLeft = Offset(chartX + chartWidth - 80f, legendY)
    )

    canvas.drawRect(offColor, Offset(chartX + chartWidth - 40f, legendY), Size(15f, 12f))
    canvas.drawText(
        textMeasurer.measure("OFF", labelStyle),
        topLeft = Offset(chartX + chartWidth - 20f, legendY)
    )
}

val Snapshot.colorValue: Color
    get() {
        // value 是十进制的 RGB 整数；无法解析时按 0（黑色）处理
        val rgb = try {
            // The mask keeps only the low 24 bits, so any higher bits in the number are dropped.
            value.toLong() and 0xFFFFFF
        } catch (e: Exception) {
            0L
        }
        // OR-ing with 0xFF000000 makes the colour fully opaque.
        return Color((0xFF000000 or rgb).toInt())
    }
