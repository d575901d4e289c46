/*
 * Builds two composables: a screen frame whose back button calls ScreenCore.reset, returning the
 * app to the plain canvas with nothing selected, and a clickable row that shows a node in ROW
 * mode. The frame's content and the row's click handler both come from the caller.
 */
package ixdafen.zone.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.node.Node
import org.koin.compose.koinInject

/** A full screen for a command: its icon and title with a back button, then the content. */
@Composable
fun ScreenContainer(command: IxdafenApp, content: @Composable () -> Unit) {
    // ScreenCore comes from Koin, so startKoin with the app's modules has to have run before this
    // composes.
    val screenCore = koinInject<ScreenCore>()
    Column(Modifier.fillMaxSize().padding(CommonLayout.PADDING_LARGE)) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)
        ) {
            IconButton(onClick = { screenCore.reset() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
            // getIcon returns a composable, which is invoked here to draw the command's icon.
            getIcon(command)()
            Text(command.title(), style = MaterialTheme.typography.titleLarge)
        }
        // Only the content scrolls; the header row stays fixed above it.
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(top = CommonLayout.PADDING_SMALL)) {
            content()
        }
    }
}

/** A node's row face that reacts to a click. */
@Composable
fun NodeRow(node: Node, onClick: () -> Unit) {
    // The click handler sits on the full-width row, so a tap anywhere across it counts, not only
    // on the node face.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        NodeSummaryAndEditor(node, ViewMode.ROW)
    }
}
