/*
 * Holds the wizard's Compose content as properties of a singleton object, so each property is
 * created once and every read returns the same lambda instance. Callers can pass these lambdas as
 * slot content without creating a new lambda on each recomposition.
 */
package ixdafen.zone.app.krillapp.connect

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Captured Compose lambdas for [ConnectNodesWizard].
 */
internal object ConnectNodesWizardContent {
    /**
     * The AnimatedVisibilityScope argument is ignored; the text is drawn in the theme's
     * onSurfaceVariant color with bodySmall typography.
     */
    val nodeIntroText: @Composable (AnimatedVisibilityScope) -> Unit =
        @Composable { _: AnimatedVisibilityScope ->
            Text(
                text = "In Ixdafen, everything is a node. Nodes do work, store data, and read the results of other nodes' most recent executions. A node can observe one or many other nodes and run its own work whenever an observed node finishes its own. Not every combination of node types makes sense — but there are no limits on how you wire your swarm.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )

        }

    /**
     * The RowScope argument is unused; the label is a fixed string.
     */
    val backButtonLabel: @Composable (RowScope) -> Unit =
        @Composable { _: RowScope -> Text("← Back") }
}
