/*
 * Renders a calculation node and its formula as Compose UI. CalculationRow looks up a node by id
 * through the injected ClientNodeManager and shows it as a chip only when that node is available.
 * FormulaDisplay shows the formula from the metadata. It splits the formula into tokens and draws
 * node references, operators and numbers side by side in one scrollable row. The node manager is
 * injected once in FormulaDisplay and passed down, so every node reference looks up nodes through
 * the same instance.
 */
package ixdafen.zone.app.krillapp.executor.calculation

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ixdafen.zone.app.ChipBodyContainer
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.EmojiText
import ixdafen.zone.app.krillapp.executor.SourceNodeReference
import ixdafen.zone.shared.krillapp.executor.calculation.CalculationEngineNodeMetaData
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject

@Composable
fun CalculationRow(id: String) {
    val nodeManager: ClientNodeManager = koinInject()

    // The node state is read only after the availability check passes; for an unavailable id
    // nothing is composed at all.
    if (nodeManager.nodeAvailable(id)) {
        CalculationChip(nodeManager.readNodeState(id).value)
    }
}

@Composable
fun FormulaDisplay(
    meta: CalculationEngineNodeMetaData,
    wrapInContainer: Boolean = true,
) {
    val nodeManager: ClientNodeManager = org.koin.compose.koinInject()

    ChipBodyContainer(wrapInContainer) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(CommonLayout.PADDING_EXTRA_SMALL),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A formula of only whitespace counts as blank and shows that no formula is set.
            if (meta.formula.isNotBlank()) {
                FormulaTokens(meta.formula, nodeManager)
            } else {
                EmojiText("No formula")
            }
        }
    }
}

@Composable
private fun FormulaTokens(
    formula: String,
    nodeManager: ClientNodeManager
) {
    // Horizontal scrolling lets a long formula stay on one line instead of being clipped, and
    // rememberScrollState keeps the scroll offset across recompositions.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Tokens are drawn in the order parseFormulaTokens returns them, so the row reads left to
        // right like the formula text.
        parseFormulaTokens(formula).forEach { token ->
            when (token) {
                is FormulaToken.NodeRef -> {
                    // keep only the part of nodeId after the last ':' for node manager lookups
                    val uuid = token.nodeId.split(":").last()
                    // With the split above, an id such as "a:b:c" is looked up as "c", and an id
                    // without any ':' is passed on unchanged.
                    SourceNodeReference(uuid, nodeManager)
                    // Only node references get a trailing spacer, because operators and numbers
                    // already carry their own horizontal padding.
                    Spacer(modifier = Modifier.width(CommonLayout.PADDING_EXTRA_SMALL))
                }

                is FormulaToken.Operator -> {
                    EmojiText(
                        token.displayValue,
                        modifier = Modifier.padding(horizontal = CommonLayout.PADDING_HORIZONTAL_EXTRA_TIGHT),
                        style = MaterialTheme.typography.titleMedium
                    )
                }

                is FormulaToken.Number -> {
                    // Numbers keep their original text and use the same padding and style as
                    // operators.
                    EmojiText(
                        token.value,
                        modifier = Modifier.padding(horizontal = CommonLayout.PADDING_HORIZONTAL_EXTRA_TIGHT),
                        style = MaterialTheme.typography.titleMedium
                    )
                }
            }
        }
    }
}
