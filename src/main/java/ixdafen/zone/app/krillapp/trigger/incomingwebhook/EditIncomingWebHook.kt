/*
 * Shows and edits an incoming webhook node: a read-only chip with a colored HTTP method badge and
 * the URL built from the host server's URL, and an editor for the path and method. The display
 * content follows the host node's state from ClientNodeManager and shows nothing until that host
 * carries ServerMetaData. The editor keeps a local copy of the webhook meta, and every change to
 * it is written back through nodeManager.edited. The editor loads the host flow once when it first
 * appears and shows a retry button if that load throws.
 */
package ixdafen.zone.app.krillapp.trigger.incomingwebhook

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ixdafen.composeapp.generated.resources.Res
import ixdafen.composeapp.generated.resources.error_loading_host_node
import ixdafen.composeapp.generated.resources.webhook_listen_info
import ixdafen.zone.app.ChipBodyContainer
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.EmojiText
import ixdafen.zone.app.NodeChipScaffold
import ixdafen.zone.app.krillapp.executor.SourceNodeReference
import ixdafen.zone.shared.io.HttpMethod
import ixdafen.zone.shared.krillapp.server.ServerMetaData
import ixdafen.zone.shared.krillapp.trigger.webhook.IncomingWebHookMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

@Composable
fun IncomingWebHookChip(node: Node) {
    // The scaffold's body reuses the display content with wrapInContainer set to false, and that
    // flag is passed straight on to ChipBodyContainer.
    NodeChipScaffold(node.type, false) {
        IncomingWebHookConfigDisplayContent(node, false)
    }
}

@Composable
fun IncomingWebHookConfigDisplayContent(node: Node, wrapInContainer: Boolean = true) {
    val nodeManager = koinInject<ClientNodeManager>()
    // Collecting the host flow recomposes this content whenever the host node changes, so a new
    // server URL shows up here at once.
    val host = nodeManager.readNodeStateOrNull(node.host).collectAsState()
    val hostMeta = host.value?.meta
    // Renders nothing until the host node is known and carries ServerMetaData, or if this node's
    // meta is not IncomingWebHookMetaData.
    if (hostMeta !is ServerMetaData) return
    val meta = node.meta
    if (meta !is IncomingWebHookMetaData) return

    // An empty path is shown as the literal "{path}". For example, host url "U" with path "hook"
    // gives "U/incoming/hook", and with an empty path it gives "U/incoming/{path}".
    val urlPath = meta.path.ifEmpty { "{path}" }
    val webhookUrl = "${hostMeta.url}/incoming/${urlPath}"

    ChipBodyContainer(wrapInContainer) {
        Column(modifier = Modifier.padding(CommonLayout.PADDING_MEDIUM)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Both branches show the method and URL. A non-GET webhook also shows an arrow and
                // a "Body" reference to its first source node, but only when it has sources.
                if (meta.method == HttpMethod.GET) {
                    // only url
                    MethodAndUrlDisplay(meta, webhookUrl)
                } else {
                    MethodAndUrlDisplay(meta, webhookUrl)
                    if(meta.sources.isNotEmpty()) {
                        EmojiText("➡️", style = MaterialTheme.typography.titleMedium)
                        SourceNodeReference(meta.sources.first().nodeId, nodeManager, "Body")
                    }

                }
            }
        }
    }
}

