/*
 * Draws a calculator keypad that holds no state. Each key shows the displayLabel of one CalcAction
 * and, when pressed, passes that same constant to the single onClick callback, so the caller
 * decides what each action does. The keys sit in six rows inside a Card. A lone TEST key is
 * followed by a divider, then five rows of four keys for operators, brackets, power, decimal
 * point, digits, backspace and clear.
 */
package ixdafen.zone.app.krillapp.executor.calculation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import ixdafen.zone.app.CommonLayout

// Lays out the calculator's keypad rows inside a padded column,
// wiring each button to the click callback.
@Composable
fun CalculatorKeypad(
    onClick: (CalcAction) -> Unit
) {
    // The Card gives the keypad one surface, and the padding on the inner Column keeps every key
    // inside the card's edges.
    Card {
        // The same SPACING_SMALL value separates rows here and keys inside each Row, so the gaps
        // match in both directions.
        Column(
            modifier = Modifier.padding(CommonLayout.PADDING_LARGE),
            verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)
        ) {
            // Row 1: Test
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                verticalAlignment = Alignment.Top
            ) {
                // As the only weighted child of its row, this key takes the full row width, since
                // there are no gaps to subtract.
                CalculatorButton(
                    CalcAction.TEST.displayLabel,
                    modifier = Modifier.weight(1f)
                ) { onClick(CalcAction.TEST) }
            }
            // The divider is also a child of the Column, so it gets SPACING_SMALL above and below
            // it.
            HorizontalDivider()
            // Row 2: +  -  *  /
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                verticalAlignment = Alignment.Top
            ) {

                // Each key in a four-key row has weight 1f, so it gets a quarter of the width left
                // after three gaps. For example, a row 300 wide with spacing 8 leaves 276, or 69
                // per key. Modifier.weight is only reachable because this call sits inside a Row's
                // scope.
                CalculatorButton(
                    CalcAction.ADD.displayLabel,
                    modifier = Modifier.weight(1f)
                ) { onClick(CalcAction.ADD) }

                // Both the label and the dispatched action come from the same constant, so
                // changing only one would make the key show one action and send another.
                CalculatorButton(
                    CalcAction.SUBTRACT.displayLabel,
                    modifier = Modifier.weight(1f)
                ) { onClick(CalcAction.SUBTRACT) }

                CalculatorButton(
                    CalcAction.MULTIPLY.displayLabel,
                    modifier = Modifier.weight(1f)
                ) { onClick(CalcAction.MULTIPLY) }

                CalculatorButton(
                    CalcAction.DIVIDE.displayLabel,
                    modifier = Modifier.weight(1f)
                ) { onClick(CalcAction.DIVIDE) }

            }
            // Row 3: ( )  ^  .
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                verticalAlignment = Alignment.Top
            ) {

                // Nothing here checks that brackets balance, since each parenthesis key only
                // reports its own action.
                CalculatorButton(
                    CalcAction.OPEN_PAREN.displayLabel,
                    modifier = Modifier.weight(1f)
                ) { onClick(CalcAction.OPEN_PAREN) }

                CalculatorButton(
                    CalcAction.CLOSE_PAREN.displayLabel,
                    modifier = Modifier.weight(1f)
                ) { onClick(CalcAction.CLOSE_PAREN) }


                CalculatorButton(
                    CalcAction.POWER.displayLabel,
                    modifier = Modifier.weight(1f)
                ) { onClick(CalcAction.POWER) }

                // DECIMAL is sent like any other key, and this code does not decide whether a
                // second point in a number is accepted.
                CalculatorButton(
                    CalcAction.DECIMAL.displayLabel,
                    modifier = Modifier.weight(1f)
                ) { onClick(CalcAction.DECIMAL) }

            }
            // Row 4: 7 8 9 Backspace
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                verticalAlignment = Alignment.Top
            ) {
                // The digits run 7 8 9 here, 4 5 6 in the next row and 1 2 3 in the last, top to
                // bottom.
                CalculatorButton(
                    CalcAction.NUM_7.displayLabel,
                    modifier = Modifier.weight(1f)
                ) { onClick(CalcAction.NUM_7) }
                CalculatorButton(
                    CalcAction.NUM_8.displayLabel,
                    modifier = Modifier.weight(1f)
                ) { onClick(CalcAction.NUM_8) }
                CalculatorButton(
                    CalcAction.NUM_9.displayLabel,
                    modifier = Modifier.weight(1f)
                ) { onClick(CalcAction.NUM_9) }
                // BACKSPACE fills the fourth column of this digit row, so the row stays four keys
                // wide.
                CalculatorButton(
                    CalcAction.BACKSPACE.displayLabel,
                    modifier = Modifier.weight(1f)
                ) { onClick(CalcAction.BACKSPACE) }
            }
            // Row 5: 4 5 6 0
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                verticalAlignment = Alignment.Top
            ) {
                CalculatorButton(
                    CalcAction.NUM_4.displayLabel,
                    modifier = Modifier.weight(1f)
                ) { onClick(CalcAction.NUM_4) }
                CalculatorButton(
                    CalcAction.NUM_5.displayLabel,
                    modifier = Modifier.weight(1f)
                ) { onClick(CalcAction.NUM_5) }
                CalculatorButton(
                    CalcAction.NUM_6.displayLabel,
                    modifier = Modifier.weight(1f)
                ) { onClick(CalcAction.NUM_6) }
                // Zero takes the last column of the middle digit row instead of a row of its own,
                // which keeps this row at four equal keys.
                CalculatorButton(
                    CalcAction.NUM_0.displayLabel,
                    modifier = Modifier.weight(1f)
                ) { onClick(CalcAction.NUM_0) }
            }
            // Row 6: 1 2 3 Clear
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                verticalAlignment = Alignment.Top
            ) {
                CalculatorButton(
                    CalcAction.NUM_1.displayLabel,
                    modifier = Modifier.weight(1f)
                ) { onClick(CalcAction.NUM_1) }
                CalculatorButton(
                    CalcAction.NUM_2.displayLabel,
                    modifier = Modifier.weight(1f)
                ) { onClick(CalcAction.NUM_2) }
                CalculatorButton(
                    CalcAction.NUM_3.displayLabel,
                    modifier = Modifier.weight(1f)
                ) { onClick(CalcAction.NUM_3) }
                // Like every other key, CLEAR only reports its action, so emptying the expression
                // is left to the onClick handler.
                CalculatorButton(
                    CalcAction.CLEAR.displayLabel,
                    modifier = Modifier.weight(1f)
                ) { onClick(CalcAction.CLEAR) }
            }
        }
    }

}
