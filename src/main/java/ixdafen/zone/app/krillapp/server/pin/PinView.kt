/*
 * Draws one hardware pin as a glowing circular dot with its pin number in the middle, and makes it
 * clickable when a callback is given. HardwareStatusDot picks its colors from the pin's state and
 * stored color. It stacks a pulsing glow, a shadow, a border and a shaded sphere fill, then hands
 * the centre to PinNumber. PinNumber adds a small white highlight and the number text. darken
 * builds the dimmer glow used when the pin is off.
 */
package ixdafen.zone.app.krillapp.server.pin

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import ixdafen.zone.app.CommonLayout
import ixdafen.zone.shared.krillapp.server.pin.PinMetaData
import ixdafen.zone.shared.node.DigitalState

@Composable
fun HardwareStatusDot(
    modifier: Modifier = Modifier,
    meta: PinMetaData,
    dotSize: Dp = CommonLayout.PIN_DOT_SIZE_MEDIUM,
    onClick: ((PinMetaData) -> Unit)? = null
) {
    val pinState = meta.state
    // isOn decides the border: a thicker, fully opaque border when on, and a thin border at 0.7
    // alpha otherwise.
    val isOn = pinState == DigitalState.ON

    // Stored color is an ARGB int as text; opaque black when absent
    val baseColor = Color(meta.color?.toInt() ?: 0xFF000000.toInt())
    // The when covers both states. ON always glows yellow, whatever the pin's color. OFF glows
    // with the base color darkened by 30%, so a red channel of 1.0 becomes 0.7.
    val glowColor = when (pinState) {
        DigitalState.ON -> Color.Yellow
        DigitalState.OFF -> baseColor.darken(0.3f)
    }

    // The radius is a fixed 16 pixels, not scaled to dotSize. On larger dots the gradient ends
    // before the edge, and the rest is filled with the last color at 0.4 alpha.
    val sphereGradient = Brush.radialGradient(
        colors = listOf(
            baseColor.copy(alpha = 1f),
            baseColor.copy(alpha = 0.8f),
            baseColor.copy(alpha = 0.4f)
        ),
        radius = 16f
    )

    // Alpha swings from 0.3 to 0.7 over 1000 ms, then reverses, forever. It is read inside the
    // drawBehind block, where it sets the glow's opacity.
    val pulseAlpha by rememberInfiniteTransition().animateFloat(
        initialValue = 0.3f,
        targetValue = 0.7f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        )
    )

    val borderWidth = if (isOn) CommonLayout.PIN_DOT_BORDER else CommonLayout.BORDER_THIN
    val borderColor = if (isOn) baseColor else baseColor.copy(alpha = 0.7f)

    // drawBehind comes first in the chain, so the glow is painted under the shadow, border and
    // fill, and the click handler is attached last.
    Box(
        modifier = modifier
            .size(dotSize)
            .drawBehind {
                // 0.75 of the shorter side is 1.5 times the half-width, so the glow spills past
                // the dot. On a 40 px dot the glow reaches 30 px from the centre, while the body
                // reaches 20 px.
                val radius = size.minDimension * 0.75f
                val center = Offset(size.width / 2f, size.height / 2f)
                val glowBrush = Brush.radialGradient(
                    colors = listOf(
                        glowColor.copy(alpha = pulseAlpha),
                        Color.Transparent
                    ),
                    center = center,
                    radius = radius
                )
                drawCircle(
                    brush = glowBrush,
                    radius = radius,
                    center = center
                )
            }
            .shadow(
                elevation = CommonLayout.ELEVATION_LARGE,
                shape = CircleShape,
                ambientColor = Color.Black.copy(alpha = 0.3f),
                spotColor = Color.Black.copy(alpha = 0.5f)
            )
            .border(
                width = borderWidth,
                color = borderColor,
                shape = CircleShape
            )
            .background(brush = sphereGradient, shape = CircleShape)
            .then(onClick?.let { Modifier.clickable { it(meta) } } ?: Modifier),
        contentAlignment = Alignment.Center
    ) {
        // The dot's dp number is reused as sp, so a 24 dp dot gets 12 sp text.
        PinNumber(meta, (dotSize.value * 0.5f).sp)
    }
}

@Composable
fun PinNumber(
    meta: PinMetaData,
    fontSize: TextUnit = 12.sp
) {
    // fillMaxSize makes this box take the dot's full size, so the highlight and the number are
    // both centred on it.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Inner shine effect for 3D
        Box(
            modifier = Modifier
                .size(CommonLayout.PIN_DOT_SIZE_SMALL)
                .offset(CommonLayout.OFFSET_HIGHLIGHT, CommonLayout.OFFSET_HIGHLIGHT)
                .background(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            Color.White.copy(alpha = 0.6f),
                            Color.Transparent
                        ),
                        radius = 6f
                    ),
                    shape = CircleShape
                )
        )

        Text(
            text = meta.pinNumber.toString(),
            color = Color.White,
            fontSize = fontSize,
            textAlign = TextAlign.Center
        )
    }
}

// Helper extension to darken colors
fun Color.darken(factor: Float): Color {
    // Each RGB channel is multiplied by (1 - factor) and alpha is kept. A factor of 0 returns the
    // same color, and 1 gives black.
    return Color(
        red = this.red * (1 - factor),
        green = this.green * (1 - factor),
        blue = this.blue * (1 - factor),
        alpha = this.alpha
    )
}
