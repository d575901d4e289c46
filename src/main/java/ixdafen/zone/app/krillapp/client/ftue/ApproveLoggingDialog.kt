/*
 * Shows a scrollable first-run prompt asking the user to opt in to anonymous error and usage
 * collection. The checkbox choice is held only inside this composable, and the caller learns it
 * solely through onClick when Continue is pressed.
 */
package ixdafen.zone.app.krillapp.client.ftue

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ixdafen.zone.app.CommonLayout

@Composable
fun ApproveLoggingDialog(onClick: (Boolean) -> Unit) {
    // Starts false, so pressing Continue without touching the checkbox reports a refusal. remember
    // keeps the value across recompositions but not after the dialog leaves composition.
    var accepted by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(CommonLayout.PADDING_LARGE),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_LARGE),
    ) {
        Text(
            text = "It takes a swarm!",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleSmall,
        )
        Text(
            text = "It'd help us our a lot if we can collect anonymous data such as errors and usage info to make the Ixdafen Platform great, but will only do so with your approval.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        HorizontalDivider()
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The checkbox only shows the accepted value, and this callback is what updates it.
            // Without the callback, taps would not toggle the box.
            Checkbox(checked = accepted, onCheckedChange = { accepted = it })
            // The label is plain text, so tapping it does not toggle the checkbox; only the box
            // itself does.
            Text(
                text = "I Approve!",
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Reads accepted at press time, so the caller gets the latest checkbox value. Nothing here
        // disables the button, so every press calls onClick again.
        Button(
            onClick = { onClick(accepted) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = CommonLayout.PADDING_SMALL)
        ) { Text("Continue") }
    }
}
