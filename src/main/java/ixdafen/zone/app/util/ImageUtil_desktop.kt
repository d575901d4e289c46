/*
 * Decodes encoded image bytes into a Compose ImageBitmap through Skia, returning null when
 * decoding throws.
 */
package ixdafen.zone.app.util

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import org.jetbrains.skia.Image

fun ByteArray.decodeToImageBitmap(): ImageBitmap? {
    return try {
        Image.makeFromEncoded(this).toComposeImageBitmap()
    } catch (e: Exception) {
        null
    }
}
