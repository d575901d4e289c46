package ixdafen.zone.app.startup.wasm

import androidx.compose.runtime.Composable
import ixdafen.zone.app.startup.IxdafenScreen

/** The browser build's content; on this desktop build it is the same screen. */
@Composable
fun WasmAppContent() = IxdafenScreen()
