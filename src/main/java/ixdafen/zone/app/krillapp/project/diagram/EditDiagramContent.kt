/*
 * Renders an editor form for a diagram node's metadata: name, description and SVG source fields,
 * an upload button, an SVG preview with anchors, and a list of referenced elements that can be
 * removed. Every edit replaces the local metadata state with an immutable copy, and an effect
 * keyed on that state pushes each new copy to the node manager, so the form has no save button. A
 * second effect, keyed only on the source URL, loads the SVG. Its success or error callbacks fill
 * the content, anchor and error states, and these decide which cards are drawn. The upload helper
 * and the preview card receive the MutableState holders rather than values, so their writes go
 * through the same effects and recompositions.
 */
package ixdafen.zone.app.krillapp.project.diagram

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import kotlinx.coroutines.launch
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.shared.isMobile
import ixdafen.zone.shared.krillapp.project.diagram.DiagramMetaData
import ixdafen.zone.shared.krillapp.server.ServerMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject

@Composable
fun EditDiagramContent(node: Node) {
    // Both services come from the Koin container; the manager supplies node state for reading and
    // saving, while nodeHttp is only handed to the upload helper.
    val nodeManager = koinInject<ClientNodeManager>()
    val nodeHttp = koinInject<NodeHttp>()
    // Scope tied to this composition, so coroutines launched from the buttons are cancelled when
    // the editor leaves the composition.
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    
    // A node whose metadata is not DiagramMetaData renders nothing, and because the return comes
    // before any remember, none of the state below is created for it.
    val meta = node.meta as? DiagramMetaData ?: return
    // Seeded from the node's metadata only once, because remember has no key. From then on, this
    // local state is the source of truth for the form.
    // The upload and the anchor card write to the state holders themselves.
    val metaHolder = remember { mutableStateOf(meta) }
    // Each holder and its delegated var name the same state: the var is used for reads and writes
    // in this function, and the holder is what gets passed to helpers that must write back.
    var metaState by metaHolder
    val svgContentHolder = remember { mutableStateOf<String?>(null) }
    var svgContentState by svgContentHolder
    // The loading flag has no separate holder because only this function changes it.
    var isLoadingState by remember { mutableStateOf(false) }
    val errorMessageHolder = remember { mutableStateOf<String?>(null) }
    var errorMessageState by errorMessageHolder
    val anchorsHolder = remember { mutableStateOf<List<DiagramAnchor>>(emptyList()) }
    var anchorsState by anchorsHolder
    val isUploadingHolder = remember { mutableStateOf(false) }
    var isUploadingState by isUploadingHolder
    val textElementWarningHolder = remember { mutableStateOf<String?>(null) }
    var textElementWarningState by textElementWarningHolder
    
    // Get host server node for file upload
    val host = nodeManager.readNodeState(node.host).collectAsState().value
    // Null when the host node's metadata is not ServerMetaData, which keeps the upload button
    // disabled; collectAsState recomposes this when the host node's state changes.
    val hostMeta = host.meta as? ServerMetaData
    
    // Get parent for file upload
    val parent = node.parent
    // Recomputed only when node.parent differs between recompositions; a null result also keeps
    // the upload button disabled.
    val projectId = remember(parent) {
        findProjectId(node, nodeManager)
    }
    
    // Save edited metadata back to the node
    LaunchedEffect(metaState) {
        // Keyed on the whole metadata value, so it runs once at first composition and again after
        // every keystroke or element removal. The node is re-read from the manager and only its
        // meta is replaced, so its other fields keep their latest values. When the node is not
        // available, the edit is not saved.
        if (nodeManager.nodeAvailable(node.id)) {
            val currentNode = nodeManager.readNodeState(node.id).value
            nodeManager.edited(currentNode.copy(meta = metaState))
        }
    }
    
    // Auto-preview when source changes
    LaunchedEffect(metaState.source) {
        // Runs at first composition and each time the source text changes, and Compose cancels the
        // previous run's coroutine when the key changes. A blank source starts no load and leaves
        // any earlier preview, anchors and error as they were.
        if (metaState.source.isNotBlank()) {
            // On success the SVG text and the anchors parsed from it are stored and the error is
            // cleared. On failure the message is stored and content and anchors are cleared, which
            // removes the preview card.
            loadSvg(
                url = metaState.source,
                onLoading = { isLoadingState = true },
                onSuccess = { content ->
                    svgContentState = content
                    anchorsState = parseAnchors(content)
                    isLoadingState = false
                    errorMessageState = null
                },
                onError = { error ->
                    errorMessageState = error
                    isLoadingState = false
                    svgContentState = null
                    anchorsState = emptyList()
                }
            )
        }
    }
    
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM),
        horizontalAlignment = Alignment.Start
    ) {
        // Each change copies the metadata with one field replaced, and that new value triggers the
        // save effect.
        OutlinedTextField(
            value = metaState.name,
            onValueChange = { metaState = metaState.copy(name = it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Name") },
            placeholder = { Text("Diagram name") }
        )

        OutlinedTextField(
            value = metaState.description,
            onValueChange = { metaState = metaState.copy(description = it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Description") },
            placeholder = { Text("Diagram description") },
            minLines = 2
        )

        // Source URL with file upload button
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
            verticalAlignment = Alignment.Top
        ) {
            // Each keystroke here triggers both effects, so the metadata is saved and a load
            // starts for every intermediate URL typed.
            OutlinedTextField(
                value = metaState.source,
                onValueChange = { metaState = metaState.copy(source = it) },
                modifier = Modifier.weight(1f),
                label = { Text("Source") },
                placeholder = { Text("SVG URL") },
                supportingText = { Text("Location of the SVG file") }
            )
            
            // isMobile decides whether the upload button exists at all; on mobile, the source can
            // only be set by typing a URL.
            val mobile = isMobile()
            
            // File upload button (not shown on mobile)
            if (!mobile) {
                // Enabled only while no upload is running, the host carries ServerMetaData and a
                // project id was found.
                Button(
                    onClick = {
                        scope.launch {
                            // Receives the holders rather than their values, so the helper itself
                            // can set the uploading flag, warning, error, metadata, content and
                            // anchors; any metadata it writes is saved by the same effect as typed
                            // edits.
                            uploadDiagramSvg(
                                hostMeta,
                                projectId,
                                nodeHttp,
                                host,
                                errorMessageHolder,
                                textElementWarningHolder,
                                isUploadingHolder,
                                metaHolder,
                                svgContentHolder,
                                anchorsHolder
                            )
                        }
                    },
                    modifier = Modifier.padding(top = CommonLayout.PADDING_SMALL),
                    enabled = !isUploadingState && hostMeta != null && projectId != null
                ) {
                    // The label follows the uploading flag, which the upload helper sets through
                    // its holder.
                    Text(if (isUploadingState) "Uploading..." else "Upload SVG")
                }
            }
        }

        // Text element warning
        textElementWarningState?.let { warning ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.tertiaryContainer
                )
            ) {
                // The warning card appears only while the warning holder is non-null, and within
                // this composable only the upload helper receives that holder.
                Text(
                    text = warning,
                    modifier = Modifier.padding(CommonLayout.PADDING_MEDIUM),
                    color = MaterialTheme.colorScheme.onTertiaryContainer,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

        // Preview button
        Button(
            onClick = {
                scope.launch {
                    // Setting the flag and clearing the error before the call disables the button
                    // and hides the error card at once. This load runs in the composition scope,
                    // not in the source-keyed effect, so later source edits do not cancel it.
                    isLoadingState = true
                    errorMessageState = null
                    // Uses the same callbacks as the automatic preview. The button is disabled
                    // while the source is blank or a load is running, so repeated clicks cannot
                    // start parallel loads from here.
                    loadSvg(
                        url = metaState.source,
                        onLoading = { isLoadingState = true },
                        onSuccess = { content ->
                            svgContentState = content
                            anchorsState = parseAnchors(content)
                            isLoadingState = false
                            errorMessageState = null
                        },
                        onError = { error ->
                            errorMessageState = error
                            isLoadingState = false
                            svgContentState = null
                            anchorsState = emptyList()
                        }
                    )
                }
            },
            enabled = metaState.source.isNotBlank() && !isLoadingState
        ) {
            Text(if (isLoadingState) "Loading..." else "Preview SVG")
        }

        // Error display
        errorMessageState?.let { error ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.errorContainer
                )
            ) {
                Text(
                    text = error,
                    modifier = Modifier.padding(CommonLayout.PADDING_MEDIUM),
                    color = MaterialTheme.colorScheme.onErrorContainer,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

        // SVG Preview
        svgContentState?.let { _ ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_MEDIUM)
            ) {
                // The card exists only while SVG content is set; EditDiagramCardContent reads the
                // content from the holder, not from this lambda's ignored parameter.
                Column(
                    modifier = Modifier.padding(CommonLayout.PADDING_MEDIUM),
                    verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)
                ) {
                    // Gets the same metadata holder that the form fields write to, so changes made
                    // inside the card and typed edits work on one value and pass through one save
                    // effect.
                    EditDiagramCardContent(
                        nodeManager = nodeManager,
                        svgContentState = svgContentHolder,
                        anchorsState = anchorsHolder,
                        metaState = metaHolder
                    )
                    
                    // Display referenced nodes below SVG
                    if (metaState.elements.isNotEmpty()) {
                        // Shown only when there are elements. It sits inside the preview card, so
                        // referenced elements are hidden whenever no SVG content is loaded, even
                        // if the metadata holds some.
                        Column(
                            verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                            modifier = Modifier.padding(top = CommonLayout.PADDING_SMALL)
                        ) {
                            Text("Referenced Nodes:")
                            // Rows are drawn in list order with no key, so each removal recomposes
                            // the rows by position.
                            metaState.elements.forEach { element ->
                                Card(
                                    modifier = Modifier.fillMaxWidth(),
                                    colors = CardDefaults.cardColors(
                                        containerColor = MaterialTheme.colorScheme.surfaceVariant
                                    )
                                ) {
                                    Row(
                                        modifier = Modifier.padding(CommonLayout.PADDING_SMALL),
                                        horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // For example, ref n1 at x 10 and y 20 reads "node (n1,
                                        // pos: 10,20)".
                                        Text(
                                            text = "node (${element.ref}, pos: ${element.x},${element.y})",
                                            modifier = Modifier.weight(1f),
                                            style = MaterialTheme.typography.bodyMedium
                                        )
                                        // Removal filters by ref, so every element sharing the
                                        // clicked element's ref is removed. With refs a, b, a,
                                        // deleting either a leaves only b. The new metadata is
                                        // then saved by the save effect.
                                        IconButton(
                                            onClick = {
                                                // Delete from array
                                                metaState = metaState.copy(
                                                    elements = metaState.elements.filter { it.ref != element.ref }
                                                )
                                            }
                                        ) {
                                            Text("×")
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
