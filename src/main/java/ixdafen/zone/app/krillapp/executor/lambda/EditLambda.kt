/*
 * Renders and edits the metadata of a lambda source node, both as a compact chip and as a full
 * editor. The editor keeps a working copy of LambdaSourceMetaData in Compose state. Each change to
 * the filename, tags or inputs replaces that copy with a copy(), and an effect keyed on it writes
 * the copy back into the node through ClientNodeManager.edited. Tags map a tag name to a data
 * point node id. A second effect reads each id's node state into a shared map, and TagCard reads
 * that map to show the linked node, a spinner or an error. Adding a tag takes two steps: type a
 * name in the form, then pick a node in a picker that replaces the form until it closes.
 */
package ixdafen.zone.app.krillapp.executor.lambda

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.flow.StateFlow
import ixdafen.composeapp.generated.resources.Res
import ixdafen.composeapp.generated.resources.datapoint_tags
import ixdafen.composeapp.generated.resources.datapoint_tags_description
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.EmojiText
import ixdafen.zone.app.ChipBodyContainer
import ixdafen.zone.app.NodeChipScaffold
import ixdafen.zone.app.getIcon
import ixdafen.zone.app.krillapp.executor.InputNodeSelectorSection
import ixdafen.zone.app.krillapp.executor.SourceListWithBackNavigation
import ixdafen.zone.app.krillapp.executor.SourceNodeReference
import ixdafen.zone.app.krillapp.executor.executorTextFieldColors
import ixdafen.zone.shared.krillapp.executor.lambda.LambdaSourceMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

/**
 * Displays a compact chip for a LambdaSource node, showing its source and script filename
 */
@Composable
fun LambdaChip(node: Node) {
    val nodeManager = koinInject<ClientNodeManager>()
    // A node whose meta is some other type gets no chip at all, because the early return leaves
    // the composable empty.
    val lambdaSource = node.meta as? LambdaSourceMetaData ?: return

    NodeChipScaffold(
        node.type
    ) {
        // Passes wrapInContainer = false, while the editor uses the default of true, so the chip
        // and the editor share this content but differ in the container around it.
        LambdaConfigDisplayContent(
            lambdaSource = lambdaSource,
            nodeManager = nodeManager,
            wrapInContainer = false
        )
    }
}

@Composable
fun EditLambda(node: Node) {
    EditLambdaContent(node)
}

