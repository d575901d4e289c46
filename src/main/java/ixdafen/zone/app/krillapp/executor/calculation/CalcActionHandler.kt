package ixdafen.zone.app.krillapp.executor.calculation

import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.shared.krillapp.executor.calculation.CalculationEngineNodeMetaData
import ixdafen.zone.shared.node.manager.ClientNodeManager

/** Splits a formula string into node references, operators and number literals. */
fun parseFormulaTokens(formula: String): List<FormulaToken> {
    val tokens = mutableListOf<FormulaToken>()
    var i = 0
    var currentNumber = StringBuilder()

    fun flushNumber() {
        if (currentNumber.isNotEmpty()) {
            tokens.add(FormulaToken.Number(currentNumber.toString()))
            currentNumber = StringBuilder()
        }
    }

    while (i < formula.length) {
        when {
            formula[i] == '[' -> {
                flushNumber()
                // An unmatched '[' is dropped alone, so the characters after it are read as
                // ordinary input; "[12" yields Number("12"). A nested '[' stays in the id, and
                // "[]" yields NodeRef("").
                val end = formula.indexOf(']', i)
                if (end != -1) {
                    tokens.add(FormulaToken.NodeRef(formula.substring(i + 1, end)))
                    i = end + 1
                } else {
                    i++
                }
            }
            // Digits and dots are gathered with no check, so "1.2.3" becomes one literal. A
            // leading '-' is never part of the number: "-5" yields Operator("-") then
            // Number("5").
            formula[i].isDigit() || formula[i] == '.' -> {
                currentNumber.append(formula[i])
                i++
            }
            formula[i] in "+-*/^()" -> {
                // Flushing first keeps operands apart: "12+3" yields Number("12"), Operator("+"),
                // Number("3").
                flushNumber()
                val raw = formula[i].toString()
                val display = when (raw) {
                    "+" -> "➕"
                    "-" -> "➖"
                    "*" -> "✖️"
                    "/" -> "➗"
                    else -> raw
                }
                // The raw symbol is kept beside the display glyph; '^' and parentheses show as
                // themselves.
                tokens.add(FormulaToken.Operator(raw, display))
                i++
            }
            else -> {
                // skip unknown characters
                flushNumber()
                i++
            }
        }
    }
    // A number at the end of the input has no following character to flush it.
    flushNumber()
    return tokens
}

/**
 * Handle a [CalcAction] by updating the [meta] token list.
 *
 * TEST fires a side-effect (execute the selected node) rather than updating meta.
 */
fun handleCalcAction(
    action: CalcAction?,
    meta: MutableState<CalculationEngineNodeMetaData>,
    scope: CoroutineScope,
    nodeManager: ClientNodeManager
) {
    when (action) {
        CalcAction.BACKSPACE -> meta.value = meta.value.withLastTokenRemoved()
        // The formula is cleared and the inputs follow it, so no input outlives its reference.
        CalcAction.CLEAR -> meta.value = meta.value.copy(
            formula = ""
        ).withInputsSyncedFromFormula()
        // TEST leaves the formula and tokens unchanged.
        CalcAction.TEST -> {
            // The selected id is read when the coroutine runs, not at the moment of the click.
            // With no selection, or a node that is not available, nothing happens.
            scope.launch {
                nodeManager.selectedNodeId.value?.let { id ->
                    if (nodeManager.nodeAvailable(id)) {
                        val node = nodeManager.readNodeState(id).value
                        nodeManager.execute(node)
                    }
                }
            }
        }
        else -> action?.formulaValue?.let { lit ->
            meta.value = meta.value.withLiteralAppended(lit)
        }
    }
}

/**
 * A single button in the [CalculatorKeypad].
 */
@Composable
fun CalculatorButton(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Button(
        onClick = onClick,
        modifier = modifier.height(CommonLayout.BUTTON_HEIGHT_STANDARD),
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.secondaryContainer,
            contentColor = MaterialTheme.colorScheme.onSecondaryContainer
        )
    ) {
        // The label is drawn as emoji text, so keys such as ▶️ and 🗑️ show their glyphs.
        CalculatorButtonContent(text)
    }
}
