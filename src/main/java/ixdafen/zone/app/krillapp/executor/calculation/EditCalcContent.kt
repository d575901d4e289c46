package ixdafen.zone.app.krillapp.executor.calculation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.koin.compose.koinInject
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.shared.krillapp.executor.calculation.CalculationEngineNodeMetaData
import ixdafen.zone.shared.node.manager.ClientNodeManager

@Composable
fun EditCalcContent() {
    // Create the coroutine scope and obtain the node manager instance.
    val scope = rememberCoroutineScope()
    val nodeManager = koinInject<ClientNodeManager>()
    // Get the currently selected node id from the node manager.
    val selectedNodeId = nodeManager.selectedNodeId.collectAsState()
    val selectedId = selectedNodeId.value
    // Retrieve the current Node state if available.
    val currentNode = if (selectedId != null && nodeManager.nodeAvailable(selectedId)) {
        nodeManager.readNodeState(selectedId).collectAsState().value
    } else null

    // Create state for node metadata; defaults are used if not available.
    val meta = remember(currentNode) {
        mutableStateOf(currentNode?.meta as? CalculationEngineNodeMetaData ?: CalculationEngineNodeMetaData())
    }

    // Update node metadata in node manager when the displayed metadata differs from the current node metadata.
    LaunchedEffect(meta.value) {
        // This reads the selected id when the effect runs, not the id captured during composition.
        val id = selectedNodeId.value
        if (id != null && nodeManager.nodeAvailable(id)) {
            // This takes a snapshot of the node state rather than subscribing, since it only needs
            // it for the comparison.
            val node = nodeManager.readNodeState(id).value
            if (node.meta != meta.value) {
                val updatedNode = node.copy(meta = meta.value)
                nodeManager.edited(updatedNode)
            }
        }
    }

    // Nothing is rendered when no node is selected or the selected node is unavailable.
    if (currentNode != null) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The formula as tokens, with the add-dependency sheet.
            EditCalcContent(meta)
            Spacer(modifier = Modifier.height(CommonLayout.SPACING_MEDIUM))
            CalculatorKeypad { action -> handleCalcAction(action, meta, scope, nodeManager) }
            Spacer(modifier = Modifier.height(CommonLayout.SPACING_MEDIUM))
        }
    }
}
