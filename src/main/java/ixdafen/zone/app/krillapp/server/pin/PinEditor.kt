/*
 * Renders the editing screen for a pin node and sends each change back through the client node
 * manager. The composable keeps the edited metadata, the host's header pin list, an error text, a
 * loading flag and a retry counter as remembered state. One effect reloads the header when the
 * host id or the retry counter changes. Another writes the edited metadata back to the node.
 * Rendering falls through four stages in order: a spinner while loading, an error with a retry
 * button when no pins came back, the pin form once a positive pin number is set, and otherwise the
 * header picker.
 */
package ixdafen.zone.app.krillapp.server.pin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import ixdafen.composeapp.generated.resources.Res
import ixdafen.composeapp.generated.resources.initial_state
import ixdafen.composeapp.generated.resources.pin_input
import ixdafen.composeapp.generated.resources.pin_mode
import ixdafen.composeapp.generated.resources.pin_name_label
import ixdafen.composeapp.generated.resources.pin_name_placeholder
import ixdafen.composeapp.generated.resources.retry
import ixdafen.composeapp.generated.resources.select_gpio_pin
import ixdafen.composeapp.generated.resources.select_input
import ixdafen.composeapp.generated.resources.shutdown_state
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.getIcon
import ixdafen.zone.app.krillapp.shared.DigitalInputPickerDialog
import ixdafen.zone.app.ui.HorizontalOptionSelector
import ixdafen.zone.shared.krillapp.server.Mode
import ixdafen.zone.shared.krillapp.server.pin.PinMetaData
import ixdafen.zone.shared.node.DigitalState
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.name
import ixdafen.zone.shared.node.manager.ClientNodeManager

