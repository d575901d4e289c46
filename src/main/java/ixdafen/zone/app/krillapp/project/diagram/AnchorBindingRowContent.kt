/*
 * Shows one anchor's binding status and the controls that change it, without binding anything
 * itself. The bound node's live state is read from the node manager only when an id is set and the
 * node is available; otherwise a placeholder appears. Bind/Change only flips the caller-owned
 * showNodePicker flag, and Unbind hands off to the onUnbind callback, so the caller does the
 * actual binding.
 */
package ixdafen.zone.app.krillapp.project.diagram

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.getIcon
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.node.name

/**
 * Body of an anchor's row in the diagram editor: the anchor id, the bound node (or "Not bound"),
 * and the Bind/Change and Unbind buttons. Bind/Change opens the node picker.
 */
@Composable
fun AnchorBindingRowContent(
    anchor: DiagramAnchor,
    boundNodeId: String?,
    nodeManager: ClientNodeManager,
    onUnbind: () -> Unit,
    showNodePicker: MutableState<Boolean>,
){
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(CommonLayout.PADDING_MEDIUM),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives this text column whatever width the buttons leave, so a long id or
            // node name cannot push the buttons out of the row.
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
                // Both checks must pass to show the node: an id that is set but whose node is
                // unavailable falls through to "Not bound".
                if (boundNodeId != null && nodeManager.nodeAvailable(boundNodeId)) {
                    // collectAsState subscribes to the node's state, so the icon and name
                    // recompose whenever that state changes while this branch is shown.
                    val state = nodeManager.readNodeState(boundNodeId).collectAsState()
                    Row(
                        modifier = Modifier.padding(top = CommonLayout.PADDING_TOP_TIGHT),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                    ) {
                        // getIcon returns a composable function, and the second pair of
                        // parentheses invokes it to draw the icon inline.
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
                Button(onClick = { showNodePicker.value = true }) {
                    // BindButtonLabel receives only the id, not the availability result used for
                    // the status text above.
                    BindButtonLabel(boundNodeId)
                }
                // This tests only the id, so Unbind still appears for an unavailable node, and
                // that binding can still be cleared even while the status reads "Not bound".
                if (boundNodeId != null) {
                    Button(
                        onClick = onUnbind,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.errorContainer,
                            contentColor = MaterialTheme.colorScheme.onErrorContainer
                        )
                    ) {
                        Text("Unbind")
                    }
                }
            }
        }
}
