package ixdafen.zone.app.startup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import ixdafen.zone.app.CommonLayout

/**
 * PIN entry screen
 * 
 * Shows the PIN entry content inside a centered card.
 * 
 * Note: PIN is always 4 digits (numeric only) - no UI toggle needed for alphanumeric input
 * 
 * @param onPinEntered Callback when PIN is entered
 * @param errorMessage Optional error message to display
 */
@Composable
fun PinEntryScreen(
    onPinEntered: (String) -> Unit,
    errorMessage: String? = null
) {
    // Full-screen layout with centered card
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Padding comes after widthIn on the card's own modifier. It acts as an outer margin, and
        // the margin plus card together stay within SERVER_FORM_MAX_WIDTH.
        Card(
            modifier = Modifier
                .widthIn(max = CommonLayout.SERVER_FORM_MAX_WIDTH)
                .padding(CommonLayout.PADDING_LARGE)
        ) {
            // errorMessage is passed through unchanged because the content keys its error state on
            // it.
            PinEntryBubbleContent(
                onPinEntered = onPinEntered,
                errorMessage = errorMessage
            )
        }
    }
}

/**
 * Reusable content for PIN entry - can be used in card, bubble, or modal wrappers
 * Always numeric (4 digits) - no alphanumeric toggle
 */
@Composable
fun PinEntryBubbleContent(
    onPinEntered: (String) -> Unit,
    errorMessage: String? = null
) {
    // Not keyed, so the digits typed so far survive a change of errorMessage. The input filter
    // keeps this at 0 to 4 digits.
    var pin by remember { mutableStateOf("") }
    // Keyed on errorMessage, so a new message from the caller shows again even after typing
    // cleared it. If the caller passes the same message twice in a row, the key does not change
    // and the cleared error stays hidden.
    var showError by remember(errorMessage) { mutableStateOf(errorMessage) }
    
    // Scrolling keeps the field and Continue button reachable when the explanation text is taller
    // than the space available.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()) // Scrollable if content exceeds bounds
            .padding(CommonLayout.PADDING_LARGE),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Title
        Text(
            "Join Ixdafen Cluster",
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.onSurface
        )
        
        HorizontalDivider()
        
        // Short explanation
        Text(
            "Enter the 4-digit PIN from your server installation if you have any or close this by clicking the avatar. " +
            "Tap the avatar icon to skip — you can add it later from the menu.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Justify
        )
        Text(
            "Use the same pin used when installing Ixdafen Servers to connect to them. " +
            "Pins a stored securely on each device and never sent over the network - they are verified on each end using encryption " +
            "and rotated based on the system clock and never reusable. You should ensure your apps and servers " +
            "clocks are in sync.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Justify
        )
        
        // Pin entry field
        val transparentSelectionColors = TextSelectionColors(
            handleColor = Color.Transparent,
            backgroundColor = Color.Transparent
        )
        
        // Selection handles and highlight are made transparent, along with the text and cursor
        // colours below. Without this, selecting or long-pressing would show the hidden
        // characters' extent over the dots.
        CompositionLocalProvider(LocalTextSelectionColors provides transparentSelectionColors) {
            // Stack field and "joined circles" visually - dots appear where text columns are
            Box(
                modifier = Modifier
                    .width(CommonLayout.SERVER_FIELD_WIDTH),
                contentAlignment = Alignment.Center
            ) {
                // Actual text field (underneath, handles input)
                // Hidden cursor, selection, and text - only dots visible
                OutlinedTextField(
                    value = pin,
                    onValueChange = { newValue ->
                        // Numeric only: PIN is always 4 digits (numeric)
                        // Filter to only allow digits using Kotlin Character.isDigit()
                        val filtered = newValue.filter { Character.isDigit(it) }.take(4)
                        pin = filtered
                        showError = null
                    },
                    // Match exact width of dots container (SERVER_FIELD_WIDTH) so fields align
                    modifier = Modifier
                        .width(CommonLayout.SERVER_FIELD_WIDTH),
                    isError = showError != null,
                    // Mask the input
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.NumberPassword, // PIN is always numeric
                        imeAction = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            if (pin.length == 4) {
                                // With fewer than 4 digits, Done does nothing and shows no error.
                                // pin is not cleared after submitting, so pressing Done again
                                // resends the same value.
                                onPinEntered(pin)
                            }
                        }
                    ),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.Transparent,
                        unfocusedTextColor = Color.Transparent,
                        focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f),
                        unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f),
                        cursorColor = Color.Transparent,
                        unfocusedBorderColor = MaterialTheme.colorScheme.onSurface,
                        focusedBorderColor = MaterialTheme.colorScheme.onSurface
                    )
                )
                
                // Dot indicators (on top, visual only, circle shape)
                // These appear where text columns would be, creating the joined circles effect
                Row(
                    modifier = Modifier
                        .width(CommonLayout.SERVER_FIELD_WIDTH), // Match field width to align dots with field padding
                    horizontalArrangement = Arrangement.SpaceEvenly, // Distribute dots evenly like text characters
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Four dots match take(4) in the input filter. A dot is filled while its index
                    // is below pin.length, e.g. pin "12" fills dots 0 and 1.
                    repeat(4) { index ->
                        Box(
                            modifier = Modifier
                                .size(CommonLayout.ICON_SIZE_SMALL) // Consistent size for all dots
                                .background(
                                    color = if (index < pin.length) {
                                        // Filled dots mark digits already entered.
                                        MaterialTheme.colorScheme.primary // Filled with primary color
                                    } else {
                                        // Unfilled dots mark the digits still to enter.
                                        MaterialTheme.colorScheme.outlineVariant // Outline variant when not filled
                                    },
                                    shape = CircleShape // Each dot is its own "circle"
                                )
                        )
                    }
                }
            }
        }
        
        // Error message (what's wrong from the user's perspective)
        showError?.let { error ->
            Text(
                error,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error
            )
        }
        
        // Enabled when pin is exactly 4 digits
        val enabled = pin.length == 4
        // Same 4-digit rule as the keyboard Done action, so both paths hand onPinEntered an
        // identical string. Repeated taps each call it again.
        Button(
            onClick = { onPinEntered(pin) },
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled
        ) {
            Text("Continue")
        }
    }
}
