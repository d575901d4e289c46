package ixdafen.zone.app.krillapp.executor.calculation

import androidx.compose.runtime.Composable
import ixdafen.zone.app.NodeChipScaffold
import ixdafen.zone.shared.krillapp.executor.calculation.CalculationEngineNodeMetaData
import ixdafen.zone.shared.node.Node

@Composable
fun CalculationChip(node: Node) {
    // Nodes whose meta is not calculation metadata render no chip.
    val meta = node.meta as? CalculationEngineNodeMetaData ?: return
    NodeChipScaffold(node.type) {
        // The data icon appears only for several outputs.
        if (meta.outputBindings.size > 1) {
            Icon(
                imageVector = Res.drawable.data.getDrawable(),
                contentDescription = "data",
                tint = klurpTextColor
            )
        }
        if (meta.renderTemplate.isNotBlank()) {
            Icon(
                imageVector = Res.drawable.sell.getDrawable(),
                contentDescription = "render",
                tint = klurpTextColor
            )
        }
        // With several input bindings or constants, each input binding gets its own color chip;
        // otherwise only the first binding's value is shown.
        if (meta.inputBindings.size > 1 || meta.inputBindingConstants.size > 1) {
            meta.inputBindings.forEach { binding ->
                TypedValueColorChip(VM.klurps.find { it.uid == binding.klurpDataSrcUid }?.value)
            }
        } else {
                TypedValueColorChip(VM.klurps.find { it.uid == meta.inputBindings.first().klurpDataSrcUid }?.value)
        }
    }
}




@Composable
fun EditCalc() = EditCalcContent()
