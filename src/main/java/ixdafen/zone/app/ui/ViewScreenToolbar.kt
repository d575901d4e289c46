package ixdafen.zone.app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** The buttons of a full view screen: open the node's editor, and close back to the canvas. */
@Composable
fun ViewScreenToolbar(onEdit: () -> Unit, onReset: () -> Unit) {
    Row {
        IconButton(onClick = onEdit) { Icon(Icons.Default.Edit, contentDescription = "Edit") }
        IconButton(onClick = onReset) { Icon(Icons.Default.Close, contentDescription = "Close") }
    }
}
