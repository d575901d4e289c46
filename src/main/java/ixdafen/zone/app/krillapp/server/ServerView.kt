/*
 * Draws server nodes in Compose: a summary chip, a tappable row that looks a node up by id, a peer
 * row with icon and link, and an edit form. The form keeps one ServerMetaData state. The host and
 * port fields read from it and write back to it. Every new value is sent to
 * ClientNodeManager.edited while the node is available there. On first show, the form loads the
 * node's stored state into that meta. Test sends the form's address through NodeHttp.nodes.
 * Refresh sends the node as given and passes the reply to ClientNodeManager.nodes.
 */
package ixdafen.zone.app.krillapp.server

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextDecoration
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.NodeChipScaffold
import ixdafen.zone.app.getIcon
import ixdafen.zone.app.ui.SectionHeading
import ixdafen.zone.shared.krillapp.server.ServerMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.manager.ClientNodeManager

/**
 * Draws nothing when the node's meta is not ServerMetaData, because the safe cast returns early.
 */
@Composable
fun ServerChip(node: Node) {
    val uriHandler = LocalUriHandler.current
    val data = node.meta as? ServerMetaData ?: return
    // Each present part adds its own separator, so a missing version leaves a trailing " | ". For
    // example, model "Pi", os "Linux" and empty version give "Pi | Linux | ". A 30-character model
    // is cut to its first 20 characters.
    val details = buildString {
        if (data.model.isNotEmpty()) append("${data.model.take(20)} | ")
        if (data.os.isNotEmpty()) append("${data.os} | ")
        if (data.version.isNotEmpty()) append("v${data.version}")
    }
    // hasDetails is false only when model, os and version are all empty; the chip then shows the
    // placeholder text.
    val hasDetails = details.isNotEmpty()
    val info = details.ifEmpty { "missing server details" }
    NodeChipScaffold(node.type, hasDetails) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.Start
        ) {
            Text(info)
            Text(
                text = data.url,
                modifier = Modifier.clickable {
                    // Opens the server URL through the platform URI handler when the link is
                    // tapped.
                    uriHandler.openUri(data.url)
                },
                color = MaterialTheme.colorScheme.primary,
                textDecoration = TextDecoration.Underline
            )
        }
    }
}

/**
 * Shows nothing when the manager does not have the node. Otherwise it collects the node's state
 * flow, so the chip redraws when the stored node changes, and it reports only the id to the caller
 * on tap.
 */
@Composable
fun ServerRow(id: String, callback: (String) -> Unit) {
    val nodeManager = koinInject<ClientNodeManager>()
    // readNodeState is only called after this availability check passes.
    if (nodeManager.nodeAvailable(id)) {
        val node = nodeManager.readNodeState(id).collectAsState().value
        Row(horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.clickable {
                callback(id)
            }) {
            ServerChip(node)
        }
    }
}


/**
 * Unlike ServerChip, this uses a plain cast, so the node's meta must be ServerMetaData when this
 * is called.
 */
@Composable
fun ServerPeerViewRow(node: Node) {
    val uriHandler = LocalUriHandler.current
    val meta = node.meta as ServerMetaData
    Row(verticalAlignment = Alignment.CenterVertically) {
        // getIcon returns a composable for the node, and it is invoked here in place.
        getIcon(node)()
        Text(
            text = meta.url,
            modifier = Modifier
                .clickable {
                    uriHandler.openUri(meta.url)
                },
            color = MaterialTheme.colorScheme.primary,
            textDecoration = TextDecoration.Underline
        )
    }
}

/**
 * With a null node, the form edits a fresh ServerMetaData(). Nothing is sent to the manager, Test
 * stays disabled and the information section is not drawn.
 */