@Composable
private fun EditLambdaContent(node: Node) {
    val nodeManager = koinInject<ClientNodeManager>()
    // The hard cast throws if the node's meta is not LambdaSourceMetaData, so only lambda source
    // nodes may be passed in. remember has no key, so the working copy is taken once from the node
    // seen on first composition, and a later node argument does not replace it.
    var lambdaSource by remember { mutableStateOf(node.meta as LambdaSourceMetaData) }

    // Tag management state
    var newTagName by remember { mutableStateOf("") }
    // While this is true, the early return below shows only the picker, and newTagName keeps the
    // name typed before the picker opened.
    var showTagDataPointPicker by remember { mutableStateOf(false) }
    // Cache from data point id to its node flow, with three states that TagCard reads: no key
    // means still loading, a null value means the read threw, and a flow means loaded.
    val tagDataPoints = remember { mutableStateMapOf<String, StateFlow<Node>?>() }

    // Push every edit of the metadata back to the node manager
    LaunchedEffect(lambdaSource) {
        // This also runs on first composition, which pushes the unchanged meta once. The latest
        // node state is read and only meta is replaced, so the other node fields keep the
        // manager's current values. If the node is no longer available, nothing is sent.
        if (nodeManager.nodeAvailable(node.id)) {
            nodeManager.edited(
                nodeManager.readNodeState(node.id).value.copy(meta = lambdaSource)
            )
        }
    }

    // Load tag datapoint nodes
    val swarm by nodeManager.swarm.collectAsState()
    // The collected swarm value is never read here; it serves only as an effect key.
    LaunchedEffect(lambdaSource.tags, swarm) {
        // Keyed on the tags map and the manager's node ids: every copy() with a new map, and every
        // node arriving or leaving, restarts this effect. Ids not yet read, or whose read failed,
        // are read again here.
        lambdaSource.tags.values.forEach { datapointId ->
            if (tagDataPoints[datapointId] == null) {
                // A failed read is stored as null, and TagCard shows that the data point is missing.
                val flow = try { nodeManager.readNodeState(datapointId) } catch (e: Exception) { null }
                // Example: with tags {a: n1, b: n1}, both tags point at n1. The first pass stores
                // n1's flow, so the second pass finds a non-null entry and skips the read.
                tagDataPoints[datapointId] = flow
            }
        }
    }

    // Show datapoint picker when selecting tag source
    if (showTagDataPointPicker) {
        // onBack clears the typed name, so cancelling discards the pending tag. onNodeSelected
        // stores the node under newTagName. The Add button opens the picker only for a non-blank
        // name that is not yet a key, and the form is hidden while the picker is open, so this
        // never overwrites an existing tag.
        SourceListWithBackNavigation(
            title = "Select Tag Data Point",
            onBack = {
                showTagDataPointPicker = false
                newTagName = ""
            },
            onNodeSelected = { nodeId ->
                val updatedTags = lambdaSource.tags.toMutableMap()
                updatedTags[newTagName] = nodeId
                lambdaSource = lambdaSource.copy(tags = updatedTags)
                newTagName = ""
                showTagDataPointPicker = false
            }
        )
        // Returning here skips the whole form while the picker is open. The remembered state above
        // survives, so closing the picker brings the form back as it was.
        return
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM),
        horizontalAlignment = Alignment.Start
    ) {
        // Display current configuration
        LambdaConfigDisplayContent(
            lambdaSource = lambdaSource,
            nodeManager = nodeManager
        )

        // Filename input
        val textFieldColors = executorTextFieldColors()

        // Each keystroke produces a new copy, and each copy restarts the write-back effect, which
        // sends one edit to the node manager per change.
        OutlinedTextField(
            label = { Text("Python Script Filename") },
            placeholder = { Text("script.py") },
            supportingText = { Text("Name of the Python script to run") },
            value = lambdaSource.filename,
            onValueChange = { lambdaSource = lambdaSource.copy(filename = it) },
            modifier = Modifier.fillMaxWidth(),
            colors = textFieldColors,
        )

        // Tags section
        Spacer(modifier = Modifier.height(CommonLayout.SPACING_SMALL))
        Text(
            stringResource(Res.string.datapoint_tags),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.titleSmall
        )

        Text(
            text = stringResource(Res.string.datapoint_tags_description),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )

        // List existing tags
        if (lambdaSource.tags.isNotEmpty()) {
            Column(
                verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                horizontalAlignment = Alignment.Start
            ) {
                // Each tag's remove callback captures that tag's name and id. Removing a tag also
                // drops its id from the cache. If another tag still links the same id, the
                // tags-keyed effect reads that id again, and that card briefly shows the spinner.
                lambdaSource.tags.forEach { (tagName, datapointId) ->
                    TagCard(
                        tagName = tagName,
                        datapointId = datapointId,
                        tagDataPoints = tagDataPoints,
                        onRemove = {
                            val updatedTags = lambdaSource.tags.toMutableMap()
                            updatedTags.remove(tagName)
                            lambdaSource = lambdaSource.copy(tags = updatedTags)
                            tagDataPoints.remove(datapointId)
                        }
                    )
                }
                Spacer(modifier = Modifier.height(CommonLayout.SPACING_SMALL))
            }
        }

        // Add new tag
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The name is used exactly as typed, without trimming. With tag temp already present,
            // temp followed by a trailing space is still accepted as a new key.
            OutlinedTextField(
                label = { Text("Tag Name") },
                placeholder = { Text("tag_name") },
                value = newTagName,
                onValueChange = { newTagName = it },
                modifier = Modifier.weight(1f),
                colors = textFieldColors,
                singleLine = true
            )

            // The button is enabled only for a non-blank name that is not already a key, and
            // onClick repeats the same check. Example: with tags {temp: n1}, typing temp disables
            // the button, and a name made only of spaces counts as blank and disables it too.
            Button(
                onClick = {
                    if (newTagName.isNotBlank() && !lambdaSource.tags.containsKey(newTagName)) {
                        showTagDataPointPicker = true
                    }
                },
                enabled = newTagName.isNotBlank() && !lambdaSource.tags.containsKey(newTagName)
            ) {
                Text("Add")
            }
        }

        // Input selection
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

        // The selector hands back the whole new input list, which replaces inputs in a fresh copy
        // and so triggers the write-back effect.
        InputNodeSelectorSection(
            selectedInputs = lambdaSource.inputs,
            nodeManager = nodeManager,
            onInputsChange = { updatedInputs ->
                lambdaSource = lambdaSource.copy(inputs = updatedInputs)
            }
        )
    }
}

/**
 * Display a row containing a lambda source configuration
 */
@Composable
fun LambdaRow(id: String) {
    val nodeManager = koinInject<ClientNodeManager>()
    // Renders nothing for an id that the manager does not have. The node is read here as a
    // one-time .value snapshot and is not collected.
    if (nodeManager.nodeAvailable(id)) {
        val source = nodeManager.readNodeState(id).value
        LambdaChip(source)
    }
}

/**
 * Lambda configuration display: source node, script filename, configuration hints and tag count
 */
