/*
 * Shows a list of candidate data points from the node manager and lets the user pick one for the
 * calculation's metadata. Each pick writes an updated copy of the metadata into the shared state
 * and then sets the picker's visibility state to false.
 */
package ixdafen.zone.app.krillapp.executor.calculation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.EmojiText
import ixdafen.zone.app.krillapp.executor.SourceNodeReference
import ixdafen.zone.shared.krillapp.executor.calculation.CalculationEngineNodeMetaData
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.manager.ClientNodeManager

// Bottom sheet content listing DOUBLE data point candidates; picking one inserts it
// as a variable into the calculation and closes the picker.
@Composable
fun ColumnScope.EditCalcSheetContent(
    nodeManager: ClientNodeManager,
    meta: MutableState<CalculationEngineNodeMetaData>,
    showPicker: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(CommonLayout.PADDING_MEDIUM),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        EmojiText(
            text = "Add a DOUBLE DataPoint",
            style = MaterialTheme.typography.titleMedium
        )
        Spacer(modifier = Modifier.height(CommonLayout.SPACING_SMALL))
        // Reading the swarm through collectAsState makes this composable recompose on each new
        // swarm value, and that value then keys the candidate list below.
        val swarm by nodeManager.swarm.collectAsState()
        // Recomputed whenever the swarm changes.
        val candidates = remember(swarm) {
            // The list is built from nodeManager.nodes(), not from swarm itself, so swarm serves
            // only as the trigger for rebuilding it.
            doubleDataPointCandidates(nodeManager.nodes())
        }
        candidates.forEach { candidate ->
            val onPick = remember(meta, candidate) {
                {
                    // meta.value is read when the click happens, so the insert starts from the
                    // latest metadata. Assigning a new value lets every reader of meta recompose.
                    meta.value = meta.value.withVariableInserted(
                        NodeIdentity(candidate.id, candidate.host)
                    )
                    // This runs only after the variable has been written, so the picker closes
                    // once the metadata is updated.
                    showPicker.value = false
                }
            }
            // clickable comes before padding, so the padded area also responds to taps.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onPick)
                    .padding(CommonLayout.PADDING_SMALL)
            ) {
                SourceNodeReference(candidate.id, nodeManager, null)
            }
        }
    }
}
