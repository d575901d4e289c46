/*
 * Checks that the generated resource accessors read back usable data. Every string entry must give
 * non-blank text with no '|' in it, and one known key must give its exact text. Every drawable
 * must decode, and the emoji font's bytes must make a Skia typeface. Both tests block on the
 * suspend reads with runBlocking.
 */
package ixdafen.composeapp.generated.resources

import androidx.compose.ui.unit.Density
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.decodeToImageVector
import org.jetbrains.compose.resources.decodeToSvgPainter
import org.jetbrains.compose.resources.getString
import org.jetbrains.compose.resources.getDrawableResourceBytes
import org.jetbrains.compose.resources.getFontResourceBytes
import org.jetbrains.compose.resources.getSystemResourceEnvironment
import org.jetbrains.skia.Data
import org.jetbrains.skia.FontMgr
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

@OptIn(ExperimentalResourceApi::class)
class ResourcesTest {
    private val env = getSystemResourceEnvironment()

    /** Every accessor reads a whole entry at its offset; a shifted offset gives a broken line. */
    @Test
    fun everyStringReadsBackAtItsOffset(): Unit = runBlocking {
        // The size check fails first when an entry is added or dropped, before any text is read.
        assertEquals(159, Res.allStringResources.size)
        for ((key, res) in Res.allStringResources) {
            val text = getString(res)
            assertTrue(text.isNotBlank() && '|' !in text, "$key read back as '$text'")
        }
        assertEquals("Continue", getString(Res.string.continue_button))
    }

    @Test
    fun everyDrawableAndTheFontLoad(): Unit = runBlocking {
        for ((id, res) in Res.allDrawableResources) {
            val data = getDrawableResourceBytes(env, res)
            // The "flow" drawable is decoded as an SVG painter and passes as long as decoding does
            // not throw. Every other drawable must decode to a non-null image vector, reported
            // under its id.
            if (id == "flow") data.decodeToSvgPainter(Density(1f))
            else assertNotNull(data.decodeToImageVector(Density(1f)), id)
        }
        val font = getFontResourceBytes(env, Res.font.NotoColorEmoji_Regular)
        assertNotNull(FontMgr.default.makeFromData(Data.makeFromBytes(font)))
    }
}
