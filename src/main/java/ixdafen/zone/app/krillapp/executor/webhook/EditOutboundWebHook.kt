/*
 * Builds the Compose screens for editing and showing an outbound webhook node's configuration:
 * URL, HTTP method, query parameters, headers and input nodes. EditOutboundWebHook keeps the
 * node's WebHookOutMetaData in local state. Every edit replaces that state with a copied value,
 * and a LaunchedEffect keyed on the value writes each new version back through
 * ClientNodeManager.edited. OutgoingWebHookRow resolves a node id to a node and hands it to
 * OutgoingWebHookChip. WebhookConfigDisplayContent draws the compact method-and-URL summary at the
 * top of the editor and inside the chip, with or without its container, so both places show the
 * same summary.
 */
package ixdafen.zone.app.krillapp.executor.webhook

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import kotlinx.coroutines.launch

import ixdafen.composeapp.generated.resources.Res
import ixdafen.composeapp.generated.resources.headers
import ixdafen.composeapp.generated.resources.query_parameters
import ixdafen.zone.app.ChipBodyContainer
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.EmojiText
import ixdafen.zone.app.NodeChipScaffold
import ixdafen.zone.app.krillapp.executor.InputNodeSelectorSection
import ixdafen.zone.app.krillapp.executor.SourceNodeReference
import ixdafen.zone.app.krillapp.executor.executorTextFieldColors
import ixdafen.zone.app.util.rememberClipboardCopier
import ixdafen.zone.shared.io.HttpMethod
import ixdafen.zone.shared.krillapp.executor.webhook.WebHookOutMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager

