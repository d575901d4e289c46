/*
 * Renders the body of one media card: a 160 dp tall preview chosen by the node's type, with the
 * node's name under it on one line. Camera nodes get a live thumbnail that uses an injected
 * NodeHttp and the node manager. Diagram nodes get a mini diagram. Graph nodes show the first
 * source listed in their GraphMetaData, whose state is read from the manager. Any other type, or a
 * graph without a usable source, shows the node's icon.
 */
package ixdafen.zone.app.krillapp.project

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import org.koin.compose.koinInject

import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.getIcon
import ixdafen.zone.app.krillapp.datapoint.graph.MiniGraph
import ixdafen.zone.app.krillapp.project.diagram.MiniDiagram
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.krillapp.datapoint.graph.GraphMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.node.name

/**
 * media is the node this card shows. nodeManager is handed to the camera thumbnail and is used to
 * look up and stream a graph's source node.
 */
internal class MediaCardContent(
    private val media: Node,
    private val nodeManager: ClientNodeManager,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(
            modifier = Modifier.padding(CommonLayout.PADDING_SMALL),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Live preview for cameras, diagrams and graphs; the node icon otherwise
            when (media.type) {
                is IxdafenApp.Project.Camera -> {
                    // koinInject resolves NodeHttp from the Koin container during composition, and
                    // only in this branch, so other node types never ask for it.
                    val http = koinInject<NodeHttp>()
                    CameraLiveThumbnail(
                        cameraNode = media,
                        http = http,
                        manager = nodeManager,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(160.dp)
                    )
                }

                is IxdafenApp.Project.Diagram -> MiniDiagram(
                    node = media,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(160.dp)
                )

                is IxdafenApp.DataPoint.Graph -> {
                    // If meta is not GraphMetaData, the safe cast gives null, and the else branch
                    // below draws the icon.
                    val meta = media.meta as? GraphMetaData
                    // Only the first source is previewed. An empty or null sources list gives null
                    // here.
                    val sourceGraphId = meta?.sources?.firstOrNull()?.nodeId
                    // Availability is checked first, so readNodeState is only called for an id the
                    // manager reports as available.
                    if (sourceGraphId != null &&
                        nodeManager.nodeAvailable(sourceGraphId)
                    ) {
                        // collectAsState subscribes to the source node's state, so MiniGraph
                        // recomposes whenever that node changes.
                        val sourceGraph by nodeManager
                            .readNodeState(sourceGraphId)
                            .collectAsState()
                        MiniGraph(
                            node = sourceGraph,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(160.dp)
                        )
                    } else {
                        // Fallback for a graph with no usable source, the same as the branch for
                        // unmatched types.
                        getIcon(media).invoke()
                    }
                }

                else -> {
                    getIcon(media).invoke()
                }
            }
            // maxLines = 1 keeps a long name to a single line under the preview.
            Text(
                text = media.name(),
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
