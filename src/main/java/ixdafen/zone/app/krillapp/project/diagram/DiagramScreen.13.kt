package ixdafen.zone.app.krillapp.project.diagram

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.getIcon
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.node.name

/**
 * Panel for managing anchor bindings.
 */
@Composable
fun AnchorBindingPanel(
    diagram: Diagram,
    nodeManager: ClientNodeManager,
    allSrcIds: List<String>,
    onAction: (AnchorAction) -> Unit,
) {
    // The picker sheet appears only when this flag is set and an anchor is chosen.
    var showAssignSheet by remember { mutableStateOf(false) }
    var assignAnchor by remember { mutableStateOf<DiagramAnchor?>(null) }

    // This resets to collapsed whenever the panel leaves composition.
    var isExpanded by remember { mutableStateOf(false) }

    var showNodePicker by remember { mutableStateOf(false) }

    // This is read on every recomposition and keyed by anchor id. The header count covers every
    // entry returned, not just anchors on this diagram.
    val anchorBindings = nodeManager.readAnchorBindingList()

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(CommonLayout.PADDING_PAGE),
        shape = RoundedCornerShape(CommonLayout.CORNER_EXTRA_LARGE),
        elevation = CardDefaults.cardElevation(defaultElevation = CommonLayout.CARD_ELEVATION)
    ) {
        Column(
            modifier = Modifier.padding(CommonLayout.PADDING_MEDIUM),
            verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM)
        ) {
            // Header row is always visible, triggers panel expansion
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Src Node Bindings",
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.primary
                )
                Text(
                    text = "Bindings: ${anchorBindings.size}",
                    style = MaterialTheme.typography.bodySmall
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The fixed width keeps the header from shifting when the arrow icon swaps.
                    Button(
                        onClick = { isExpanded = !isExpanded },
                        modifier = Modifier.width(64.dp)
                    ) {
                        if (isExpanded) {
                            Icon(imageVector = FaIcons.ArrowUp, contentDescription = "Collapse")
                        } else {
                            Icon(imageVector = FaIcons.ArrowDown, contentDescription = "Expand")
                        }
                    }
                }
            }

            // Anchor rows, and their node-state subscriptions, exist only while the panel is
            // expanded.
            if (isExpanded) {
                if (diagram.anchors.isEmpty()) {
                    Text(
                        text = "No anchors on this diagram.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                } else {
                    // Each row gets its own binding, or null when the anchor has none. Unbinding
                    // sends a Remove for that anchor and collapses the panel.
                    diagram.anchors.forEach { anchor ->
                        AnchorBindingRow(
                            anchor = anchor,
                            boundNodeId = anchorBindings[anchor.id],
                            nodeManager = nodeManager,
                            onUnbind = {
                                onAction(
                                    AnchorAction.AnchorBindingAction(
                                        BindingAction.Remove(anchor.id)
                                    )
                                )
                                isExpanded = false
                            },
                        )
                    }
                }
            }
        }
    }

    // Rendered outside the expanded Column
    if (showAssignSheet && assignAnchor != null) {
        // The sheet is composed only while assignAnchor is non-null. On selection the sheet closes
        // before the Add for that anchor and node is sent.
        NodePickerSheet(
            anchor = assignAnchor!!,
            allSrcIds = allSrcIds,
            nodeManager = nodeManager,
            onDismiss = { showAssignSheet = false },
            onNodeSelected = { nodeId ->
                showAssignSheet = false
                showNodePicker = false
                onAction(
                    AnchorAction.AnchorBindingAction(
                        BindingAction.Add(assignAnchor!!.id, nodeId)
                    )
                )
            }
        )
    }
}

@Composable
private fun AnchorBindingRow(
    anchor: DiagramAnchor,
    boundNodeId: String?,
    nodeManager: ClientNodeManager,
    onUnbind: () -> Unit,
){
    var showNodePicker by remember { mutableStateOf(false) }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(CommonLayout.CORNER_MEDIUM),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(CommonLayout.PADDING_MEDIUM),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight lets the label column take the leftover width, so the buttons stay at the
            // right edge.
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top,
            ) {
                Text(
                    text = anchor.id,
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.primary
                )
                // Both checks are needed. A binding can name a node that is no longer available,
                // and such a row shows "Not bound" while still keeping its unbind button.
                if (boundNodeId != null && nodeManager.nodeAvailable(boundNodeId)) {
                    // The row subscribes to the node's state so the icon and name recompose when
                    // the node changes. This only runs while the node is available.
                    val state = nodeManager.readNodeState(boundNodeId).collectAsState()
                    Row(
                        modifier = Modifier.padding(top = CommonLayout.PADDING_TOP_TIGHT),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                    ) {
                        // getIcon returns a composable, which is invoked here in place.
                        state.value.getIcon()()
                        Text(
                            text = state.value.name(),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                } else {
                    Text(
                        text = "Not bound",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)
            ) {
                Button(onClick = { showNodePicker = true }) {
                    Text(
                        buildAnnotatedString {
                            // The anchor icon sits inline between the two text runs of the label.
                            append("Assign ")
                            appendIcon(FaIcons.Anchor, color = Color.Unspecified, fontSize = 16.sp)
                            append(" To Node")
                        }
                    )
                }
                // The unbind button depends only on a binding id existing, not on the node being
                // available. A binding to a missing node can still be removed.
                if (boundNodeId != null) {
                    Button(
                        onClick = onUnbind,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.errorContainer,
                            contentColor = MaterialTheme.colorScheme.onErrorContainer
                        )
                    ) {

                    }
                }
            }
        }
    }
}
