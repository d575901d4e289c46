/*
 * Formats an epoch-millisecond time as date and seconds in the system's default zone, which is
 * read once, when the formatter is built.
 */
package ixdafen.zone.app.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

private val timestampFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault())

/** An epoch-millisecond time in local time; 0 (never set) reads "Never". */
@Composable
fun TimestampText(timestamp: Long, style: TextStyle) {
    // Any zero or negative time reads Never rather than a 1970 date.
    val text = if (timestamp <= 0L) "Never" else timestampFormat.format(Instant.ofEpochMilli(timestamp))
    Text(text, style = style, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
