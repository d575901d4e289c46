package ixdafen.zone.app.krillapp.executor.calculation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.shared.krillapp.executor.calculation.CalculationEngineNodeMetaData
import ixdafen.zone.shared.node.manager.ClientNodeManager

/** Splits a formula string into node references, operators and number literals. */
private fun parseFormulaTokens(formula: String): List<FormulaToken> {
    val tokens = mutableListOf<FormulaToken>()
    var i = 0
    var currentNumber = StringBuilder()

    fun flushNumber() {
        if (currentNumber.isNotEmpty()) {
            tokens.add(FormulaToken.Literal(currentNumber.toString()))
            currentNumber = StringBuilder()
        }
    }

    while (i < formula.length) {
        when {
            formula[i] == '[' -> {
                flushNumber()
                // An unmatched '[' is dropped alone, so the characters after it are read as
                // ordinary input; "[12" yields Literal("12"). A nested '[' stays in the id, and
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
            // Literal("5").
            formula[i].isDigit() || formula[i] == '.' -> {
                currentNumber.append(formula[i])
                i++
            }
            formula[i] in "+-*/^()" -> {
                // Flushing first keeps operands apart: "12+3" yields Literal("12"), Operator("+"),
                // Literal("3").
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
private fun handleCalcAction(
    action: CalcAction?,
    meta: MutableState<CalculationEngineNodeMetaData>,
    scope: CoroutineScope,
    nodeManager: ClientNodeManager
) {
    when (action) {
        CalcAction.BACKSPACE -> meta.value = withLastTokenRemoved(meta.value)
        // The formula and its tokens are cleared together so neither keeps content the other lost.
        CalcAction.CLEAR -> meta.value = meta.value.copy(
            formula = "",
            formulaTokens = emptyList()
        )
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
            meta.value = withLiteralAppended(meta.value, lit)
        }
    }
}

/**
 * A calculator keypad arranged in a card.
 *
 * **Layout** (top-to-bottom, left-to-right):
 * ```
 * [⌫ ] [➖ ] [➕ ] [✖️ ]
 * [7 ] [8 ] [9 ] [➗ ]
 * [4 ] [5 ] [6 ] [C ]
 * [1 ] [2 ] [3 ] [Test]
 * [➖ ] [. ] [0 ] [(]
 * [➕ ] [) ] [ ] [ ]
 * ```
 *
 * Each button calls [onClick] with its respective [CalcAction].
 */
@Composable
fun CalculatorKeypad(
    onClick: (CalcAction) -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_MEDIUM),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.tertiaryContainer
        )
    ) {
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Row 1: [⌫ ] [➖ ] [➕ ] [✖️ ]
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Every button gets weight 1f, so each row splits into four equal columns.
                CalculatorButton("⌫", modifier = Modifier.weight(1f)) { onClick(CalcAction.BACKSPACE) }
                CalculatorButton("➖", modifier = Modifier.weight(1f)) { onClick(CalcAction.MINUS) }
                CalculatorButton("➕", modifier = Modifier.weight(1f)) { onClick(CalcAction.PLUS) }
                CalculatorButton("✖️", modifier = Modifier.weight(1f)) { onClick(CalcAction.MULTIPLY) }
            }
            // Row 2: [7 ] [8 ] [9 ] [➗ ]
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                CalculatorButton("7", modifier = Modifier.weight(1f)) { onClick(CalcAction.DIGIT_7) }
                CalculatorButton("8", modifier = Modifier.weight(1f)) { onClick(CalcAction.DIGIT_8) }
                CalculatorButton("9", modifier = Modifier.weight(1f)) { onClick(CalcAction.DIGIT_9) }
                CalculatorButton("➗", modifier = Modifier.weight(1f)) { onClick(CalcAction.DIVIDE) }
            }
            // Row 3: [4 ] [5 ] [6 ] [C ]
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                CalculatorButton("4", modifier = Modifier.weight(1f)) { onClick(CalcAction.DIGIT_4) }
                CalculatorButton("5", modifier = Modifier.weight(1f)) { onClick(CalcAction.DIGIT_5) }
                CalculatorButton("6", modifier = Modifier.weight(1f)) { onClick(CalcAction.DIGIT_6) }
                CalculatorButton("C", modifier = Modifier.weight(1f)) { onClick(CalcAction.CLEAR) }
            }
            // Row 4: [1 ] [2 ] [3 ] [Test]
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                CalculatorButton("1", modifier = Modifier.weight(1f)) { onClick(CalcAction.DIGIT_1) }
                CalculatorButton("2", modifier = Modifier.weight(1f)) { onClick(CalcAction.DIGIT_2) }
                CalculatorButton("3", modifier = Modifier.weight(1f)) { onClick(CalcAction.DIGIT_3) }
                CalculatorButton("Test", modifier = Modifier.weight(1f)) { onClick(CalcAction.TEST) }
            }
            // Row 5: [➖ ] [. ] [0 ] [(]
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // MINUS and PLUS appear twice on the keypad; both copies send the same action.
                CalculatorButton("➖", modifier = Modifier.weight(1f)) { onClick(CalcAction.MINUS) }
                CalculatorButton(".", modifier = Modifier.weight(1f)) { onClick(CalcAction.DOT) }
                CalculatorButton("0", modifier = Modifier.weight(1f)) { onClick(CalcAction.DIGIT_0) }
                CalculatorButton("(", modifier = Modifier.weight(1f)) { onClick(CalcAction.LEFT_PAREN) }
            }
            // Row 6: [➕ ] [) ] [ ] [ ]
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                CalculatorButton("➕", modifier = Modifier.weight(1f)) { onClick(CalcAction.PLUS) }
                CalculatorButton(")", modifier = Modifier.weight(1f)) { onClick(CalcAction.RIGHT_PAREN) }
                // The two blank no-op buttons fill the last row so its buttons keep the same width
                // as the rows above.
                CalculatorButton("", modifier = Modifier.weight(1f)) { /* empty slot */ }
                CalculatorButton("", modifier = Modifier.weight(1f)) { /* empty slot */ }
            }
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
        // fillMaxWidth with TextAlign.Start places each label at the start edge of the button
        // instead of centring it.
        Text(
            text = text,
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Start,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