@Composable
private fun LambdaConfigDisplayContent(
    lambdaSource: LambdaSourceMetaData,
    nodeManager: ClientNodeManager,
    wrapInContainer: Boolean = true
) {
    // The chip passes false and the editor passes the default of true; otherwise both show the
    // same content.
    ChipBodyContainer(wrapInContainer) {
        Column(
            modifier = Modifier.padding(CommonLayout.PADDING_MEDIUM),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Source node and filename badge
            Row(
                horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Show the input node if available
                if (lambdaSource.inputs.isNotEmpty()) {
                    // Only the first input is shown, even when several inputs are selected.
                    SourceNodeReference(
                        lambdaSource.inputs.first().nodeId,
                        nodeManager,
                        "In"
                    )

                    EmojiText(
                        "\u27a1\ufe0f",
                        style = MaterialTheme.typography.titleMedium,
                    )
                }

                // Filename badge with Python emoji
                Surface(
                    shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_SMALL),
                    color = MaterialTheme.colorScheme.tertiaryContainer
                ) {
                    Row(
                        modifier = Modifier.padding(
                            horizontal = CommonLayout.PADDING_SMALL,
                            vertical = CommonLayout.PADDING_EXTRA_SMALL
                        ),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(CommonLayout.PADDING_EXTRA_SMALL)
                    ) {
                        EmojiText(
                            "\ud83d\udc0d",
                            style = MaterialTheme.typography.labelMedium
                        )
                        // An empty filename shows script.py as a placeholder at 60% alpha, so it
                        // reads as unset rather than as a real name.
                        Text(
                            text = lambdaSource.filename.ifEmpty { "script.py" },
                            style = MaterialTheme.typography.labelMedium,
                            color = if (lambdaSource.filename.isEmpty())
                                MaterialTheme.colorScheme.onTertiaryContainer.copy(alpha = 0.6f)
                            else
                                MaterialTheme.colorScheme.onTertiaryContainer
                        )
                    }
                }
            }

            // Configuration hints
            if (lambdaSource.inputs.isEmpty() && lambdaSource.filename.isEmpty()) {
                // Shown only when neither an input nor a filename is set. With a filename but no
                // input, the shorter hint below appears instead.
                Spacer(modifier = Modifier.height(CommonLayout.SPACING_SMALL))
                Text(
                    "Configure: [Input] \u2192 Python Script \u2192 [Output]",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            } else if (lambdaSource.inputs.isEmpty()) {
                // This branch is reached only when a filename is set and there are no inputs. When
                // at least one input is selected, neither hint is shown.
                Spacer(modifier = Modifier.height(CommonLayout.PADDING_EXTRA_SMALL))
                EmojiText(
                    "\ud83d\udd0d Select a source data point for script input",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // Tag count indicator
            if (lambdaSource.tags.isNotEmpty()) {
                Spacer(modifier = Modifier.height(CommonLayout.PADDING_EXTRA_SMALL))
                // The plural s is added only for counts above one: 1 gives "1 tag" and 2 gives "2
                // tags". A count of zero never reaches this line because of the isNotEmpty check.
                EmojiText(
                    "\ud83c\udff7\ufe0f ${lambdaSource.tags.size} tag${if (lambdaSource.tags.size > 1) "s" else ""} configured",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * Tag card showing tag name, the linked data point and a remove button
 */
@Composable
private fun TagCard(
    tagName: String,
    datapointId: String,
    tagDataPoints: Map<String, StateFlow<Node>?>,
    onRemove: () -> Unit
) {
    // The card only reads the cache and never loads anything itself. It recomposes as the editor's
    // effect fills the map passed in.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(CommonLayout.PADDING_MEDIUM),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = tagName,
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.primary
                )

                // Null means the id has no loaded flow yet (no key) or its read failed (a key).
                val flow = tagDataPoints[datapointId]

                if (flow != null) {
                    Row(
                        modifier = Modifier.padding(top = CommonLayout.PADDING_TOP_TIGHT),
                        horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Collecting the flow inside the card keeps the icon and the name current
                        // as the linked node changes.
                        val node = flow.collectAsState().value
                        val icon = getIcon(node)
                        icon.invoke()
                        // The name comes from the meta of whatever node was tagged.
                        Text(
                            text = node.meta.name,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                } else if (datapointId in tagDataPoints) {
                    // The key is present with a null value, which means the read for this id
                    // threw.
                    Text("Data point not found", color = MaterialTheme.colorScheme.error)
                } else {
                    // There is no key yet, so the effect has not yet reached this id.
                    CircularProgressIndicator(
                        modifier = Modifier
                            .padding(top = CommonLayout.PADDING_TOP_TIGHT)
                            .size(CommonLayout.ICON_SIZE_SMALL),
                        strokeWidth = CommonLayout.STROKE_WIDTH_THIN
                    )
                }
            }

            // onRemove comes from the editor, which updates both the tags map and the cache.
            Button(
                onClick = onRemove,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.errorContainer,
                    contentColor = MaterialTheme.colorScheme.onErrorContainer
                )
            ) {
                Text("Remove")
            }
        }
    }
}
