/*
 * Renders and edits the settings of LLM nodes held by ClientNodeManager. LlmRow looks a node up by
 * id and, when its meta is LLMMetaData, shows it through LlmChip with a localhost address. EditLLM
 * keeps a local copy of the node's LLMMetaData in a state holder, and every control writes a new
 * copy into it. A LaunchedEffect keyed on that copy pushes each change to the manager through
 * edited. A flag swaps the whole editor for a node picker that appends inputs, and a test button
 * runs LlmApiClient.testConnection in a coroutine against the meta currently stored in the
 * manager.
 */
package ixdafen.zone.app.krillapp.server.llm

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.NodeSummaryAndEditor
import ixdafen.zone.app.TitledChip
import ixdafen.zone.app.ViewMode
import ixdafen.zone.app.krillapp.executor.SourceListWithBackNavigation
import ixdafen.zone.app.krillapp.executor.executorTextFieldColors
import ixdafen.zone.shared.krillapp.server.llm.LLMMetaData
import ixdafen.zone.shared.krillapp.server.llm.LlmApiClient
import ixdafen.zone.shared.krillapp.server.llm.LlmBackend
import ixdafen.zone.shared.krillapp.server.llm.ResponseFormat
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.manager.ClientNodeManager

@Composable
fun LlmChip(node: Node) {
    val llmMeta = node.meta as? LLMMetaData
    // Null when the meta is not LLMMetaData, in which case TitledChip gets no detail. The host
    // shown is always localhost.
    val subtitle = llmMeta?.let { "http://localhost:${it.port}" }
    TitledChip(node = node, detail = subtitle)
}

@Composable
fun LlmRow(id: String) {
    val nodeManager = koinInject<ClientNodeManager>()
    // Renders nothing when the manager does not report the id as available, and nothing when the
    // node's meta is not LLMMetaData.
    if (nodeManager.nodeAvailable(id)) {
        // collectAsState subscribes to the node's state, so the chip recomposes when the node
        // changes. collectAsState with no initial value is only defined for a StateFlow, so
        // readNodeState returns one here.
        val node = nodeManager.readNodeState(id).collectAsState().value
        if (node.meta is LLMMetaData) {
            LlmChip(node)
        }
    }
}