@Composable
fun EditServer(node: Node?) {
    val nodeManager = koinInject<ClientNodeManager>()
    val nodeHttp: NodeHttp = koinInject()
    val scope = rememberCoroutineScope()
    // The remembered initial value is read only on the first composition; later changes come from
    // the fields and the load below.
    var meta: ServerMetaData by remember { mutableStateOf(if (node != null) node.meta as ServerMetaData else ServerMetaData()) }

    // Keyed on meta, so each new meta value restarts this effect and sends a copy of the node
    // carrying that meta to the manager. A value equal to the previous one does not restart it.
    LaunchedEffect(meta) {
        node?.let {
            if (nodeManager.nodeAvailable(node.id)) {
                nodeManager.edited(node.copy(meta = meta))
            }
        }
    }

    // This one-time load replaces meta with the manager's current copy. That in turn retriggers
    // the effect above, which writes the loaded value back.
    if (node != null && nodeManager.nodeAvailable(node.id)) {
        // Once settingsLoad is true, the LaunchedEffect leaves the composition and is not
        // relaunched on later recompositions.
        var settingsLoad by remember { mutableStateOf(false) }
        if (!settingsLoad) {
            LaunchedEffect(Unit) {
                val updatedNode = nodeManager.readNodeState(node.id).value
                meta = updatedNode.meta as ServerMetaData
                settingsLoad = true
            }
        }
    }

    // Form state
    var host by remember(meta.name) { mutableStateOf(meta.name) }
    // Like host, which is keyed on meta.name, port is re-created whenever meta changes from
    // outside, such as after the load above. Without the key, the fields would keep showing the
    // pre-load values.
    var port by remember(meta.port) { mutableStateOf(meta.port) }
    var isTesting by remember { mutableStateOf(false) }
    // null means no result to show; true and false pick the message drawn under the connection
    // row.
    var testSuccess by remember { mutableStateOf<Boolean?>(null) }
    var testError by remember { mutableStateOf("") }
    var isRefreshing by remember { mutableStateOf(false) }
    var refreshMessage by remember { mutableStateOf("") }

    val textFieldColors = OutlinedTextFieldDefaults.colors(
        focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f),
        unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.15f),
        focusedBorderColor = MaterialTheme.colorScheme.primary,
        unfocusedBorderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f)
    )

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SERVER_LIST),
        horizontalAlignment = Alignment.Start
    ) {
        // Connection section - compact single row
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)
        ) {
            // Editing the host clears any earlier test result, since that result was for a
            // different address.
            OutlinedTextField(
                value = host,
                onValueChange = {
                    host = it
                    testSuccess = null
                    testError = ""
                    meta = meta.copy(name = it)
                },
                modifier = Modifier.weight(2f),
                label = { Text("Host") },
                singleLine = true,
                colors = textFieldColors
            )

            OutlinedTextField(
                value = port.toString(),
                onValueChange = { newValue ->
                    val parsed = newValue.filter { it.isDigit() }.toIntOrNull() ?: port
                    port = parsed
                    testSuccess = null
                    testError = ""
                    meta = meta.copy(port = parsed)
                },
                modifier = Modifier.weight(1f),
                label = { Text("Port") },
                singleLine = true,
                colors = textFieldColors
            )

            // Double taps are guarded twice: the button is disabled while testing, and the click
            // handler checks isTesting again.
            Button(
                onClick = {
                    if (node != null && !isTesting) {
                        isTesting = true
                        testSuccess = null
                        testError = ""
                        scope.launch {
                            try {
                                // The host and port in the form, not those the node came with.
                                val result = nodeHttp.nodes(node.copy(meta = meta))
                                // A failed Result and a thrown exception both end as testSuccess =
                                // false with the error message, so the UI has one failure path.
                                result.fold(
                                    onSuccess = { _ ->
                                        testSuccess = true
                                        testError = ""
                                    },
                                    onFailure = { error ->
                                        testSuccess = false
                                        testError = "Failed: ${error.message}"
                                    }
                                )
                            } catch (e: Exception) {
                                testSuccess = false
                                testError = "Failed: ${e.message}"
                            } finally {
                                // Runs on success, failure or exception, so the spinner always
                                // gives way to the "Test" label again.
                                isTesting = false
                            }
                        }
                    }
                },
                enabled = node != null && !isTesting
            ) {
                if (isTesting) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(CommonLayout.ICON_SIZE_MEDIUM),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = CommonLayout.STROKE_WIDTH_THIN
                    )
                } else {
                    Text("Test")
                }
            }
        }

        // Test status (inline)
        when (testSuccess) {
            true -> Text(
                "Connected",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodySmall
            )
            // Falls back to a generic text when the error message is empty.
            false -> Text(
                testError.ifEmpty { "Connection failed" },
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
            else -> {}
        }

        // Server information (only for an existing node)
        if (node != null) {
            // Prefers the manager's live node state, so the information section shows what a
            // refresh brought in. It uses the form meta when the node is not available or its
            // stored meta is not ServerMetaData.
            val serverMeta = if (nodeManager.nodeAvailable(node.id)) {
                nodeManager.readNodeState(node.id).collectAsState().value.meta as? ServerMetaData ?: meta
            } else {
                meta
            }

            Spacer(Modifier.height(CommonLayout.SPACING_SMALL))
            SectionHeading("Server Information")

            Column(
                verticalArrangement = Arrangement.spacedBy(CommonLayout.PADDING_EXTRA_SMALL)
            ) {
                if (serverMeta.model.isNotEmpty()) {
                    Text("Model: ${serverMeta.model}", style = MaterialTheme.typography.bodySmall)
                }
                if (serverMeta.os.isNotEmpty()) {
                    Text("OS: ${serverMeta.os}", style = MaterialTheme.typography.bodySmall)
                }
                if (serverMeta.version.isNotEmpty()) {
                    Text("Version: ${serverMeta.version}", style = MaterialTheme.typography.bodySmall)
                }
                // The count of entries in the meta's nodes list; it is shown even when it is zero.
                Text("Nodes: ${serverMeta.nodes.size}", style = MaterialTheme.typography.bodySmall)
            }

            Spacer(Modifier.height(CommonLayout.SPACING_SMALL))
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)
            ) {
                Button(
                    onClick = {
                        if (!isRefreshing) {
                            isRefreshing = true
                            refreshMessage = ""
                            scope.launch {
                                // Unlike Test, this request uses the node as it was passed in, not
                                // the form's edited host and port. On success, the whole response
                                // goes to the manager. The message counts questions and verbs, so
                                // 3 and 5 give "Updated: 3s 5v".
                                nodeHttp.nodes(node).fold(
                                    onSuccess = { response ->
                                        nodeManager.nodes(response)
                                        val questionCount = response.questions.size
                                        val verbCount = response.verbs.size
                                        refreshMessage = "Updated: ${questionCount}s ${verbCount}v"
                                        isRefreshing = false
                                    },
                                    onFailure = { error ->
                                        refreshMessage = "Refresh failed: ${error.message}"
                                        isRefreshing = false
                                    }
                                )
                            }
                        }
                    },
                    enabled = !isRefreshing
                ) {
                    if (isRefreshing) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(CommonLayout.ICON_SIZE_MEDIUM),
                            color = MaterialTheme.colorScheme.onPrimary,
                            strokeWidth = CommonLayout.STROKE_WIDTH_THIN
                        )
                    } else {
                        Text("Refresh Nodes")
                    }
                }
                // The message colour is picked by its prefix: text starting with "Refresh failed"
                // is shown in the error colour, and anything else in the primary colour.
                if (refreshMessage.isNotEmpty()) {
                    Text(
                        refreshMessage,
                        color = if (refreshMessage.startsWith("Refresh failed")) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}