// Editor for a GPIO pin node: loads the host's header pins, then either lets the user
// pick a pin or edits the chosen pin's name, mode, states and input.
@Composable
fun EditPin(node: Node) {
    // Seeded once from the node's meta, and the cast throws if the node carries another metadata
    // type. The edit handlers below receive this state object. Each new value assigned to it
    // restarts the write-back effect keyed on it.
    val editedPin = remember { mutableStateOf(node.meta as PinMetaData) }
    val nodeManager = koinInject<ClientNodeManager>()
    val nodeHttp = koinInject<NodeHttp>()
    // Collected as state so that a change to the host node recomposes the screen. Its id keys the
    // header load below.
    val hostNode = nodeManager.readNodeState(node.host).collectAsState().value
    val gpioPins = remember { mutableStateOf<List<PinMetaData>>(emptyList()) }
    // An empty string means there is no error. The empty-list branch falls back to its own message
    // when this stays empty.
    val gpioError = remember { mutableStateOf("") }
    val isLoadingPins = remember { mutableStateOf(true) }
    // Only changes to this value matter: the retry button increments it, which restarts the header
    // load for the same host.
    val retrySignal = remember { mutableStateOf(0) }

    // This runs on the first composition and after every edit. It writes to the node shown, and
    // only when that node is available. The equality check skips the write when nothing changed,
    // including the initial run.
    LaunchedEffect(editedPin.value) {
        node.id.let { id ->
            if (nodeManager.nodeAvailable(id)) {
                // Reads the manager's stored copy rather than the node parameter, so the
                // comparison and the copy both start from the latest state.
                val currentNode = nodeManager.readNodeState(id).value
                if (currentNode.meta != editedPin.value) {
                    // copy keeps every other field of the stored node and replaces only the
                    // metadata.
                    nodeManager.edited(currentNode.copy(meta = editedPin.value))
                }
            }
        }
    }
    // Keyed on the host id and the retry counter, so it reruns when either changes. An empty
    // header list is the only case this code treats as an error.
    LaunchedEffect(hostNode.id, retrySignal.value) {
        // Resetting the flag and the error first means a retry shows the spinner again instead of
        // the old error.
        isLoadingPins.value = true
        gpioError.value = ""
        val header = nodeHttp.getGpioHeader(hostNode)
        gpioPins.value = header
        if (header.isEmpty()) {
            gpioError.value = "Error getting Header Pins from ${hostNode.name()}"
        }
        // Cleared only after the list and the error are both set, so the branches below never see
        // a half-finished load.
        isLoadingPins.value = false
    }
    // The early returns make the stages exclusive, so each composition shows only one of the
    // spinner, the error, the form or the picker.
    if (isLoadingPins.value) {
        CircularProgressIndicator(
            modifier = Modifier.width(CommonLayout.PROGRESS_INDICATOR_SIZE),
            color = MaterialTheme.colorScheme.secondary,
            trackColor = MaterialTheme.colorScheme.surfaceVariant,
        )
        return
    }
    // Reached when loading ends with no pins. For example, if the first load returns nothing, the
    // error names the host. Pressing retry moves the counter from 0 to 1, which restarts the load
    // effect.
    if (gpioPins.value.isEmpty()) {
        Column(verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM)) {
            Text(
                text = gpioError.value.ifEmpty { "No GPIO pins available on ${hostNode.name()}." },
                color = MaterialTheme.colorScheme.error,
            )
            Button(
                onClick = { retrySignal.value += 1 },
                modifier = Modifier.fillMaxWidth().height(CommonLayout.BUTTON_HEIGHT_STANDARD),
            ) {
                Text(stringResource(Res.string.retry))
            }
        }
        return
    }
    // A pin number of zero or less means no pin is chosen yet, so the header picker at the end is
    // shown instead. Once the metadata holds a positive number, this form replaces it.
    if (editedPin.value.pinNumber > 0) {
        // Captured once per composition so that every control below reads the same snapshot of the
        // metadata.
        val editedPinMeta = editedPin.value
        OutlinedTextField(
            modifier = Modifier.fillMaxWidth(),
            value = editedPinMeta.name,
            onValueChange = { newName -> onPinNameChanged(editedPin, newName) },
            label = { Text(stringResource(Res.string.pin_name_label)) },
            placeholder = { Text(stringResource(Res.string.pin_name_placeholder)) },
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_LARGE)
        ) {
            Column {
                Text(
                    text = stringResource(Res.string.pin_mode),
                    modifier = Modifier.padding(bottom = CommonLayout.PADDING_SMALL),
                )
                HorizontalOptionSelector(
                    options = listOf(Mode.IN, Mode.OUT),
                    selected = editedPinMeta.mode,
                    onSelected = { newMode -> onPinModeChanged(editedPin, newMode) },
                )
            }
            // Initial state, shutdown state and input only apply to output pins. Switching to IN
            // hides them; it keeps the states but clears the input (onPinModeChanged).
            if (editedPinMeta.mode == Mode.OUT) {
                Column {
                    Text(
                        text = stringResource(Res.string.initial_state),
                        modifier = Modifier.padding(bottom = CommonLayout.PADDING_SMALL),
                    )
                    HorizontalOptionSelector(
                        options = listOf(DigitalState.ON, DigitalState.OFF),
                        selected = editedPinMeta.initialState,
                        onSelected = { newState -> onInitialStateChanged(editedPin, newState) },
                    )
                }
                Column {
                    Text(
                        text = stringResource(Res.string.shutdown_state),
                        modifier = Modifier.padding(bottom = CommonLayout.PADDING_SMALL),
                    )
                    HorizontalOptionSelector(
                        options = listOf(DigitalState.ON, DigitalState.OFF),
                        selected = editedPinMeta.shutdownState,
                        onSelected = { newState -> onShutdownStateChanged(editedPin, newState) },
                    )
                }
                Column {
                    Text(
                        text = stringResource(Res.string.pin_input),
                        modifier = Modifier.padding(bottom = CommonLayout.PADDING_SMALL),
                    )
                    // The node that drives the pin: its first source, as onInputPicked and the Sources
                    // tab store it. A missing one becomes an identity with an empty nodeId, which the
                    // check below treats as "none selected".
                    val input = editedPinMeta.sources.firstOrNull() ?: NodeIdentity("", "")
                    // Remembered inside the OUT branch. The dialog flag is therefore forgotten
                    // when the pin leaves OUT mode and this branch leaves the composition.
                    val showInputPicker = remember { mutableStateOf(false) }
                    if (input.nodeId.isEmpty()) {
                        Button(onClick = { showInputPicker.value = true }) {
                            Text(stringResource(Res.string.select_input))
                        }
                    } else {
                        // A nullable lookup: when the source's node is not known, the row shows
                        // the unavailable message but still offers the clear button.
                        val referencedNode =
                            nodeManager.readNodeStateOrNull(input.nodeId)
                                .collectAsState().value
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            if (referencedNode == null) {
                                Text(text = "Input node unavailable", color = MaterialTheme.colorScheme.error)
                            } else {
                                Box(
                                    modifier = Modifier.size(CommonLayout.ICON_SIZE_MEDIUM),
                                ) {
                                    getIcon(referencedNode)()
                                }
                                Text(text = referencedNode.name())
                            }
                            // Assigns a new metadata value built by clearedInput, which restarts
                            // the write-back effect.
                            IconButton(onClick = { editedPin.value = editedPin.value.clearedInput() }) {
                                Text(
                                    text = "✕",
                                    color = MaterialTheme.colorScheme.error,
                                )
                            }
                        }
                    }
                    // The metadata's own error text appears under the input. This screen only
                    // displays it and never sets it.
                    if (editedPinMeta.error.isNotEmpty()) {
                        Text(
                            text = editedPinMeta.error,
                            color = MaterialTheme.colorScheme.error,
                        )
                    }
                    // The dialog receives the node manager, a pick handler that also gets the
                    // visibility flag, a dismiss handler that hides the dialog, and a set holding
                    // only this node's id.
                    if (showInputPicker.value) {
                        DigitalInputPickerDialog(
                            nodeManager,
                            { newInput -> onInputPicked(editedPin, showInputPicker, newInput) },
                            { showInputPicker.value = false },
                            setOf(node.id),
                        )
                    }
                }
            }
        }
        return
    }
    Text(text = stringResource(Res.string.select_gpio_pin))
    HorizontalDivider()
    // Reached only when pins were loaded and no positive pin number is set. The selected pin's
    // metadata is passed to onGpioPinPicked together with the edited state.
    PiHeaderView(hostNode, gpioPins.value) { selected ->
        onGpioPinPicked(editedPin, selected)
    }
}