@Composable
fun EditIncomingWebHook(node: Node) {
    val scope = rememberCoroutineScope()
    val nodeManager = koinInject<ClientNodeManager>()
    // The remember has no keys, so the meta is captured once from the node passed on first
    // composition. That node's meta must be IncomingWebHookMetaData, otherwise the cast throws.
    val meta = remember { mutableStateOf(node.meta as IncomingWebHookMetaData) }
    // This runs on first composition and again each time meta.value changes. It reads the node's
    // current state and replaces only its meta, which keeps fields set elsewhere. It is skipped
    // when the manager no longer reports the node as available.
    LaunchedEffect(meta.value) {
        if(nodeManager.nodeAvailable(node.id)) {
            nodeManager.edited(
                nodeManager.readNodeState(node.id).value.copy(
                    meta = meta.value
                )
            )
        }
    }
    val host = remember { mutableStateOf<StateFlow<Node>?>(null) }
    val methodDropdownExpanded = remember { mutableStateOf(false) }
    // If readNodeState throws, host stays null and the retry row below is shown instead of the
    // editor.
    LaunchedEffect(Unit) {
        host.value = try { nodeManager.readNodeState(node.host) } catch (e: Exception) { null }
    }

    // Host is null until the load above finishes, so the retry row also appears briefly on the
    // first frame.
    host.value?.let {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM),
            horizontalAlignment = Alignment.Start
        ) {
            IncomingWebHookConfigDisplayContent(node)
            OutlinedTextField(
                value = meta.value.path,
                onValueChange = { meta.value = meta.value.copy(path = it) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Path") },
                placeholder = { Text("webhook-path") },
                supportingText = { Text("The path this webhook listens on") }
            )
            // Tapping the anchor toggles the menu rather than only opening it.
            ExposedDropdownMenuBox(
                expanded = methodDropdownExpanded.value,
                onExpandedChange = {
                    methodDropdownExpanded.value = !methodDropdownExpanded.value
                }
            ) {
                // The field is read-only and ignores typing, so the method can only be changed
                // through the menu items below.
                OutlinedTextField(
                    value = meta.value.method.name,
                    onValueChange = { },
                    readOnly = true,
                    label = { Text("Method") },
                    trailingIcon = {
                        ExposedDropdownMenuDefaults.TrailingIcon(expanded = methodDropdownExpanded.value)
                    },
                    modifier = Modifier
                        .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable)
                        .fillMaxWidth()
                )
                ExposedDropdownMenu(
                    expanded = methodDropdownExpanded.value,
                    onDismissRequest = { methodDropdownExpanded.value = false }
                ) {
                    // There is one item per HttpMethod entry. Picking one replaces meta.value,
                    // which triggers the save effect above and closes the menu.
                    HttpMethod.entries.forEach { method ->
                        DropdownMenuItem(
                            text = { Text(method.name) },
                            onClick = {
                                meta.value = meta.value.copy(method = method)
                                methodDropdownExpanded.value = false
                            }
                        )
                    }
                }
            }
            Text(
                text = stringResource(Res.string.webhook_listen_info, meta.value.method.name),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    } ?: Row(
        horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The error string is formatted with an empty argument.
        Text(text = stringResource(Res.string.error_loading_host_node, ""))
        Button(
            onClick = {
                scope.launch {
                    // The retry repeats the initial load. On success the non-null host swaps this
                    // row for the editor, and on another failure the row stays.
                    host.value = try { nodeManager.readNodeState(node.host) } catch (e: Exception) { null }
                }
            }
        ) {
            Text("Retry")
        }
    }
}

@Composable
fun IncomingWebhookConfigDisplay(node: Node) {
    // This composes exactly the chip, with nothing added.
    IncomingWebHookChip(node)
}

/**
 * The RowScope receiver allows weight(1f), so this column takes the row width left after the arrow
 * and source reference.
 */
@Composable
private fun RowScope.MethodAndUrlDisplay(
    meta: IncomingWebHookMetaData,
    webhookUrl: String
) {
    Column(
        modifier = Modifier.weight(1f)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(CommonLayout.PADDING_EXTRA_SMALL),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This when is used as a value, so it must cover every HttpMethod, and a new method
            // needs its own color branch here.
            val containerColor = when (meta.method) {
                HttpMethod.GET -> MaterialTheme.colorScheme.primaryContainer
                HttpMethod.POST -> MaterialTheme.colorScheme.secondaryContainer
                HttpMethod.PUT -> MaterialTheme.colorScheme.tertiaryContainer
                HttpMethod.DELETE -> MaterialTheme.colorScheme.errorContainer
                HttpMethod.PATCH -> MaterialTheme.colorScheme.surfaceVariant
            }

            Surface(
                shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_SMALL),
                color = containerColor
            ) {
                Text(
                    text = meta.method.name,
                    modifier = Modifier.padding(
                        horizontal = CommonLayout.CHIP_HORIZONTAL_PADDING,
                        vertical = CommonLayout.CHIP_VERTICAL_PADDING
                    ),
                    style = MaterialTheme.typography.labelMedium
                )
            }

            // A URL longer than 40 characters is cut to its first 40 plus "...". A 45-character
            // URL becomes 43 characters, and one of exactly 40 is left unchanged.
            val truncatedUrl = if (webhookUrl.length > 40) {
                webhookUrl.take(40) + "..."
            } else {
                webhookUrl
            }
            Text(
                text = truncatedUrl,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurface
            )
        }
    }
}
