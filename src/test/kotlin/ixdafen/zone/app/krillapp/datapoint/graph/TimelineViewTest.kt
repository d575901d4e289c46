/*
 * Draws one 40 dp timeline per stored value and checks the colour of a sampled pixel. Values
 * longer than three characters go to ColorTimelineView, which takes a packed decimal colour, and
 * the shorter ones go to BoolTimelineView, where "1" and "1.0" expect green and "0" expects red.
 * Each view holds one snapshot at time 0 over the range 0 to 10.
 */
package ixdafen.zone.app.krillapp.datapoint.graph

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class TimelineViewTest {
    @Test
    fun digitalAndColourValuesAreDrawnAsStored() {
        runComposeUiTest {
            // 16711680 is 0xFF0000 packed in decimal, so the colour view should draw pure red.
            val cases = mapOf(
                "1" to Color(0xFF4CAF50), "1.0" to Color(0xFF4CAF50), "0" to Color(0xFFE57373),
                "16711680" to Color.Red,
            )
            setContent {
                Column {
                    cases.keys.forEach { value ->
                        val tagged = Modifier.size(40.dp).testTag(value)
                        // Only "16711680" is longer than three characters, so it is the only value
                        // drawn by the colour view.
                        if (value.length > 3) ColorTimelineView(listOf(Snapshot(0L, value)), 0L, 10L, true, tagged)
                        else BoolTimelineView(listOf(Snapshot(0L, value)), 0L, 10L, true, tagged)
                    }
                }
            }
            cases.forEach { (value, colour) ->
                val pixels = onNodeWithTag(value).captureToImage().toPixelMap()
                // The pixel is sampled 3/8 of the way across and halfway down, and the value
                // serves as the message that names a failing case.
                assertEquals(colour, pixels[pixels.width * 3 / 8, pixels.height / 2], value)
            }
        }
    }
}
