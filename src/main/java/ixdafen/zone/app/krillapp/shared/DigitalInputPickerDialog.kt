/*
 * Shows a modal dialog for picking a digital input node, listing the candidates grouped under a
 * heading for each node type. Candidates come from digitalInputCandidates over the manager's
 * current nodes, minus any whose id is in exclude. The list is rebuilt only when the collected
 * swarm value or exclude changes. Tapping a row reports that node's identity through onSelect,
 * while tapping outside or pressing Cancel calls onDismiss.
 */
package ixdafen.zone.app.krillapp.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.getIcon
import ixdafen.zone.app.krillapp.executor.logicgate.digitalInputCandidates
import ixdafen.zone.app.title
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.node.name

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DigitalInputPickerDialog(
    nodeManager: ClientNodeManager,
    onSelect: (NodeIdentity) -> Unit,
    onDismiss: () -> Unit,
    exclude: Set<String> = emptySet()
) {
    // Collecting swarm as state makes this composable recompose whenever it emits, and the new
    // value then invalidates the remember below.
    val swarm by nodeManager.swarm.collectAsState()
    // swarm only serves as a key so the candidate list is rebuilt when it changes
    val candidates = remember(swarm, exclude) {
        // nodes() is read inside the remember block, so later changes to the node list reach this
        // dialog only when swarm or exclude changes. Exclusion matches on node id only, and an
        // empty exclude keeps every candidate.
        digitalInputCandidates(nodeManager.nodes())
            .filter { it.id !in exclude }
    }
    // groupBy keeps types in the order they first appear and keeps node order within each type.
    // For example, nodes n1:A, n2:B, n3:A give A to [n1, n3], then B to [n2].
    val byType = remember(candidates) { candidates.groupBy { it.type } }

    BasicAlertDialog(onDismissRequest = onDismiss) {
        Card(shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_EXTRA_LARGE)) {
            Column(
                modifier = Modifier
                    .padding(CommonLayout.PADDING_LARGE)
                    .fillMaxWidth()
            ) {
                Text("Choose a digital input", style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(CommonLayout.SPACING_SMALL))

                // The check is made after exclusion, so excluding every candidate also shows this
                // message instead of an empty list.
                if (candidates.isEmpty()) {
                    Text(
                        "No digital nodes available.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                } else {
                    // Height is capped at 360dp and anything taller scrolls, which keeps Cancel
                    // visible for long lists.
                    Column(
                        modifier = Modifier
                            .heightIn(max = 360.dp)
                            .verticalScroll(rememberScrollState())
                    ) {
                        byType.forEach { (type, nodes) ->
                            Text(
                                text = type.title(),
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.colorScheme.primary,
                                modifier = Modifier.padding(vertical = CommonLayout.PADDING_EXTRA_SMALL)
                            )
                            nodes.forEach { node ->
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable { onSelect(NodeIdentity(node.id, node.host)) }
                                        .padding(CommonLayout.PADDING_SMALL),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)
                                ) {
                                    Box(Modifier.size(CommonLayout.ICON_SIZE_MEDIUM), contentAlignment = Alignment.TopStart) {
                                        // getIcon returns a composable, which is invoked here
                                        // inside the fixed-size box.
                                        node.getIcon()()
                                    }
                                    Text(node.name(), style = MaterialTheme.typography.bodyMedium)
                                }
                            }
                        }
                    }
                }

                Spacer(Modifier.height(CommonLayout.SPACING_SMALL))
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                    // Cancel calls the same onDismiss as a tap outside the dialog, so the caller
                    // cannot tell the two apart.
                    TextButton(onClick = onDismiss) { Text("Cancel") }
                }
            }
        }
    }
}
