/*
 * Shows a calculation node's formula inside a node chip, and defines an editor entry that
 * delegates to EditCalcContent.
 */
package ixdafen.zone.app.krillapp.executor.calculation

import androidx.compose.runtime.Composable
import ixdafen.zone.app.NodeChipScaffold
import ixdafen.zone.shared.krillapp.executor.calculation.CalculationEngineNodeMetaData
import ixdafen.zone.shared.node.Node

@Composable
fun CalculationChip(node: Node) {
    // Other metadata types return early and draw no chip.
    val meta = node.meta as? CalculationEngineNodeMetaData ?: return
    NodeChipScaffold(node.type) {
        FormulaDisplay(meta, wrapInContainer = false)
    }
}




@Composable
fun EditCalc() = EditCalcContent()
