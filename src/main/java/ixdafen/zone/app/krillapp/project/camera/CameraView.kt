/*
 * Shows a camera node's name, resolution and framerate above a live image that is refreshed by
 * polling the node's host over HTTP. The polling coroutine writes raw bytes or an error message
 * into two remembered states, and recomposition decodes the bytes into a bitmap. Until a frame
 * decodes, the image area shows the error text or a spinner. Nothing is drawn when the node's meta
 * is not CameraMetaData.
 */
package ixdafen.zone.app.krillapp.project.camera

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.util.decodeToImageBitmap
import ixdafen.zone.shared.krillapp.project.camera.CameraMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject

@Composable
fun CameraView(node: Node) {
    val nodeHttp = koinInject<NodeHttp>()
    val nodeManager = koinInject<ClientNodeManager>()
    // The early return comes after both injections but before any remember call, so a non-camera
    // node emits no UI at all.
    val data = node.meta as? CameraMetaData ?: return
    val host by nodeManager.readNodeState(node.host).collectAsState()

    var snapshot by remember { mutableStateOf<ByteArray?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // Poll the host for a fresh snapshot every 500 ms while the view is active
    LaunchedEffect(node.id) {
        while (isActive) {
            try {
                // host is read on every pass, so the loop follows changes of the host node
                // without restarting.
                val bytes = nodeHttp.getCameraSnapshot(host, node.id)
                // A null or empty reply leaves both the previous frame and any error untouched.
                if (bytes != null && bytes.isNotEmpty()) {
                    snapshot = bytes
                    error = null
                }
            } catch (e: Exception) {
                // An exception with a null message sets error to null, so the placeholder keeps
                // showing the spinner rather than an error.
                error = e.message
            }
            // The pause follows each request, so one cycle takes 500 ms plus the request time.
            delay(500)
        }
    }

    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(CommonLayout.PADDING_SMALL),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = data.name.ifEmpty { "Camera" },
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = "${data.resolution} @ ${data.framerate}fps",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

        // Decoding reruns only when snapshot is reassigned; bytes that fail to decode give null
        // and fall through to the placeholder.
        val bitmap = remember(snapshot) { snapshot?.let { try { it.decodeToImageBitmap() } catch (_: Exception) { null } } }
        if (bitmap != null) {
            Image(
                bitmap = bitmap,
                contentDescription = "Camera feed",
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
            )
        } else {
            // The placeholder uses the same 16:9 box as the image, so the layout keeps its height
            // when the first frame arrives.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f),
                contentAlignment = Alignment.Center
            ) {
                // This branch runs only without a decoded frame, so once any frame has decoded,
                // later failures keep the old image and show no error text.
                if (error != null) {
                    Text(
                        "Camera unavailable: $error",
                        color = MaterialTheme.colorScheme.error
                    )
                } else {
                    CircularProgressIndicator()
                }
            }
        }

        // Rotation is only reported as text here; the image above is drawn unrotated.
        if (data.rotation != 0) {
            Text(
                text = "Rotation: ${data.rotation} degrees",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(CommonLayout.PADDING_SMALL)
            )
        }
    }
}
