/*
 * Draws a short label in a rounded surfaceVariant pill. The background comes before the padding in
 * the modifier chain, so the colour also fills the padded area around the text.
 */
package ixdafen.zone.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import ixdafen.zone.app.CommonLayout

/** A node's name in a small rounded pill, drawn above its icon on the canvas. */
@Composable
fun NamePill(text: String) {
    // maxLines 1 with ellipsis keeps a long name on a single line, cut off with "…" at the width
    // the parent allows.
    Text(
        text = text,
        modifier = Modifier
            .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(CommonLayout.CORNER_RADIUS_MEDIUM))
            .padding(horizontal = CommonLayout.PADDING_SMALL, vertical = CommonLayout.PADDING_TOP_TIGHT),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}
