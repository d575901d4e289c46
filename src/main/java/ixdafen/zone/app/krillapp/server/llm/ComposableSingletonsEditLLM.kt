package ixdafen.zone.app.krillapp.server.llm

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ixdafen.zone.app.EmojiText

/**
 * Each lambda is held in a top-level val, so every call site reuses the same instance instead of
 * building a new lambda on each recomposition. None of them read any state except the theme.
 */
internal val lambda1503242229: @Composable () -> Unit = {
    Text("Port")
}

internal val lambda1253963828: @Composable () -> Unit = {
    Text("11434")
}

internal val lambda364172980: @Composable () -> Unit = {
    Text("Model")
}

internal val lambda597452235: @Composable () -> Unit = {
    Text("gemma3:4b")
}

/**
 * Colour and style come from MaterialTheme composition locals where the lambda is called, so this
 * hint follows the enclosing theme. Outside any MaterialTheme it falls back to the library
 * defaults.
 */
internal val lambda1241987463: @Composable () -> Unit = {
    Text(
        text = "e.g. gemma3:4b, llama3.2, or a proxy model id like kraken-corpus",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall
    )
}

internal val lambda1578005485: @Composable () -> Unit = {
    Text("System Prompt (optional)")
}

internal val lambda1755336596: @Composable () -> Unit = {
    Text("Leave blank to use the default Ixdafen assistant persona.")
}

internal val lambda700191002: @Composable () -> Unit = {
    Text(
        text = "Overrides the default persona. Input node-type context is always added automatically.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall
    )
}

internal val lambda774783346: @Composable () -> Unit = {
    Text("Prompt")
}

internal val lambda186841869: @Composable () -> Unit = {
    Text("Summarize the current state of the input nodes.")
}

internal val lambda1652597829: @Composable () -> Unit = {
    Text(
        text = "Sent as the user turn on every EXECUTE fire.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall
    )
}

internal val lambda2085660912: @Composable () -> Unit = {
    Text("Response Instructions / Schema")
}

internal val lambda1394133277: @Composable () -> Unit = {
    Text(
        text = "JSON schema the model must follow. Defaults to the Ixdafen LLMResult shape so a DataPoint observer can read it. The server does not validate the model's output.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall
    )
}

/**
 * The plus sign is drawn as text rather than an icon, so its size comes from titleMedium.
 */
internal val lambda2004474155: @Composable () -> Unit = {
    Text(
        text = "+",
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.titleMedium
    )
}

internal val lambda865742499: @Composable () -> Unit = {
    EmojiText("\u2715", style = MaterialTheme.typography.labelMedium)
}
