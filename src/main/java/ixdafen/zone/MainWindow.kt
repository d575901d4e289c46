/*
 * Defines the desktop application's root content. It installs the log writer, marks the process as
 * a client rather than a server, starts Koin with the shared, app, compose, platform and client
 * modules, and opens one window that shows App. The window icon comes from the classpath, and
 * closing the window ends the whole application.
 */
package ixdafen.zone

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.rememberWindowState

import co.touchlab.kermit.Logger

import java.awt.Toolkit

import ixdafen.zone.app.App
import ixdafen.zone.app.JvmLogWriter
import ixdafen.zone.app.di.composeModule
import ixdafen.zone.shared.SystemInfo
import ixdafen.zone.shared.di.appModule
import ixdafen.zone.shared.di.clientNodeManagerModule
import ixdafen.zone.shared.di.clientProcessModule
import ixdafen.zone.shared.di.platformModule
import ixdafen.zone.shared.di.sharedModule

import org.koin.core.context.startKoin

@Suppress("unused")
object MainWindow {
    /**
     * Logging setup and the server flag are not remembered, so they run again on every
     * recomposition of this lambda.
     */
    internal val content: @Composable ApplicationScope.() -> Unit = {
        Logger.setLogWriters(JvmLogWriter())
        SystemInfo.server = false

        // A second startKoin call in one process throws, so it is remembered and runs once
        // however often the lambda recomposes.
        remember {
            startKoin {
                modules(sharedModule, appModule, composeModule, platformModule, clientProcessModule, clientNodeManagerModule)
            }
        }

        val icon = Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("icon.png"))

        Window(
            onCloseRequest = ::exitApplication,
            state = rememberWindowState(
                width = 1179.dp,
                height = 2556.dp
            ),
            title = "Ixdafen",
            ) {
            // The AWT window only exists inside this content lambda, so the icon is set here
            // rather than before Window is called.
            window.iconImage = icon
            App()
        }
    }
}
