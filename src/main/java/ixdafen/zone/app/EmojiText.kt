/*
 * Wraps Material Text so callers pass only text, modifier, style and colour while the font family
 * stays fixed; the style defaults to the surrounding LocalTextStyle.
 */
package ixdafen.zone.app

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import ixdafen.composeapp.generated.resources.NotoColorEmoji_Regular
import ixdafen.composeapp.generated.resources.Res
import org.jetbrains.compose.resources.Font

/** A Text drawn with the bundled emoji font, for the emoji that labels and chips show. */
@Composable
fun EmojiText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    color: Color = Color.Unspecified
) {
    // The explicit fontFamily argument overrides any family set in style, so the emoji font always
    // applies.
    Text(
        text = text,
        modifier = modifier,
        style = style,
        color = color,
        fontFamily = FontFamily(Font(Res.font.NotoColorEmoji_Regular))
    )
}
