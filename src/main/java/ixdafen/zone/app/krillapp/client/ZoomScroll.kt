package ixdafen.zone.app.krillapp.client

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventType

/**
 * Handle mouse scroll wheel zooming
 */
internal suspend fun AwaitPointerEventScope.handleZoomScroll(
    scale: MutableState<Float>,
    targetOffset: MutableState<Offset>
) {
    // Never returns; it ends only when the surrounding pointer-input coroutine is cancelled.
    while (true) {
        val event = awaitPointerEvent()
        if (event.type == PointerEventType.Scroll) {
            // Get scroll delta
            val scrollDelta = event.changes.first().scrollDelta

            // Determine zoom direction based on scroll delta
            val zoomFactor = if (scrollDelta.y < 0) 1.1f else 0.9f
            // Clamped to 0.5..3; at a limit scaleChange becomes 1, so the offset stays unchanged.
            val newScale = (scale.value * zoomFactor).coerceIn(0.5f, 3f)

            // Get hover position
            val pointerPosition = event.changes.first().position
            val centerX = size.width / 2f
            val centerY = size.height / 2f

            // Pointer position relative to the center
            val offsetX = pointerPosition.x - centerX
            val offsetY = pointerPosition.y - centerY

            // Calculate new offset to keep the zoom centered on the mouse position
            val scaleChange = newScale / scale.value

            // Example: pointer 100 px right of center, scale 1 to 1.1 gives scaleChange 1.1,
            // shifting x by -10.
            val x = targetOffset.value.x - offsetX * (scaleChange - 1)
            val y = targetOffset.value.y - offsetY * (scaleChange - 1)
            targetOffset.value = Offset(x, y)

            // Update scale
            scale.value = newScale
        }
    }
}
