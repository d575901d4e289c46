package ixdafen.zone

import androidx.compose.ui.window.application

fun main() = application(content = ComposableSingletonsMain.lambda1473471886)
