package ixdafen.zone.app

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

/** The program's one theme: the dark Chirpy scheme, with text and icons light on its background. */
@Composable
fun DarkBlueGrayTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = ChirpyDarkColorScheme) {
        CompositionLocalProvider(LocalContentColor provides ChirpyDarkColorScheme.onBackground, content = content)
    }
}
