/*
 * Renders a camera node's metadata in three forms: a chip, a row with the node's icon, and a card
 * with an enabled or disabled badge. Each form shows the name, falling back to "Camera", and a
 * "resolution @ framerate fps" line. Each draws nothing when the node's meta is not
 * CameraMetaData. CameraRow looks the node up by id through the ClientNodeManager injected by
 * Koin, while the other two take the Node directly.
 */
package ixdafen.zone.app.krillapp.project.camera

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.NodeChipScaffold
import ixdafen.zone.app.getIcon
import ixdafen.zone.shared.krillapp.project.camera.CameraMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager

import org.koin.compose.koinInject

/**
 * Compact chip showing a camera node's current configuration.
 * Displays node name, resolution and framerate.
 */
@Composable
fun CameraChip(node: Node) {
    // Because let is inline, the return in the next line leaves CameraChip itself, so no scaffold
    // is emitted for non-camera metadata.
    node.meta.let { data ->
        val meta = data as? CameraMetaData ?: return
        NodeChipScaffold(node.type, false) {
            Column{
                // ifEmpty only replaces a zero-length name, so a name of spaces is shown as it is
                // rather than as "Camera".
                Text(
                    text = meta.name.ifEmpty { "Camera" },
                    color = MaterialTheme.colorScheme.primary
                )
                // Both values are interpolated through their string form: a resolution printing as
                // 1920x1080 with framerate 30 yields "1920x1080 @ 30fps".
                Text(
                    text = "${meta.resolution} @ ${meta.framerate}fps",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}

/**
 * Shows a camera node with icon and metadata in a row layout.
 */
@Composable
fun CameraRow(id: String) {
    val nodeManager: ClientNodeManager = koinInject()
    // An id the manager does not report as available produces an empty composition, with no
    // placeholder.
    if(nodeManager.nodeAvailable(id)) {
        // The node is read only after the availability check above has passed.
        val node = nodeManager.readNodeState(id)
        val data = node.value.meta
        // This return is not inside a lambda, so it simply ends CameraRow when the metadata is of
        // another type.
        val meta = data as? CameraMetaData ?: return

        Row(verticalAlignment = Alignment.CenterVertically) {
            // getIcon() returns a composable function, and the trailing () invokes it here so the
            // icon is drawn first in the row.
            node.value.getIcon()()
            Column {
                Text(
                    text = meta.name.ifEmpty { "Camera" },
                    color = MaterialTheme.colorScheme.primary
                )
                Text(
                    text = "${meta.resolution} @ ${meta.framerate}fps",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}

/**
 * Displays camera configuration in a card format.
 */
@Composable
fun CameraConfigDisplay(node: Node) {
    // As in CameraChip, the return below exits the whole composable, so no card is drawn.
    node.meta.let { data ->
       val meta = data as? CameraMetaData ?: return
        // The card fills the width and never gets shorter than the common input height.
        Card(
            modifier = Modifier.fillMaxWidth().heightIn(min = CommonLayout.INPUT_MIN_HEIGHT),
            shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_MEDIUM)
        ) {
            Column(modifier = Modifier.padding(CommonLayout.PADDING_MEDIUM)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Surface(
                        shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_SMALL),
                        color = MaterialTheme.colorScheme.secondaryContainer
                    ) {
                    }
                    // weight(1f) gives the text column all the width left over, which pushes the
                    // status badge to the row's end.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = meta.name.ifEmpty { "Camera" },
                            style = MaterialTheme.typography.bodyMedium
                        )
                        Text(
                            text = "${meta.resolution} @ ${meta.framerate}fps",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    // The badge colour and its label both follow meta.enabled: primaryContainer
                    // with "Enabled", otherwise errorContainer with "Disabled".
                    Surface(
                        shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_SMALL),
                        color = if (meta.enabled) MaterialTheme.colorScheme.primaryContainer
                               else MaterialTheme.colorScheme.errorContainer
                    ) {
                        Text(
                            text = if (meta.enabled) "Enabled" else "Disabled",
                            modifier = Modifier.padding(
                                horizontal = CommonLayout.CHIP_HORIZONTAL_PADDING,
                                vertical = CommonLayout.CHIP_VERTICAL_PADDING
                            ),
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }
        }
    }
}
