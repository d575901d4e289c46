/*
 * Shows a list of options as filter chips in a row that scrolls sideways. A chip is checked when
 * its option equals selected. A tap only reports the option through onSelected, so the check moves
 * only after the caller stores the new value and recomposes with it.
 */
package ixdafen.zone.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ixdafen.zone.app.CommonLayout

/** One chip per option in a row; the selected one is checked, a tap picks another. */
@Composable
fun <T> HorizontalOptionSelector(options: List<T>, selected: T, onSelected: (T) -> Unit) {
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)
    ) {
        // Options that are equal to each other would all show checked together.
        options.forEach { option ->
            FilterChip(
                selected = option == selected,
                onClick = { onSelected(option) },
                label = { Text(option.toString()) }
            )
        }
    }
}
