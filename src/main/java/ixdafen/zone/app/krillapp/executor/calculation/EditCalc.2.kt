package ixdafen.zone.app.krillapp.executor.calculation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.shared.krillapp.executor.calculation.CalculationEngineNodeMetaData
import ixdafen.zone.shared.node.manager.ClientNodeManager
import kotlin.time.Duration.Companion.seconds

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EditCalcContent() {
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
        val showPicker = remember { mutableStateOf(false) }
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Display the calculator display card with dynamic scroll (handled inside)
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = CommonLayout.INPUT_MIN_HEIGHT),
                shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_MEDIUM)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(CommonLayout.SPACING_MEDIUM)
                        .then(if (meta.value.calculatorMeta == null) Modifier.clickable { showPicker.value = true } else Modifier)
                ) {
                    if (meta.value.calculatorMeta != null) {
                        // Apply a vertical scroll for long input/result text if needed.
                        val scrollState = rememberScrollState()
                        Text(
                            modifier = Modifier
                                .fillMaxWidth()
                                .verticalScroll(scrollState)
                                .clickable { showPicker.value = true },
                            text = meta.value.calculatorMeta.toString(),
                            style = MaterialTheme.typography.headlineMedium,
                            textAlign = TextAlign.End,
                            overflow = TextOverflow.Clip
                        )
                    } else {
                        Text(
                            modifier = Modifier.clickable { showPicker.value = true },
                            text = "(Click to select or create calculation)",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.outline
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(CommonLayout.SPACING_MEDIUM))
            // Create dismiss action for the keypad.
            val onDismiss = remember(meta, scope, nodeManager) {
                { action: CalcAction ->
                    if (action is CalcAction.Dismiss && meta.value.calculatorMeta != null) {
                        scope.launch(Dispatchers.Default) {
                            if (action is CalcAction.Dismiss && nodeManager.nodeAvailable(action.id)) {
                                val node = nodeManager.readNodeState(action.id).value
                                // When the stored metadata already equals the displayed metadata,
                                // nothing is dismissed.
                                if (node.meta != meta.value) {
                                    nodeManager.dismiss(node.copy(meta = meta.value.copy(calculatorMeta = null)))
                                    meta.value = meta.value.copy(calculatorMeta = null)
                                }
                            }
                        }
                    }
                }
            }
            CalculatorKeypad(onDismiss)
            Spacer(modifier = Modifier.height(CommonLayout.SPACING_MEDIUM))
        }
        if (showPicker.value) {
            ModalBottomSheet(
                onDismissRequest = { showPicker.value = false },
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(CommonLayout.SPACING_MEDIUM),
                    verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)
                ) {
                    Text("Select Existing Calculation", style = MaterialTheme.typography.titleMedium)
                    // This query runs on every recomposition of the sheet. Only nodes with
                    // CalculationEngineNodeMetaData are listed.
                    val nodes = nodeManager.getAllNodes(CalculationEngineNodeMetaData::class, 10.seconds)
                    Column(verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)) {
                        nodes.forEach { node ->
                            Text(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        // Both writes happen in one click handler, so the effect
                                        // above sees the combined result. If the chosen node has
                                        // no calculation, calculatorMeta becomes null and the
                                        // previous tokenizedFormula is kept.
                                        meta.value = meta.value.copy(calculatorMeta = node.meta.calculatorMeta)
                                        // Try to extract token-based formula
                                        val formula = node.meta.calculatorMeta?.toString()
                                        if (formula != null) {
                                            meta.value = meta.value.copy(tokenizedFormula = formula)

                                        }
                                        showPicker.value = false
                                    }
                                    .padding(CommonLayout.SPACING_SMALL),
                                text = node.meta.calculatorMeta.toString(),
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.primary
                            )
                        }
                    }
                    HorizontalDivider()
                }
            }
        }
    }
}
