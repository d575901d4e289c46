/*
 * Draws the card for an Active walkthrough: the flow's title, the waiting step's text, answer
 * options for an Ask step, and Dismiss and Continue buttons. The card keeps no state of its own. A
 * picked answer only goes out through onAnswer, and the shown selection is read back from
 * state.variables. So the caller must store the answer in the state for it to appear and for
 * Continue to be enabled.
 */
package ixdafen.zone.app.walkthrough

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.ui.HorizontalOptionSelector
import ixdafen.zone.shared.flow.FlowEngineState
import ixdafen.zone.shared.flow.FlowStep

/**
 * Card for the step the walkthrough in [state] waits on: its text, the answers of an Ask step
 * ([onAnswer] gets the step's variable and the answer picked), Continue ([onContinue], enabled
 * once an Ask is answered) and Dismiss ([onDismiss]).
 */
@Composable
fun FlowSheet(
    state: FlowEngineState.Active,
    onContinue: () -> Unit,
    onAnswer: (String, String) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A local copy lets the when and the Continue check smart-cast the same step, which the step
    // getter (indexing flow.steps on each read) would not allow.
    val step = state.step
    Card(
        modifier = modifier
            .widthIn(max = 480.dp)
            .padding(CommonLayout.PADDING_LARGE),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerHighest,
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = CommonLayout.ELEVATION_LARGE,
        ),
    ) {
        Column(
            modifier = Modifier.padding(CommonLayout.PADDING_LARGE),
            verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM),
        ) {
            Text(state.flow.title, style = MaterialTheme.typography.titleMedium)
            HorizontalDivider()
            when (step) {
                is FlowStep.Say -> Text(step.text, style = MaterialTheme.typography.bodyMedium)
                is FlowStep.Ask -> {
                    Text(step.text, style = MaterialTheme.typography.bodyMedium)
                    // The current answer is found by the step's variable and is null until one is
                    // set. A null pick from the selector is dropped, so this card never clears an
                    // answer.
                    HorizontalOptionSelector(step.options, state.variables[step.variable]) { answer ->
                        answer?.let { onAnswer(step.variable, it) }
                    }
                }
                // The engine does the other steps itself and never waits on them.
                else -> Unit
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Dismiss only calls back; ending or keeping the flow is up to the caller.
                TextButton(onClick = onDismiss) { Text("Dismiss") }
                // For an Ask step, Continue stays disabled until its variable is in
                // state.variables; any other step can continue at once. This matches
                // FlowEngine.advance, which also ignores an unanswered Ask.
                Button(
                    onClick = onContinue,
                    enabled = step !is FlowStep.Ask || step.variable in state.variables,
                ) { Text("Continue") }
            }
        }
    }
}