/**
 * Editor for one outbound webhook node; state flows one way, from the edit controls into meta,
 * then from meta into the node manager through the effect below.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditOutboundWebHook(node: Node) {
    val nodeManager: ClientNodeManager = koinInject()
    // The cast uses as, so a node whose meta is not WebHookOutMetaData throws here. remember has
    // no key, so the state is built from the first node passed and later changes to the node
    // parameter do not reset it.
    val meta = remember { mutableStateOf(node.meta as WebHookOutMetaData) }

    // Restarts whenever meta.value changes by equality, and also runs once on first composition
    // with the starting meta. It rereads the manager's current node and replaces only its meta, so
    // other node fields come from the manager rather than from the node parameter. The
    // availability check skips the write if the manager no longer holds the node.
    LaunchedEffect(meta.value) {
        if (nodeManager.nodeAvailable(node.id)) {
            nodeManager.edited(
                nodeManager.readNodeState(node.id).value.copy(
                    meta = meta.value
                )
            )
        }
    }

    // Clipboard writer used by the copy button next to the URL field.
    val copyToClipboard = rememberClipboardCopier()
    // The snackbar host state and coroutine scope let the copy button show its confirmation from a
    // click handler, which is not a coroutine itself.
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // Parameter and header input states
    var newParamKey by remember { mutableStateOf("") }
    // Draft key and value fields for the next query parameter or header; they stay out of meta
    // until Add is pressed.
    var newParamValue by remember { mutableStateOf("") }
    var newHeaderKey by remember { mutableStateOf("") }
    var newHeaderValue by remember { mutableStateOf("") }

    // Tracks whether the HTTP method menu is open; both picking a method and dismissing the menu
    // close it.
    var methodDropdownExpanded by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM),
        horizontalAlignment = Alignment.Start
    ) {
        // Reads the live meta.value, so the summary at the top follows every edit as it is typed.
        WebhookConfigDisplayContent(
            meta = meta.value,
            nodeManager = nodeManager
        )

        val textFieldColors = executorTextFieldColors()

        // URL field with copy button
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
            verticalAlignment = Alignment.Top
        ) {
            // Each keystroke copies meta with the new url, which restarts the effect above, so the
            // node is written on every character.
            OutlinedTextField(
                value = meta.value.url,
                onValueChange = { meta.value = meta.value.copy(url = it) },
                modifier = Modifier.weight(1f),
                label = { Text("URL") },
                placeholder = { Text("https://") },
                colors = textFieldColors
            )

            // Copy to clipboard button
            IconButton(
                onClick = {
                    if (meta.value.url.isNotEmpty()) {
                        // The isNotEmpty check repeats the button's enabled condition, so an empty
                        // URL is never copied and no snackbar appears for it.
                        copyToClipboard(meta.value.url)
                        scope.launch {
                            showUrlCopiedSnackbar(snackbarHostState)
                        }
                    }
                },
                modifier = Modifier
                    .padding(top = CommonLayout.PADDING_SMALL),
                enabled = meta.value.url.isNotEmpty()
            ) {
                Icon(Icons.Default.ContentCopy, contentDescription = "Copy URL")
            }
        }

        // HTTP method selector
        ExposedDropdownMenuBox(
            expanded = methodDropdownExpanded,
            onExpandedChange = { methodDropdownExpanded = it }
        ) {
            // Read-only display of the current method; the PrimaryNotEditable menu anchor makes a
            // tap on the field open the menu instead of the keyboard.
            OutlinedTextField(
                value = meta.value.method.name,
                onValueChange = {},
                modifier = Modifier
                    .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable)
                    .fillMaxWidth(),
                readOnly = true,
                label = { Text("Method") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = methodDropdownExpanded) },
                colors = textFieldColors
            )
            // ExposedDropdownMenu comes from the ExposedDropdownMenuBox scope, which is why it has
            // no import of its own.
            ExposedDropdownMenu(
                expanded = methodDropdownExpanded,
                onDismissRequest = { methodDropdownExpanded = false }
            ) {
                // Offers every HttpMethod entry in declaration order; choosing one copies meta
                // with that method and closes the menu.
                HttpMethod.entries.forEach { method ->
                    DropdownMenuItem(
                        text = { Text(method.name) },
                        onClick = {
                            meta.value = meta.value.copy(method = method)
                            methodDropdownExpanded = false
                        }
                    )
                }
            }
        }

        Text(
            text = stringResource(Res.string.query_parameters),
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.primary,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
            verticalAlignment = Alignment.CenterVertically
        ) {
            OutlinedTextField(
                value = newParamKey,
                onValueChange = { newParamKey = it },
                modifier = Modifier.weight(1f),
                label = { Text("Key") },
                colors = textFieldColors
            )
            OutlinedTextField(
                value = newParamValue,
                onValueChange = { newParamValue = it },
                modifier = Modifier.weight(1f),
                label = { Text("Value") },
                colors = textFieldColors
            )
            // Appends the draft pair, then clears both drafts. A key is required, but the value
            // may be empty. Duplicate keys are kept as separate entries: params [("a","1")] plus
            // ("a","2") gives [("a","1"),("a","2")].
            Button(
                onClick = {
                    if (newParamKey.isNotEmpty()) {
                        meta.value = meta.value.copy(
                            params = meta.value.params + (newParamKey to newParamValue)
                        )
                        newParamKey = ""
                        newParamValue = ""
                    }
                },
                enabled = newParamKey.isNotEmpty()
            ) {
                Text("Add")
            }
        }

        // Display current parameters
        if (meta.value.params.isNotEmpty()) {
            Column(
                verticalArrangement = Arrangement.spacedBy(CommonLayout.PADDING_EXTRA_SMALL)
            ) {
                // Rows are keyed by position. Removing index 1 from
                // [("a","1"),("b","2"),("c","3")] uses filterIndexed to leave
                // [("a","1"),("c","3")].
                meta.value.params.forEachIndexed { index, param ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Shows the pair as "key: value"; an empty value shows as "key: ".
                        Text(
                            text = "${param.first}: ${param.second}",
                            modifier = Modifier.weight(1f)
                        )
                        IconButton(
                            onClick = {
                                meta.value = meta.value.copy(
                                    params = meta.value.params.filterIndexed { i, _ -> i != index }
                                )
                            }
                        ) {
                            Icon(Icons.Default.Delete, contentDescription = "Remove")
                        }
                    }
                }
            }
        }

        Text(
            text = stringResource(Res.string.headers),
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.primary,
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
            verticalAlignment = Alignment.CenterVertically
        ) {
            OutlinedTextField(
                value = newHeaderKey,
                onValueChange = { newHeaderKey = it },
                modifier = Modifier.weight(1f),
                label = { Text("Header") },
                colors = textFieldColors
            )
            OutlinedTextField(
                value = newHeaderValue,
                onValueChange = { newHeaderValue = it },
                modifier = Modifier.weight(1f),
                label = { Text("Value") },
                colors = textFieldColors
            )
            // Works the same way as the parameter Add button: the header name is required, the
            // value may be empty, and repeated names are appended rather than merged.
            Button(
                onClick = {
                    if (newHeaderKey.isNotEmpty()) {
                        meta.value = meta.value.copy(
                            headers = meta.value.headers + (newHeaderKey to newHeaderValue)
                        )
                        newHeaderKey = ""
                        newHeaderValue = ""
                    }
                },
                enabled = newHeaderKey.isNotEmpty()
            ) {
                Text("Add")
            }
        }

        // Display current headers
        if (meta.value.headers.isNotEmpty()) {
            Column(
                verticalArrangement = Arrangement.spacedBy(CommonLayout.PADDING_EXTRA_SMALL)
            ) {
                // Header removal also goes by list position, built as a new list through
                // filterIndexed, so each click removes only the row it belongs to.
                meta.value.headers.forEachIndexed { index, header ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "${header.first}: ${header.second}",
                            modifier = Modifier.weight(1f)
                        )
                        IconButton(
                            onClick = {
                                meta.value = meta.value.copy(
                                    headers = meta.value.headers.filterIndexed { i, _ -> i != index }
                                )
                            }
                        ) {
                            Icon(Icons.Default.Delete, contentDescription = "Remove")
                        }
                    }
                }
            }
        }

        // The input node picker appears only for POST and PUT. Switching to another method hides
        // it but leaves meta.inputs as they were, so switching back shows the same selection.
        if (meta.value.method == HttpMethod.POST || meta.value.method == HttpMethod.PUT) {
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            // The callback stores the new input list in meta, which goes through the same effect
            // as the other edits.
            InputNodeSelectorSection(
                meta.value.inputs,
                nodeManager,
                { meta.value = meta.value.copy(inputs = it) }
            )
        }

        // Hosts the URL-copied snackbar at the end of the column.
        SnackbarHost(hostState = snackbarHostState)
    }
}

/**
 * Renders the chip only when the manager reports the id as available; otherwise it emits nothing.
 */
