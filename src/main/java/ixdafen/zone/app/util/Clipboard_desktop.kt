package ixdafen.zone.app.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection

/**
 * JVM clipboard helper. Uses AWT's own system clipboard.
 */
internal fun copyToClipboard(text: String) {
    val clipboard = Toolkit.getDefaultToolkit().systemClipboard
    // A null owner means no callback when another app later replaces the contents.
    clipboard.setContents(StringSelection(text), null)
}

/**
 * Returns a remembered copy-text function on JVM. Copy writes the system
 * clipboard synchronously and never reads a Compose local.
 */
@Composable
fun rememberClipboardCopier(): (String) -> Unit {
    // remember keeps one lambda instance across recompositions, so callers get a stable reference.
    return remember { { text: String -> copyToClipboard(text) } }
}