@Composable
fun EditLLM(node: Node) {
    val nodeManager = koinInject<ClientNodeManager>()
    val llmApiClient = koinInject<LlmApiClient>()
    // The hard cast throws ClassCastException if the node's meta is not LLMMetaData, so only LLM
    // nodes may be passed in. remember has no key, so this copy is seeded once and then drives
    // every control below.
    val meta = remember { mutableStateOf(node.meta as LLMMetaData) }
    // When true, the whole editor is replaced by the node picker. Both the back action and a
    // selection set it back to false.
    val showContextPicker = remember { mutableStateOf(false) }
    // Null hides the result text. It is cleared at the start of each test and set once the test
    // ends.
    val testResult = remember { mutableStateOf<String?>(null) }
    // Disables the test button and swaps its label for a spinner while a test runs, which prevents
    // overlapping tests.
    val testInProgress = remember { mutableStateOf(false) }
    // Tied to this composable, so a running test is cancelled when the editor leaves composition.
    val scope = rememberCoroutineScope()

    // Restarts whenever meta.value changes, including on first composition, when it writes the
    // initial meta back. It copies the manager's current node and replaces only meta, so all other
    // fields come from the manager rather than from the node parameter. Each keystroke in a text
    // field yields a new meta and so one edited call. Nothing is sent while the node is
    // unavailable.
    LaunchedEffect(meta.value) {
        if (nodeManager.nodeAvailable(node.id)) {
            val currentNode = nodeManager.readNodeState(node.id).value
            nodeManager.edited(currentNode.copy(meta = meta.value))
        }
    }

    // Local TextField state for live-editable text fields. `remember(props)` ensures each
    // field re-seeds when its upstream value changes without resetting on every recomposition.
    var portInput by remember(meta.value.port) { mutableStateOf(meta.value.port.toString()) }
    var modelInput by remember(meta.value.model) { mutableStateOf(meta.value.model) }
    var promptInput by remember(meta.value.prompt) { mutableStateOf(meta.value.prompt) }
    var systemPromptInput by remember(meta.value.systemPrompt) { mutableStateOf(meta.value.systemPrompt) }
    var instructionsInput by remember(meta.value.responseInstructions) { mutableStateOf(meta.value.responseInstructions) }

    if (showContextPicker.value) {
        // existingNodeIds gets the current inputs. A selection closes the picker before anything
        // else. The node is added only if readNodeStateOrNull returns it.
        SourceListWithBackNavigation(
            title = "Add Input Node",
            existingNodeIds = meta.value.inputs,
            onBack = { showContextPicker.value = false },
            onNodeSelected = { selectedId ->
                showContextPicker.value = false
                val selectedNode = nodeManager.readNodeStateOrNull(selectedId).value
                if (selectedNode != null) {
                    // The identity takes both id and host from the manager's copy of the chosen
                    // node.
                    val identity = NodeIdentity(selectedNode.id, selectedNode.host)
                    // Deduplication compares nodeId only, so the same id on a different host is
                    // also rejected. A repeat pick leaves meta untouched and triggers no edit.
                    if (meta.value.inputs.none { it.nodeId == identity.nodeId }) {
                        meta.value = meta.value.copy(inputs = meta.value.inputs + identity)
                    }
                }
            }
        )
    } else {
        // Computed once per composition and shared by every text field below.
        val textFieldColors = executorTextFieldColors()

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM)
        ) {
            // --- Backend ---
            Text(
                "Backend",
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.primary
            )
            Row(horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)) {
                // One chip per backend entry. Clicking stores that backend, which also changes the
                // path shown under the port field.
                LlmBackend.entries.forEach { backend ->
                    FilterChip(
                        selected = meta.value.backend == backend,
                        onClick = { meta.value = meta.value.copy(backend = backend) },
                        label = { Text(backend.displayLabel) }
                    )
                }
            }

            // --- Server Settings ---
            val path = when (meta.value.backend) {
                // This when is an expression over the enum and must cover every LlmBackend entry,
                // so a new backend needs its own path here.
                LlmBackend.OLLAMA -> "/api/chat"
                LlmBackend.OPENAI_COMPATIBLE -> "/v1/chat/completions"
            }
            // Non-digits are stripped, so typing "11a434" leaves "11434" and stores port 11434. An
            // empty field, or digits beyond Int range, parse to null, and meta keeps its old port.
            // Because portInput is keyed on the stored port, typing "0114" stores 114 and reseeds
            // the field as "114".
            OutlinedTextField(
                value = portInput,
                onValueChange = { newValue ->
                    portInput = newValue.filter { it.isDigit() }
                    portInput.toIntOrNull()?.let { port ->
                        meta.value = meta.value.copy(port = port)
                    }
                },
                label = { Text("Port") },
                placeholder = { Text("e.g. 11434") },
                supportingText = {
                    val port = portInput.toIntOrNull() ?: meta.value.port
                    Text(
                        "http://localhost:$port$path",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                colors = textFieldColors
            )

            // The model name is stored exactly as typed, with no trimming or validation, and an
            // empty name is kept.
            OutlinedTextField(
                value = modelInput,
                onValueChange = {
                    modelInput = it
                    meta.value = meta.value.copy(model = it)
                },
                label = { Text("Model") },
                placeholder = { Text("Model name") },
                supportingText = { Text("The model as named by the backend") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                colors = textFieldColors
            )

            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

            // --- System Prompt ---
            OutlinedTextField(
                value = systemPromptInput,
                onValueChange = {
                    systemPromptInput = it
                    meta.value = meta.value.copy(systemPrompt = it)
                },
                label = { Text("System Prompt") },
                placeholder = { Text("Instructions for the model") },
                supportingText = { Text("Sent as the system message") },
                singleLine = false,
                minLines = 2,
                maxLines = 6,
                modifier = Modifier.fillMaxWidth(),
                colors = textFieldColors
            )

            // --- User Prompt ---
            OutlinedTextField(
                value = promptInput,
                onValueChange = {
                    promptInput = it
                    meta.value = meta.value.copy(prompt = it)
                },
                label = { Text("User Prompt") },
                placeholder = { Text("What should the model do?") },
                supportingText = { Text("Sent as the user message") },
                singleLine = false,
                minLines = 2,
                maxLines = 5,
                modifier = Modifier.fillMaxWidth(),
                colors = textFieldColors
            )

            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

            // --- Response Format ---
            Text(
                "Response Format",
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.primary
            )
            Row(horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)) {
                // One chip per ResponseFormat entry. Choosing JSON reveals the instructions field
                // below.
                ResponseFormat.entries.forEach { format ->
                    FilterChip(
                        selected = meta.value.responseFormat == format,
                        onClick = { meta.value = meta.value.copy(responseFormat = format) },
                        label = { Text(format.displayLabel) }
                    )
                }
            }

            // Only the field is hidden for other formats. responseInstructions stays in meta, so
            // the text returns when JSON is picked again.
            if (meta.value.responseFormat == ResponseFormat.JSON) {
                OutlinedTextField(
                    value = instructionsInput,
                    onValueChange = {
                        instructionsInput = it
                        meta.value = meta.value.copy(responseInstructions = it)
                    },
                    label = { Text("Response Instructions (JSON)") },
                    supportingText = { Text("Describe the JSON the model should return") },
                    singleLine = false,
                    minLines = 3,
                    maxLines = 10,
                    modifier = Modifier.fillMaxWidth(),
                    colors = textFieldColors
                )
            }

            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

            // --- Input Nodes ---
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // weight(1f) gives the heading column all the remaining width, which pins the add
                // button to the row's end.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "Input Nodes",
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.primary
                    )
                    Text(
                        text = "These nodes' live state is included in every prompt.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // Only opens the picker. The inputs change only when a node is chosen there.
                IconButton(onClick = { showContextPicker.value = true }) {
                    Icon(Icons.Outlined.Add, contentDescription = "Add Context Node")
                }
            }

            // Rows follow list order, which is the order nodes were picked, since new inputs are
            // appended.
            meta.value.inputs.forEach { input ->
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                    shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_MEDIUM)
                ) {
                    Box(modifier = Modifier.fillMaxWidth()) {
                        // The extra end padding keeps the summary clear of the remove button,
                        // which is overlaid at the top end of the outer Box.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(CommonLayout.PADDING_SMALL)
                                .padding(end = CommonLayout.PADDING_EXTRA_LARGE)
                        ) {
                            // An input the manager does not report as available is still listed,
                            // shown by its id in the error color, so it can still be removed.
                            if (nodeManager.nodeAvailable(input.nodeId)) {
                                // Reading .value takes the current node once during composition,
                                // without subscribing to later updates the way collectAsState does
                                // in LlmRow.
                                val childNode = nodeManager.readNodeState(input.nodeId).value
                                NodeSummaryAndEditor(node = childNode, viewMode = ViewMode.ROW)
                            } else {
                                Text(
                                    input.nodeId,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.error
                                )
                            }
                        }
                        // Filters on nodeId, so every input with that id is dropped. The new list
                        // reaches the manager through the LaunchedEffect.
                        IconButton(
                            onClick = {
                                meta.value = meta.value.copy(
                                    inputs = meta.value.inputs.filter { it.nodeId != input.nodeId }
                                )
                            },
                            modifier = Modifier.align(Alignment.TopEnd)
                        ) {
                            Icon(Icons.Outlined.Remove, contentDescription = "Remove ${input.nodeId}")
                        }
                    }
                }
            }

            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

            // --- Test Connection ---
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The click clears the old result and sets the busy flag synchronously, before the
                // coroutine starts, so the button disables at once.
                Button(
                    onClick = {
                        testResult.value = null
                        testInProgress.value = true
                        scope.launch {
                            try {
                                // The test reads the meta stored in the manager, which the
                                // LaunchedEffect keeps updated, rather than the local meta state.
                                // A node that is unavailable, or whose meta is not LLMMetaData,
                                // gives null here.
                                val currentMeta = if (nodeManager.nodeAvailable(node.id)) {
                                    nodeManager.readNodeState(node.id).value.meta as? LLMMetaData
                                } else {
                                    null
                                }
                                // The null case becomes a fixed "✗ Node not available" message
                                // without calling the client. Otherwise the client's returned
                                // string is shown as is.
                                testResult.value = if (currentMeta == null) {
                                    "✗ Node not available"
                                } else {
                                    llmApiClient.testConnection(currentMeta)
                                }
                            } catch (e: Exception) {
                                // Any exception thrown while reading the node or testing becomes a
                                // "✗" message built from the exception's message.
                                testResult.value = "✗ ${e.message}"
                            } finally {
                                // Runs after success, failure or exception, so the button is
                                // always re-enabled once the coroutine ends.
                                testInProgress.value = false
                            }
                        }
                    },
                    enabled = !testInProgress.value
                ) {
                    // While busy, the spinner replaces the label inside the same disabled button,
                    // so the button stays where it is.
                    if (testInProgress.value) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(CommonLayout.SPACING_MEDIUM),
                            strokeWidth = CommonLayout.PADDING_EXTRA_SMALL
                        )
                    } else {
                        Text("Test Connection")
                    }
                }
                // Green only when the text starts with "✓", which only LlmApiClient adds. Every other
                // result, including the "✗" messages built here, uses the error color.
                testResult.value?.let {
                    Text(
                        text = it,
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = CommonLayout.PADDING_SMALL),
                        color = if (it.startsWith("✓")) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}
