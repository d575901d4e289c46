package ixdafen.zone.app.krillapp.executor.calculation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import ixdafen.zone.app.EmojiText

// Content of a calculator button: draws its text in the title style.
@Composable
fun RowScope.CalculatorButtonContent(text: String) {
    // The style comes from the enclosing MaterialTheme, so text follows theme typography changes.
    EmojiText(
        text = text,
        style = MaterialTheme.typography.titleMedium
    )
}
