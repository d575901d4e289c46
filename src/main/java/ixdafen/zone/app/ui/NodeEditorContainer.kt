/*
 * Builds the frame for viewing or editing a node. The first overload returns just the row in ROW
 * mode. Otherwise it keeps per-node tab and delete-confirmation state and passes a lambda to the
 * second overload. That overload lays out close and delete buttons over a column that scrolls
 * vertically. Close resets ScreenCore, and delete only raises the confirmation dialog.
 */
package ixdafen.zone.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.ScreenCore
import ixdafen.zone.app.ViewMode
import ixdafen.zone.app.krillapp.command.delete.DeleteNodeDialog
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.node.Node
import org.koin.compose.koinInject

/**
 * The indices follow the when below: 0 is Settings, 1 is Overview, and anything else is Sources.
 * Reordering this list also means changing that when.
 */
private val tabs = listOf("Settings", "Overview", "Sources")

/**
 * A node's face: in [ViewMode.ROW] just its row, otherwise the row as a header (with delete and
 * close) over the Settings tab ([editOrView]), the Overview tab and the Sources tab.
 */
@Composable
fun NodeEditorContainer(
    node: Node,
    mode: ViewMode,
    faceRow: @Composable () -> Unit,
    editOrView: @Composable () -> Unit
) {
    // ROW mode draws only the row, with no header, tabs or dialog.
    if (mode == ViewMode.ROW) {
        faceRow()
        return
    }
    // Both states are keyed on node.id, so opening another node starts on Settings and drops any
    // pending confirmation.
    var tab by remember(node.id) { mutableStateOf(0) }
    var confirmDelete by remember(node.id) { mutableStateOf(false) }
    // takeIf yields null for Client nodes, so they never get a delete button.
    NodeEditorContainer(mode, onDelete = { confirmDelete = true }.takeIf { node.type !is IxdafenApp.Client }) {
        faceRow()
        // The tab row sits under the face row and scrolls with the content.
        PrimaryTabRow(selectedTabIndex = tab) {
            tabs.forEachIndexed { i, title ->
                Tab(selected = tab == i, onClick = { tab = i }, text = { Text(title) })
            }
        }
        // Only the selected tab's content is composed.
        when (tab) {
            0 -> editOrView()
            1 -> NodeOverviewExplanation(node)
            else -> SourcesTab(node)
        }
    }
    // The dialog is composed outside the frame for as long as the flag stays set.
    if (confirmDelete) DeleteNodeDialog(node)
}

/** The frame of an editor screen: a close button (and delete, when given) over the content. */
@Composable
fun NodeEditorContainer(mode: ViewMode, onDelete: (() -> Unit)? = null, content: @Composable () -> Unit) {
    // Close goes through the shared ScreenCore, not through a callback from the caller.
    val screenCore = koinInject<ScreenCore>()
    Column(Modifier.fillMaxSize().padding(CommonLayout.PADDING_LARGE)) {
        // The buttons are pushed to the end of the row, with delete placed before close.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
            // Delete needs both a handler and EDIT mode. A VIEW-style mode hides it even for nodes
            // that can be deleted.
            if (onDelete != null && mode == ViewMode.EDIT) {
                IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "Delete") }
            }
            IconButton(onClick = { screenCore.reset() }) { Icon(Icons.Default.Close, contentDescription = "Close") }
        }
        // Only the content scrolls, so the button row stays at the top.
        Box(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
            Column(verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM)) { content() }
        }
    }
}
