package ixdafen.zone.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/** The program's one theme: the dark Chirpy scheme. */
@Composable
fun DarkBlueGrayTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = ChirpyDarkColorScheme, content = content)
}
