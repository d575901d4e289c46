/*
 * Shows a calculation's formula in a card with a chip that opens a bottom sheet for adding a
 * dependency. The shared meta state, an injected node manager and the sheet's visibility flag are
 * all handed to the sheet content.
 */
package ixdafen.zone.app.krillapp.executor.calculation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.shared.krillapp.executor.calculation.CalculationEngineNodeMetaData
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject

/**
 * Reads meta.value during composition, so replacing the state's value redraws the formula. Only
 * the add-dependency sheet writes to meta, inserting the picked data point.
 */
@Composable
fun EditCalcContent(
    meta: MutableState<CalculationEngineNodeMetaData>
) {
    Column {
        // The flag is remembered so it survives recomposition, and it alone decides whether the
        // sheet is shown; the sheet content receives it too.
        val showPicker = remember { mutableStateOf(false) }
        // Resolved from Koin here because the sheet content takes the node manager as a parameter.
        val nodeManager: ClientNodeManager = koinInject()

        Card {
            Column {

                // Formula display
                FormulaDisplay(meta.value, wrapInContainer = false)

                // Add Dependency button
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = CommonLayout.PADDING_MEDIUM, bottom = CommonLayout.PADDING_SMALL)
                ) {
                    // The click only sets the flag; the sheet appears on the following
                    // recomposition through the check below.
                    AssistChip(
                        onClick = { showPicker.value = true },
                        label = { Text("+ Add Dependency") }
                    )
                }

            }
        }
        if (showPicker.value) {
            // Dismissing resets the flag, which drops the sheet from composition; otherwise it
            // would stay open.
            ModalBottomSheet(onDismissRequest = { showPicker.value = false }) {
                EditCalcSheetContent(nodeManager, meta, showPicker)
            }
        }
    }
}
