/*
 * Shows a camera node's live picture and a strip of saved snapshots. CameraScreen runs two
 * coroutine loops: one keeps replacing the live frame bytes, and one refreshes the list of
 * snapshot filenames. Choosing a thumbnail switches the viewport to that stored frame and stops
 * live polling until "Back to Live" is pressed. CameraTimeline lays out one ThumbnailItem per
 * filename, and each item loads and decodes its own bytes. Frame bytes are decoded only when the
 * shown byte array changes.
 */
package ixdafen.zone.app.krillapp.project.camera

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.ScreenCore
import ixdafen.zone.app.ui.ViewScreenToolbar
import ixdafen.zone.app.util.decodeToImageBitmap
import ixdafen.zone.shared.MenuCommand
import ixdafen.zone.shared.krillapp.project.camera.CameraMetaData
import ixdafen.zone.shared.lifecycle.AppLifecycle
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject

/**
 * Camera Screen with live feed polling + snapshot timeline.
 *
 * Polls the camera node for the latest snapshot every 500ms when in live mode.
 * Also fetches the snapshot timeline (thumbnails) every 5 seconds for the scrubber.
 */
@Composable
fun CameraScreen(node: Node) {
    val nodeHttp = koinInject<NodeHttp>()
    val nodeManager = koinInject<ClientNodeManager>()
    val screenCore = koinInject<ScreenCore>()

    // Composes nothing when the node's metadata is not CameraMetaData. The injections above still
    // run first, so the hook calls happen in the same order on every composition.
    val data = node.meta as? CameraMetaData ?: return
    // The host node's state is collected as Compose state, so the polling loops below read the
    // current host each time they run.
    val host by nodeManager.readNodeState(node.host).collectAsState()

    // Live feed: just latest snapshot bytes
    var liveBytes by remember { mutableStateOf<ByteArray?>(null) }
    // Selected historical frame (when scrubbing timeline)
    var selectedBytes by remember { mutableStateOf<ByteArray?>(null) }
    // Whether a saved frame is shown instead of the live feed
    var showingTimeline by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var thumbnails by remember { mutableStateOf<List<String>>(emptyList()) }

    // ── Poll live feed until launch stops ────────────────────────
    LaunchedEffect(node.id, showingTimeline) {
        if (showingTimeline) return@LaunchedEffect
        while (isActive) {
            // While the app is in the background no request is made, but the loop keeps waking
            // every 500ms so polling resumes without relaunching the effect.
            if (!AppLifecycle.isForeground().value) {
                delay(500)
                continue
            }
            try {
                val bytes = nodeHttp.getCameraSnapshot(host, node.id)
                // A null or empty reply is ignored: the previous frame stays on screen and any
                // earlier error is not cleared.
                if (bytes != null && bytes.isNotEmpty()) {
                    liveBytes = bytes
                    error = null
                }
            } catch (e: Exception) {
                // The last good frame is kept on failure. Because the viewport shows a decoded
                // bitmap before any error, the message is only visible when no frame has decoded
                // yet.
                error = e.message
            }
            delay(500)
        }
    }

    // ── Poll timeline thumbnails ─────────────────────────────────
    LaunchedEffect(node.id) {
        while (isActive) {
            // A failed request keeps the last list, and the poll carries on.
            try {
                thumbnails = nodeHttp.getCameraThumbnails(host, node.id)
            } catch (_: Exception) {
            }
            delay(5000)
        }
    }

    // Timeline mode shows only the selected stored frame. Live bytes are kept while the timeline
    // is shown, so returning to live shows the last live frame straight away.
    val displayBytes = if (showingTimeline) selectedBytes else liveBytes
    // Decoding is keyed on the array reference, so a frame is decoded once per new array, not on
    // every recomposition. Bytes that fail to decode give null, and the viewport then falls back
    // to the error text or the spinner.
    val bitmap = remember(displayBytes) {
        displayBytes?.let { bytes ->
            try { bytes.decodeToImageBitmap() } catch (_: Exception) { null }
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // Toolbar
        val onUpdate = remember(screenCore) { { screenCore.executeCommand(MenuCommand.Update) } }
        val onReset = remember(screenCore) { { screenCore.reset() } }
        ViewScreenToolbar(onUpdate, onReset)

        // Camera viewport
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            if (bitmap != null) {
                Image(
                    bitmap = bitmap,
                    contentDescription = if (showingTimeline) "Saved snapshot" else "Live camera feed",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
            } else if (error != null) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = "Camera unavailable",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // The elvis is only a type guard; this branch runs only when error is
                    // non-null.
                    Text(
                        text = error ?: "",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            } else {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator()
                    Spacer(Modifier.height(CommonLayout.SPACING_MEDIUM))
                    Text(
                        "Connecting to camera...",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }

            // Button to return to the live feed
            if (showingTimeline) {
                // Clearing selectedBytes along with the flag means a later selection always
                // supplies fresh bytes rather than showing a stale frame.
                Button(
                    onClick = {
                        showingTimeline = false
                        selectedBytes = null
                    },
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(top = CommonLayout.PADDING_SMALL),
                ) {
                    Text("Back to Live")
                }
            }
        }

        // Thumbnail Timeline
        if (thumbnails.isNotEmpty()) {
            // The lambda only writes remembered state, so it is remembered without keys. Setting
            // the bytes and the flag together means the viewport switches straight to the chosen
            // frame.
            val onThumbnailSelected = remember { { bytes: ByteArray -> selectedBytes = bytes; showingTimeline = true } }
            CameraTimeline(
                thumbnails = thumbnails,
                host = host,
                cameraId = node.id,
                nodeHttp = nodeHttp,
                onThumbnailSelected = onThumbnailSelected,
            )
        }
    }
}

/**
 * Lays out a count label above a horizontal lazy row with one item per filename, so off-screen
 * thumbnails are not composed or fetched until scrolled into view.
 */
@Composable
private fun CameraTimeline(
    thumbnails: List<String>,
    host: ixdafen.zone.shared.node.Node,
    cameraId: String,
    nodeHttp: NodeHttp,
    onThumbnailSelected: (ByteArray) -> Unit,
) {
    Column(modifier = Modifier.padding(vertical = CommonLayout.PADDING_SMALL)) {
        Text(
            text = "${thumbnails.size} snapshots",
            modifier = Modifier.padding(horizontal = CommonLayout.PADDING_SMALL),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = CommonLayout.PADDING_SMALL),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Items are not given keys, so Compose matches them by position. ThumbnailItem keys
            // its state on filename, which makes a slot reload when a different filename moves
            // into it.
            items(thumbnails) { filename ->
                ThumbnailItem(
                    host = host,
                    cameraId = cameraId,
                    filename = filename,
                    nodeHttp = nodeHttp,
                    onThumbnailSelected = onThumbnailSelected,
                )
            }
        }
    }
}

@Composable
private fun ThumbnailItem(
    host: ixdafen.zone.shared.node.Node,
    cameraId: String,
    filename: String,
    nodeHttp: NodeHttp,
    onThumbnailSelected: (ByteArray) -> Unit,
) {
    // Keyed on filename so a reused slot starts empty instead of showing the previous file's
    // image.
    var imageBytes by remember(filename) { mutableStateOf<ByteArray?>(null) }
    // Runs once per filename. Any exception leaves imageBytes null, so the item keeps showing its
    // spinner and cannot be selected.
    LaunchedEffect(filename) {
        try {
            // Fetch the latest snapshot from the camera node
            nodeHttp.getCameraSnapshot(host, cameraId)
            // Fetch the stored snapshot bytes for this thumbnail
            val bytes = nodeHttp.getCameraThumbnailBytes(host, cameraId, filename)
            // A null reply leaves the item in its loading state rather than clearing bytes that
            // were already loaded.
            if (bytes != null) imageBytes = bytes
        } catch (_: Exception) {
            // Thumbnail not available yet
        }
    }
    // Decoded again only when new bytes arrive. Bytes that fail to decode give null and keep the
    // small spinner in place.
    val bitmap = remember(imageBytes) {
        imageBytes?.let { bytes ->
            try { bytes.decodeToImageBitmap() } catch (_: Exception) { null }
        }
    }

    Column(
        modifier = Modifier
            .width(120.dp)
            .clickable {
                // When clicked, switch to showing this snapshot
                imageBytes?.let { bytes ->
                    onThumbnailSelected(bytes)
                }
            },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(120.dp, 72.dp)
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            if (bitmap != null) {
                Image(
                    bitmap = bitmap,
                    contentDescription = filename,
                    modifier = Modifier.fillMaxSize(),
                )
            } else {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
            }
        }
        // Builds a short label from the filename. For example, "snapshot_a_b.jpg" becomes "a b".
        // Names without the prefix or suffix keep those parts, and only underscores are turned
        // into spaces.
        Text(
            text = filename.removePrefix("snapshot_").removeSuffix(".jpg").replace("_", " "),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
        )
    }
}
