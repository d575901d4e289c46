/*
 * Launches the Compose desktop application with MainWindow's content as its root composition.
 */
package ixdafen.zone

import androidx.compose.ui.window.application

fun main() = application(content = MainWindow.content)
