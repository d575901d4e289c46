/*
 * Holds fixed text and glyphs for a form that edits an LLM node's port, model, system prompt,
 * prompt and response schema. Each entry is a value of type @Composable () -> Unit rather than a
 * function, so callers can pass it straight into a composable slot without wrapping it in a new
 * lambda. Labels and placeholders are plain Text. Supporting lines share one colour and style so
 * they read as secondary hints.
 */
package ixdafen.zone.app.krillapp.server.llm

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ixdafen.zone.app.EmojiText

internal val portLabel: @Composable () -> Unit = {
    Text("Port")
}

internal val portPlaceholder: @Composable () -> Unit = {
    Text("11434")
}

internal val modelLabel: @Composable () -> Unit = {
    Text("Model")
}

internal val modelPlaceholder: @Composable () -> Unit = {
    Text("gemma3:4b")
}

/**
 * Supporting-text entries use onSurfaceVariant with labelSmall so they sit visually below the
 * field labels; changing one without the others breaks that consistency.
 */
internal val modelSupportingText: @Composable () -> Unit = {
    Text(
        text = "e.g. gemma3:4b, llama3.2, or a proxy model id like kraken-corpus",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall
    )
}

internal val systemPromptLabel: @Composable () -> Unit = {
    Text("System Prompt (optional)")
}

internal val systemPromptPlaceholder: @Composable () -> Unit = {
    Text("Leave blank to use the default Ixdafen assistant persona.")
}

internal val systemPromptSupportingText: @Composable () -> Unit = {
    Text(
        text = "Overrides the default persona. Input node-type context is always added automatically.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall
    )
}

internal val promptLabel: @Composable () -> Unit = {
    Text("Prompt")
}

internal val promptPlaceholder: @Composable () -> Unit = {
    Text("Summarize the current state of the input nodes.")
}

internal val promptSupportingText: @Composable () -> Unit = {
    Text(
        text = "Sent as the user turn on every EXECUTE fire.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall
    )
}

internal val responseInstructionsLabel: @Composable () -> Unit = {
    Text("Response Instructions / Schema")
}

internal val responseInstructionsSupportingText: @Composable () -> Unit = {
    Text(
        text = "JSON schema the model must follow. Defaults to the Ixdafen LLMResult shape so a DataPoint observer can read it. The server does not validate the model's output.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall
    )
}

/**
 * Primary colour and titleMedium make this glyph larger and more prominent than the surrounding
 * label text.
 */
internal val plusSign: @Composable () -> Unit = {
    Text(
        text = "+",
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.titleMedium
    )
}

/**
 * Unlike every other entry, this goes through EmojiText instead of Text, using labelMedium.
 */
internal val crossMark: @Composable () -> Unit = {
    EmojiText("\u2715", style = MaterialTheme.typography.labelMedium)
}
