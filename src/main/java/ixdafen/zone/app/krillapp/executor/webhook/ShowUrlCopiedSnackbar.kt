/*
 * Shows a short snackbar with no action saying a URL was copied, suspending until it is dismissed
 * or times out.
 */
package ixdafen.zone.app.krillapp.executor.webhook

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

internal suspend fun showUrlCopiedSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar(
        message = "URL copied to clipboard",
        actionLabel = null,
        withDismissAction = false,
        duration = SnackbarDuration.Short
    )
}