@Composable
fun OutgoingWebHookRow(
    id: String
) {
    val nodeManager: ClientNodeManager = koinInject()
    if (nodeManager.nodeAvailable(id)) {
        val node = nodeManager.readNodeState(id).value
        OutgoingWebHookChip(node)
    }
}

/**
 * Read-only chip for an outbound webhook node, built on the same summary as the editor but without
 * the container.
 */
@Composable
fun OutgoingWebHookChip(
    node: Node
) {

    val nodeManager: ClientNodeManager = koinInject()

    // Get the webhook metadata
    // A node whose meta is some other type renders nothing, so the scaffold is never shown with a
    // missing config.
    val data = node.meta as? WebHookOutMetaData ?: return

    // The node's type is handed to the scaffold, and the summary fills its body.
    NodeChipScaffold(
        node.type
    ) {
        WebhookConfigDisplayContent(
            meta = data,
            nodeManager = nodeManager,
            wrapInContainer = false
        )
    }
}
// ============================================================================
// Shared Display Composable
// ============================================================================

@Composable
private fun WebhookConfigDisplayContent(
    meta: WebHookOutMetaData,
    nodeManager: ClientNodeManager,
    wrapInContainer: Boolean = true
) {
    // With wrapInContainer set to true (the editor default), the summary sits in its own
    // container; the chip passes false because NodeChipScaffold already frames it.
    ChipBodyContainer(wrapInContainer = wrapInContainer) {
        Column(
            modifier = Modifier.padding(CommonLayout.PADDING_MEDIUM),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // URL Row
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)
            ) {

                // Only the first input node is shown, followed by an arrow; any further inputs are
                // not listed in this summary.
                if (meta.inputs.isNotEmpty()) {
                    SourceNodeReference(meta.inputs.first().nodeId, nodeManager, "")
                    EmojiText("➡️", style = MaterialTheme.typography.titleMedium)
                }

                // Method and URL in vertical column
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Method badge
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(CommonLayout.PADDING_EXTRA_SMALL)
                    ) {
                        // The when is used as a value with no else branch, so it must cover every
                        // HttpMethod entry; a new entry will not compile until it gets a colour
                        // here.
                        Surface(
                            shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_SMALL),
                            color = when (meta.method) {
                                HttpMethod.GET -> MaterialTheme.colorScheme.primaryContainer
                                HttpMethod.POST -> MaterialTheme.colorScheme.secondaryContainer
                                HttpMethod.PUT -> MaterialTheme.colorScheme.tertiaryContainer
                                HttpMethod.DELETE -> MaterialTheme.colorScheme.errorContainer
                                HttpMethod.PATCH -> MaterialTheme.colorScheme.surfaceVariant
                            }
                        ) {
                            Text(
                                text = meta.method.name,
                                style = MaterialTheme.typography.labelMedium,
                                modifier = Modifier.padding(
                                    horizontal = CommonLayout.CHIP_HORIZONTAL_PADDING,
                                    vertical = CommonLayout.CHIP_VERTICAL_PADDING
                                )
                            )
                        }

                        // URL display
                        Text(
                            text = if (meta.url.isNotEmpty()) {
                                // Long URLs are cut to 30 characters plus "...". A 42-character
                                // URL shows 30 characters then "...", 33 in all, while a URL of
                                // exactly 30 characters is shown unchanged.
                                meta.url.take(30) + if (meta.url.length > 30) "..." else ""
                            } else {
                                "Enter URL..."
                            },
                            color = if (meta.url.isEmpty()) {
                                // An empty URL shows the "Enter URL..." hint in the dimmer
                                // onSurfaceVariant colour; a real URL uses onSurface.
                                MaterialTheme.colorScheme.onSurfaceVariant
                            } else {
                                MaterialTheme.colorScheme.onSurface
                            },
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }


        }
    }
}
