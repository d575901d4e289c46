/*
 * Lets the user type a server host and port, connect to it and see the outcome in the same row.
 * The caller owns the host and port and gets every edit through onStateChange. The form itself
 * remembers only the response text and a connecting flag. Connect calls connectMeta and then polls
 * the node manager until the matching server node leaves PAIRING or ten seconds pass, and shows
 * that node's state name. A refused PIN opens a PIN dialog that retries the connection.
 */
package ixdafen.zone.app.krillapp.server

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.ScreenCore
import ixdafen.zone.app.startup.PinEntryScreen
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.io.beacon.ServerConnector
import ixdafen.zone.shared.krillapp.server.ServerMetaData
import ixdafen.zone.shared.node.NodeState
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.security.ClientPinStore

import org.koin.compose.koinInject

/** What the connection form holds: the host name or address and the port typed in. */
data class ServerConnectionState(val host: String, val port: Int)

/**
 * The text fields and the row are emitted straight into the caller's layout. Passing null for
 * additionalContent leaves the end of the row empty.
 */
@Composable
fun ServerConnectionForm(
    state: ServerConnectionState,
    onStateChange: (ServerConnectionState) -> Unit,
    additionalContent: (@Composable RowScope.() -> Unit)? = {}
) {

    val serverConnector = koinInject<ServerConnector>()
    val nodeManager = koinInject<ClientNodeManager>()
    val screenCore = koinInject<ScreenCore>()
    val pinStore = koinInject<ClientPinStore>()
    // collectAsState recomposes the form whenever the selected node id changes. The node read from
    // it decides whether the Connect button is shown.
    val selectedNodeId by nodeManager.selectedNodeId.collectAsState()
    val scope = rememberCoroutineScope()
    val selectedNode = nodeManager.readNodeStateOrNull(selectedNodeId)
    val textFieldColors = OutlinedTextFieldDefaults.colors(
        focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f),
        unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.15f),
        focusedBorderColor = MaterialTheme.colorScheme.primary,
        unfocusedBorderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f)
    )
    OutlinedTextField(
        value = state.host,
        onValueChange = { onStateChange(state.copy(host = it)) },
        label = { Text("Host") },
        placeholder = { Text("localhost") },
        singleLine = true,
        colors = textFieldColors,
    )

    OutlinedTextField(
        value = state.port.toString(),
        onValueChange = { input ->
            val newPort = input.filter { it.isDigit() }.toIntOrNull() ?: state.port
            onStateChange(state.copy(port = newPort))
        },
        modifier = Modifier.width(CommonLayout.SERVER_FIELD_WIDTH),
        label = { Text("Port") },
        singleLine = true,
        colors = textFieldColors,
    )

    // Both values survive recomposition. A response of "" shows nothing, and "NONE" switches the
    // row to the success branch.
    val response = remember { mutableStateOf("") }
    val connecting = remember { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.Top) {
        // The text is a settled node's state name, so a node that ends in state NONE counts as a
        // success.
        if (response.value == "NONE") {
            Text("Connection Successful!")
            Spacer(Modifier.weight(1f))
            Button(onClick = { screenCore.reset() }) {
                Text("Reset")
            }
        } else {
            Text(response.value)
            Spacer(Modifier.weight(1f))
            // If selectedNode.value is null, the type check is false, so no Connect button or
            // dialog appears.
            if(selectedNode.value?.type is IxdafenApp.Client) {
                // Joins the server typed in, as one joined by hand; after a new PIN, the other
                // servers that refused the old one (found by beacons) join again too.
                val connect = { newPin: Boolean ->
                    scope.launch {
                        try {
                            response.value = "Connecting..."
                            connecting.value = true
                            // The host string is carried in the name field, and the poll matches
                            // on that name.
                            val serverMeta = ServerMetaData(name = state.host, port = state.port)
                            serverConnector.connectMeta(serverMeta, byHand = true)
                            // Poll until the matching server node has settled (it is PAIRING while it
                            // joins), for ten seconds at most.
                            val deadline = System.currentTimeMillis() + 10_000
                            // The loop ends only when connecting is set to false, either on a
                            // settled node or after the deadline. At 100 ms a pass, that is about
                            // one hundred passes at most.
                            while (connecting.value){
                                val node = nodeManager.nodes().firstOrNull {
                                    // A node matches only if both its port and its name equal the
                                    // typed values. Each server node's meta is cast to
                                    // ServerMetaData.
                                    it.type is IxdafenApp.Server && (it.meta as ServerMetaData).port==state.port && it.meta.name == state.host
                                }
                                if(node != null && node.state != NodeState.PAIRING){
                                    connecting.value = false
                                    response.value = node.state.name
                                } else if (System.currentTimeMillis() > deadline) {
                                    connecting.value = false
                                    response.value = "No answer from ${state.host}:${state.port}"
                                }
                                delay(100)
                            }
                            // This runs only after polling ends. It retries every server node
                            // still UNAUTHORISED, including one just refused again.
                            if (newPin) nodeManager.nodes().filter { it.type is IxdafenApp.Server && it.state == NodeState.UNAUTHORISED }
                                .forEach { serverConnector.connectMeta(it.meta as ServerMetaData) }
                        }catch (e: Exception){
                            // An exception without a message sets the text to "", which returns
                            // the row to its idle look.
                            response.value = e.message?:""
                        }
                    }
                }
                Button(onClick = { connect(false) }) {
                    Text("Connect")
                }
                // A server that refuses the PIN offers the PIN entry; the PIN given there is kept.
                if (response.value == NodeState.UNAUTHORISED.name) Dialog(onDismissRequest = { response.value = "" }) {
                    // The PIN is saved before connect(true) runs, so the retries started there can
                    // use it.
                    PinEntryScreen({ pin -> pinStore.save(pin); connect(true) }, "${state.host}:${state.port} refused the PIN")
                }
            }
        }
        // The caller's own row content follows the response and its button.
        additionalContent?.invoke(this)
    }
}
