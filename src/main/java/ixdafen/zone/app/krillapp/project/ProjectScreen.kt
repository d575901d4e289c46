/*
 * Shows a project node full screen and supplies card content for its children. ProjectScreen asks
 * the manager for the node's children and splits them by type. Sub-projects go into a horizontal
 * lazy row, and every other child goes into an adaptive grid of cards. Both lists key their items
 * by node id. Clicks go through openProjectAction, which selects the node in ScreenCore and then
 * issues Expand, in that order. CameraLiveThumbnail runs a polling loop tied to the camera's id.
 * Each second the loop fetches a snapshot through the camera's host node and holds the last
 * decoded frame.
 */
package ixdafen.zone.app.krillapp.project

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.ScreenCore
import ixdafen.zone.app.getIcon
import ixdafen.zone.app.ui.SectionHeading
import ixdafen.zone.app.ui.ViewScreenToolbar
import ixdafen.zone.app.util.decodeToImageBitmap
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.MenuCommand
import ixdafen.zone.shared.krillapp.project.ProjectMetaData
import ixdafen.zone.shared.lifecycle.AppLifecycle
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.node.name
import org.koin.compose.koinInject

/**
 * Full screen of a project: its sub-projects in a row, then its other children (cameras, diagrams,
 * graphs, journals, task lists) as cards. A click on a card opens that node.
 */
@Composable
fun ProjectScreen(node: Node) {
    val nodeManager = koinInject<ClientNodeManager>()
    val screenCore = koinInject<ScreenCore>()
    // A node whose meta is not ProjectMetaData renders nothing.
    val meta = node.meta as? ProjectMetaData ?: return
    // Collected so the cards follow children that come and go.
    val swarm by nodeManager.swarm.collectAsState()
    // The swarm value itself is never read. It only serves as a remember key, so children is
    // recomputed whenever the swarm emits or the node changes.
    val children = remember(swarm, node) { nodeManager.children(node) }
    // The two filters split on the same test, so every child lands in exactly one list.
    val projects = children.filter { it.type == IxdafenApp.Project }
    val media = children.filter { it.type != IxdafenApp.Project }

    Column(
        modifier = Modifier.fillMaxSize().padding(CommonLayout.PADDING_LARGE),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            getIcon(node)()
            Column(modifier = Modifier.weight(1f).padding(horizontal = CommonLayout.PADDING_LARGE)) {
                Text(meta.name, style = MaterialTheme.typography.titleLarge)
                if (meta.description.isNotEmpty()) {
                    Text(
                        meta.description,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            // Edit sends MenuCommand.Update through ScreenCore rather than opening an editor here.
            ViewScreenToolbar(
                onEdit = { screenCore.executeCommand(MenuCommand.Update) },
                onReset = { screenCore.reset() }
            )
        }
        // With no children, both sections below are also skipped, so this message is all that
        // shows under the header.
        if (children.isEmpty()) {
            Text("Nothing in this project yet", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        if (projects.isNotEmpty()) {
            SectionHeading("Projects")
            LazyRow(horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)) {
                // Each key is a node id, and Compose lazy lists throw on duplicate keys, so ids
                // must be unique within projects.
                items(
                    count = projects.size,
                    key = ProjectItemsKeyFunction({ (it as Node).id }, projects),
                    contentType = ProjectItemsContentTypeFunction(projectItemsDefaultContentType, projects)
                ) { index -> ProjectItemContent(projects, screenCore)(this, index) }
            }
        }
        if (media.isNotEmpty()) {
            SectionHeading("Items")
            LazyVerticalGrid(
                columns = GridCells.Adaptive(200.dp),
                horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)
            ) {
                items(
                    count = media.size,
                    key = MediaItemsKeyFunction({ (it as Node).id }, media),
                    contentType = ProjectItemsContentTypeFunction(projectItemsDefaultContentType, media)
                ) { index ->
                    val item = media[index]
                    // The whole card is clickable and opens the child through the same path as
                    // ProjectItemContent.
                    Card(modifier = Modifier.clickable { openProjectAction(screenCore, item) }) {
                        // MediaCardContent returns a composable that is invoked with the Card's
                        // column scope as its receiver.
                        MediaCardContent(item, nodeManager)(this)
                    }
                }
            }
        }
    }
}

/**
 * Opens [node] full screen, as a tap on it in the menu does: a project, diagram or camera shows
 * its own screen, any other node its editor.
 */
fun openProjectAction(screenCore: ScreenCore, node: Node) {
    // replaceSelection is true, so this node replaces the current selection before Expand is
    // issued.
    screenCore.selectNode(node.id, replaceSelection = true)
    screenCore.executeCommand(MenuCommand.Expand)
}

/** Card body for a sub-project: its icon, name and description. */
@Composable
fun ProjectCardContent(node: Node, meta: ProjectMetaData?) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(CommonLayout.PADDING_SMALL),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        getIcon(node)()
        // Without project meta, the card falls back to the node's generic name.
        Text(text = meta?.name ?: node.name(), maxLines = 1, style = MaterialTheme.typography.bodyMedium)
        // Once this test passes, meta is known to be non-null, so meta.description is read
        // directly below.
        if (!meta?.description.isNullOrEmpty()) {
            Text(
                text = meta.description,
                maxLines = 2,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/** The camera's newest frame, fetched from its hub every second while the app is in front. */
@Composable
fun CameraLiveThumbnail(
    cameraNode: Node,
    http: NodeHttp,
    manager: ClientNodeManager,
    modifier: Modifier = Modifier
) {
    // The frame is remembered per camera id. A different camera starts again at null and shows the
    // spinner until its first frame arrives.
    var frame by remember(cameraNode.id) { mutableStateOf<ImageBitmap?>(null) }
    LaunchedEffect(cameraNode.id) {
        // The loop ends when the effect is cancelled, which happens when this leaves composition
        // or the camera id changes.
        while (isActive) {
            // A failed or empty request keeps the last frame.
            if (AppLifecycle.isForeground().value && manager.nodeAvailable(cameraNode.host)) {
                // The snapshot is requested from the camera's host node, using that host's current
                // state and the camera's id.
                val host = manager.readNodeState(cameraNode.host).value
                http.getCameraSnapshot(host, cameraNode.id)?.decodeToImageBitmap()?.let { frame = it }
            }
            // The delay runs even in the background. The loop keeps ticking each second but sends
            // no request until the app is in front again.
            delay(1_000)
        }
    }
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        val bitmap = frame
        // A null frame means no snapshot has decoded yet for this camera.
        if (bitmap != null) {
            Image(
                bitmap = bitmap,
                contentDescription = "Camera preview",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else {
            CircularProgressIndicator(
                modifier = Modifier.size(CommonLayout.ICON_SIZE_MEDIUM),
                strokeWidth = CommonLayout.STROKE_WIDTH_THIN
            )
        }
    }
}
