/*
 * Builds two Compose pieces: a clickable avatar icon that reports toggle clicks through callbacks,
 * and a speech bubble made of a left-pointing triangle beside a rounded body. The avatar keeps no
 * selection state; the caller passes isSelected and must update it from onSelect or onDeselect.
 * The bubble lays its triangle and body in a top-aligned Row, so the triangle's position comes
 * from explicit top padding.
 */
package ixdafen.zone.app.krillapp.client

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Path
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.getIcon
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.node.node

@Composable
fun Avatar(
    isSelected:Boolean,
    onSelect:()->Unit,
    onDeselect:()->Unit
){
	Box(
		modifier = Modifier.clickable {
			// The click only reports which way to toggle, so if the caller never updates
			// isSelected, every click calls onSelect again.
			if (isSelected) onDeselect() else onSelect()
		}
	) {
		getIcon(node(IxdafenApp.Avatar)).invoke()
	}
}

@Composable
fun SpeechBubble(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // One color is shared by the triangle and the body so the two draw as a single shape.
    val bubbleColor = MaterialTheme.colorScheme.surfaceVariant
    val triangleSize = CommonLayout.TRIANGLE_SIZE
    val cornerRadius = CommonLayout.CORNER_RADIUS_LARGE
    
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Triangle pointer (from left, pointing left) with proper padding
        val triangleHeight = triangleSize * 2
        // Centers the triangle, twice triangleSize tall, within a band of NODE_SIZE height; for
        // example NODE_SIZE 40 and triangleSize 8 give height 16 and padding 12.
        val topPadding = (CommonLayout.NODE_SIZE - triangleHeight) / 2
        Canvas(
            modifier = Modifier
                .padding(top = topPadding)
                .width(triangleSize)
                .height(triangleHeight)
        ) {
            val path = Path().apply {
                // The tip sits at the left middle and the base runs down the right edge, where the
                // body begins.
                moveTo(0f, size.height / 2) // Left point (pointing left)
                lineTo(size.width, 0f) // Top right
                lineTo(size.width, size.height) // Bottom right
                close()
            }
            drawPath(path, bubbleColor)
        }
        
        // Bubble body
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            shape = RoundedCornerShape(cornerRadius),
            color = bubbleColor,
            shadowElevation = CommonLayout.ELEVATION_MEDIUM
        ) {
            Box(
                modifier = Modifier
                    .padding(CommonLayout.PADDING_SMALL)
                    .wrapContentHeight()
            ) {
                // Content gets PADDING_SMALL on all sides, and the height wraps it so the bubble
                // grows with its content.
                content()
            }
        }
    }
}
