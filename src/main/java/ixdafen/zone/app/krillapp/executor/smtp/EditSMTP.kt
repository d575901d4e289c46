/*
 * Renders an SMTP executor node in two forms: a compact read-only chip and a full editor. SMTPRow
 * looks a node up by id and, if the node manager reports it available, passes it to SMTPChip,
 * which draws the shared summary without an outer container. EditSMTP keeps a local copy of the
 * SMTPMetaData in Compose state. Each field's change handler replaces that copy with an altered
 * one, and a LaunchedEffect keyed on the copy writes it back into the node manager. The same
 * private summary composable heads both the chip and the editor, so both show the metadata they
 * are given.
 */
package ixdafen.zone.app.krillapp.executor.smtp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation

import ixdafen.zone.app.ChipBodyContainer
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.NodeChipScaffold
import ixdafen.zone.app.krillapp.executor.InputNodeSelectorSection
import ixdafen.zone.app.krillapp.executor.SourceNodeReference
import ixdafen.zone.app.krillapp.executor.executorTextFieldColors
import ixdafen.zone.shared.krillapp.executor.smtp.SMTPMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager

import org.koin.compose.koinInject

/**
 * Builds the chip from the node passed in; if its metadata is not SMTPMetaData, the function
 * returns before drawing anything, so the chip stays empty instead of throwing.
 */
@Composable
fun SMTPChip(node: Node) {
    val nodeManager = koinInject<ClientNodeManager>()
    val meta = node.meta as? SMTPMetaData ?: return
    NodeChipScaffold(node.type, false) {
        SMTPConfigDisplayContent(meta, nodeManager, wrapInContainer = false)
    }
}

@Composable
fun EditSMTP(node: Node) {
    val nodeManager = koinInject<ClientNodeManager>()
    // Precondition: node.meta must be SMTPMetaData, since this hard cast throws ClassCastException
    // otherwise. The state is remembered without a key, so a later node.meta from outside is not
    // picked up while this editor stays in the composition.
    val metaState = remember { mutableStateOf(node.meta as SMTPMetaData) }
    // The port field keeps its own digits, so it can be emptied while typing; an empty field saves
    // the default port.
    val portText = remember { mutableStateOf(metaState.value.port.toString()) }

    // Push every edit of the metadata back to the node manager
    LaunchedEffect(metaState.value) {
        // The LaunchedEffect also runs when the editor first enters the composition, so the
        // unchanged metadata is written once on opening. Only meta is replaced on the manager's
        // current node state, which keeps that node's other fields as the manager holds them.
        // Nothing is written for an id the manager does not report as available.
        if (nodeManager.nodeAvailable(node.id)) {
            nodeManager.edited(
                nodeManager.readNodeState(node.id).value.copy(meta = metaState.value)
            )
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM)
    ) {
        SMTPConfigDisplayContent(metaState.value, nodeManager)
        val textFieldColors = executorTextFieldColors()

        OutlinedTextField(
            value = metaState.value.host,
            onValueChange = { metaState.value = metaState.value.copy(host = it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("SMTP Host") },
            placeholder = { Text("smtp.mail.example") },
            colors = textFieldColors,
        )

        // Non-digits are dropped as they are typed, so "5a87" becomes "587". A digit string too
        // long for an Int, such as "99999999999", makes toIntOrNull return null, so 587 is saved
        // while the field still shows the long digits.
        OutlinedTextField(
            value = portText.value,
            onValueChange = {
                portText.value = it.filter(Char::isDigit)
                metaState.value = metaState.value.copy(port = portText.value.toIntOrNull() ?: 587)
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Port") },
            placeholder = { Text("587") },
            colors = textFieldColors,
        )

        OutlinedTextField(
            value = metaState.value.username,
            onValueChange = { metaState.value = metaState.value.copy(username = it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Username") },
            placeholder = { Text("user@mail.example") },
            colors = textFieldColors,
        )

        // PasswordVisualTransformation only masks what is drawn; the token held in the metadata is
        // the text exactly as typed.
        OutlinedTextField(
            value = metaState.value.token,
            onValueChange = { metaState.value = metaState.value.copy(token = it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Password / Token") },
            visualTransformation = PasswordVisualTransformation(),
            colors = textFieldColors,
        )

        OutlinedTextField(
            value = metaState.value.fromAddress,
            onValueChange = { metaState.value = metaState.value.copy(fromAddress = it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("From Address") },
            placeholder = { Text("sender@mail.example") },
            colors = textFieldColors,
        )

        OutlinedTextField(
            value = metaState.value.toAddress,
            onValueChange = { metaState.value = metaState.value.copy(toAddress = it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("To Address") },
            placeholder = { Text("recipient@mail.example") },
            colors = textFieldColors,
        )

        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        // The selector gets the current input list and a callback that swaps in the whole new
        // list, so input changes reach the node manager through the same write-back effect as the
        // text fields.
        InputNodeSelectorSection(
            metaState.value.inputs,
            nodeManager,
            { metaState.value = metaState.value.copy(inputs = it) }
        )
    }
}

@Composable
fun SMTPRow(id: String) {
    val nodeManager = koinInject<ClientNodeManager>()
    if (nodeManager.nodeAvailable(id)) {
        // The node is read only after the availability check, so an unknown or unavailable id
        // renders nothing at all.
        val node = nodeManager.readNodeState(id).value
        SMTPChip(node)
    }
}

/**
 * Summary shared by the chip and the editor. The chip passes false for wrapInContainer and the
 * editor keeps the default true; the flag goes straight to ChipBodyContainer.
 */
@Composable
private fun SMTPConfigDisplayContent(
    meta: SMTPMetaData,
    nodeManager: ClientNodeManager,
    wrapInContainer: Boolean = true
) {
    ChipBodyContainer(wrapInContainer) {
        Column(
            modifier = Modifier.padding(CommonLayout.PADDING_MEDIUM)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)
            ) {
                // Only the first input is shown, even when there are several.
                if (meta.inputs.isNotEmpty()) {
                    SourceNodeReference(
                        meta.inputs.first().nodeId,
                        nodeManager,
                        "Source"
                    )
                    Text("->", style = MaterialTheme.typography.titleMedium)
                }

                // weight(1f) gives this column the width left over after the optional source
                // reference and arrow.
                Column(modifier = Modifier.weight(1f)) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(CommonLayout.PADDING_EXTRA_SMALL)
                    ) {
                        Surface(
                            shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_SMALL),
                            color = MaterialTheme.colorScheme.secondaryContainer
                        ) {
                            Text(
                                text = "SMTP",
                                modifier = Modifier.padding(CommonLayout.PADDING_EXTRA_SMALL),
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                        // With an empty host this shows the prompt in the muted color. Otherwise
                        // it joins host and port, so host "smtp.mail.example" with port 587 shows
                        // "smtp.mail.example:587". The port is never shown while the host is
                        // empty.
                        Text(
                            text = if (meta.host.isEmpty()) "Configure SMTP..." else "${meta.host}:${meta.port}",
                            color = if (meta.host.isEmpty())
                                MaterialTheme.colorScheme.onSurfaceVariant
                            else
                                MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // The recipient line is left out when toAddress is empty, so the summary can
                    // be a single line.
                    if (meta.toAddress.isNotEmpty()) {
                        Text(
                            text = "To: ${meta.toAddress}",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }

            // An empty host is the only test for an unconfigured node here. A node with a host but
            // no credentials or recipient does not get this hint.
            if (meta.host.isEmpty()) {
                Spacer(modifier = Modifier.height(CommonLayout.SPACING_SMALL))
                Text(
                    text = "Configure: SMTP server, credentials, and recipient",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
