package ixdafen.zone.app.krillapp.datapoint

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import kotlin.time.Clock

import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.getIcon
import ixdafen.zone.app.krillapp.executor.InputNodeSelectorSection
import ixdafen.zone.app.ui.HorizontalOptionSelector
import ixdafen.zone.app.ui.ManualEntry
import ixdafen.zone.app.ui.NamePill
import ixdafen.zone.app.ui.SectionHeading
import ixdafen.zone.app.ui.TimestampText
import ixdafen.zone.shared.getInstallId
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.datapoint.DataType
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.krillapp.server.ServerMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.node.snapshotColorArgb

import org.koin.compose.koinInject

/**
 * Compact chip view of a datapoint's current state.
 * Editing lives in [EditDataPoint]; this view only reflects the value.
 */
@Composable
fun DataPointChip(node: Node) {
    val nodeManager = koinInject<ClientNodeManager>()
    // Shows nothing until the node is available in the manager.
    if (!nodeManager.nodeAvailable(node.id)) return
    DataPointRow(id = node.id, showManualEntry = false)
}

/**
 * Compact state display — the [DataPointMetaData.name] pill above the
 * node's icon, so nodes in a list can be told apart.
 */
@Composable
fun DataPointStateView(node: Node) {
    val nodeManager = koinInject<ClientNodeManager>()
    if (!nodeManager.nodeAvailable(node.id)) return
    val nodeState = nodeManager.readNodeState(node.id).collectAsState()
    // Shows nothing when the node's meta is not a DataPointMetaData.
    val data = nodeState.value.meta as? DataPointMetaData ?: return
    Column(
        modifier = Modifier.padding(4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // An empty name draws no pill, and only the icon is shown.
        if (data.name.isNotEmpty()) {
            NamePill(data.name)
        }
        // Fixed-size slot with the icon centred inside it.
        Box(
            modifier = Modifier.size(48.dp),
            contentAlignment = Alignment.Center
        ) { getIcon(node).invoke() }
    }
}

/**
 * Icon plus name. With showManualEntry, it also shows a retention label and a value display that
 * depends on the data type.
 */
@Composable
fun DataPointRow(id: String, showManualEntry: Boolean) {
    val nodeManager = koinInject<ClientNodeManager>()
    // Shows nothing if the node is unavailable or its meta is not DataPointMetaData.
    if (!nodeManager.nodeAvailable(id)) return
    val nodeState = nodeManager.readNodeState(id).collectAsState()
    val node = nodeState.value
    val data = node.meta as? DataPointMetaData ?: return
    // A snapshot that isn't numeric is shown to ManualEntry as 0.0.
    val snapshotValue = data.snapshot.value.toDoubleOrNull() ?: 0.0
    Row(verticalAlignment = Alignment.CenterVertically) {
        getIcon(node).invoke()
        if (showManualEntry) {
            Column() {
         Row(verticalAlignment = Alignment.Top) {
             Text(
                 data.name,
                 modifier = Modifier.padding(4.dp),
                 color = MaterialTheme.colorScheme.primary,
                 textDecoration = TextDecoration.Underline,
             )
         }
         // No label is drawn when retentionLabel gives null for this maxAge.
         retentionLabel(data.maxAge)?.let { label ->
             Text(
                 text = label,
                 color = MaterialTheme.colorScheme.onSurfaceVariant,
                 style = MaterialTheme.typography.labelSmall,
             )
         }
         Row(verticalAlignment = Alignment.Top) {
             // This when covers every DataType; adding a new type needs a new branch here.
             when (data.dataType) {
                 DataType.TEXT, DataType.JSON -> {
                     Text(data.snapshot.value)
                 }

                 DataType.DIGITAL -> {
                     // The state is shown by the node's icon alone.
                 }

                 DataType.DOUBLE -> {
                     ManualEntry(
                         node = node,
                         value = snapshotValue,
                         showSaveButton = true,
                         callback = {}
                     )
                 }

                 DataType.COLOR -> {
                     // Render the current snapshot colour as a small filled swatch.
                     val argb = snapshotColorArgb(node)
                     Box(
                         Modifier
                             .size(24.dp)
                             .background(Color(argb.toInt()), CircleShape)
                     )
                 }
             }
         }

            }
        } else {
            Text(data.name,
                color = MaterialTheme.colorScheme.primary,
                textDecoration = TextDecoration.Underline,)
        }
    }
}

@Composable
fun EditDataPoint(node: Node) {
        val nodeManager = koinInject<ClientNodeManager>()
        // Unkeyed remember: meta is read from node.meta once and then owned by this screen. A
        // later change to the node passed in does not reset it. The cast throws if the meta is not
        // DataPointMetaData.
        var meta by remember { mutableStateOf(node.meta as DataPointMetaData) }
        // Runs on first composition and again each time meta changes. Every edit pushes the node's
        // current state with only meta replaced, keeping the node's own snapshot when it is newer
        // than the one in meta (a value set by a source or the 1/0 buttons meanwhile). Nothing is
        // pushed once the node stops being available.
        LaunchedEffect(meta) { if(nodeManager.nodeAvailable(node.id)) nodeManager.readNodeState(node.id).value.let { current -> nodeManager.edited(current.copy(meta = meta.copy(snapshot = maxOf(meta.snapshot, (current.meta as? DataPointMetaData)?.snapshot ?: meta.snapshot, compareBy { it.timestamp })))) } }
    // When a data source input exists, manual value entry is disabled in
    // favour of the source input editing below.
    var hasDataSource by remember(node.id) { mutableStateOf(false) }
    // Checks against node.copy(meta = meta), so inputs that have just been picked count at once.
    // Keying on meta.inputs re-runs it whenever inputs are added or removed.
    LaunchedEffect(node.id, meta.inputs) {
        hasDataSource = nodeManager.hasDataSourceInput(node.copy(meta = meta))
    }
    DataPointChip(node)
    Text(
        "You can right click or long press this node to add other nodes as its data source it will read from when invoked — or enter data manually here.",
        modifier = Modifier.fillMaxWidth().padding(vertical = CommonLayout.PADDING_SMALL),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
    OutlinedTextField(
        meta.name,
        { meta = meta.copy(name = it) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Name") },
        placeholder = { Text("Enter a name") }
    )
    if (meta.dataType == DataType.DOUBLE) {
        OutlinedTextField(
            meta.precision.toString(),
            { value -> value.toIntOrNull()?.let { meta = meta.copy(precision = it) } },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Precision") },
            placeholder = { Text("Decimal places") }
        )
        OutlinedTextField(
            meta.unit,
            { meta = meta.copy(unit = it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Unit") },
            placeholder = { Text("Enter a unit") }
        )
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            SectionHeading("Data Type", Modifier.padding(bottom = CommonLayout.PADDING_SMALL))
            // Sorting by name gives an alphabetical order that does not depend on the enum
            // declaration order.
            HorizontalOptionSelector(DataType.entries.sortedBy { it.name }, meta.dataType) { meta = meta.copy(dataType = it) }
        }
    }
    // hasDataSource starts false and is only set after the effect runs, so manual entry can show
    // briefly before switching off.
    if (hasDataSource) {
        // Manual value entry is disabled — the value comes from the data source
        // input below. Removing the source input re-enables manual entry.
        Text(
            "This DataPoint reads its value from a data source input below — manual entry is disabled. Remove the source input to enter values manually.",
            modifier = Modifier.fillMaxWidth().padding(vertical = CommonLayout.PADDING_SMALL),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    } else {
    when (meta.dataType) {
        DataType.TEXT, DataType.JSON -> {
            OutlinedTextField(
                value = meta.snapshot.value,
                onValueChange = {
                    meta = meta.copy(snapshot = Snapshot(Clock.System.now().toEpochMilliseconds(), it))
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Value") },
                placeholder = { Text("Enter a value") },
                minLines = 10
            )
        }

        DataType.DIGITAL -> {
            val installId = getInstallId().invoke()
            // The 1/0 buttons show only when this install hosts the node. On other hosts a DIGITAL
            // point has no manual control here.
            if (node.host == installId) {
                // These post a snapshot straight to the node manager instead of going through
                // meta, on the node as it is stored now, and then fold the value into meta, so
                // edits made in this editor and the new value are both kept.
                // Remembering them keyed on nodeManager and node keeps the lambdas stable across
                // recompositions.
                val onPressOne = remember(nodeManager, node) {
                    { Snapshot(Clock.System.now().toEpochMilliseconds(), "1").let { nodeManager.postSnapshot(nodeManager.readNodeState(node.id).value, it); meta = meta.copy(snapshot = it) } }
                }
                val onPressZero = remember(nodeManager, node) {
                    { Snapshot(Clock.System.now().toEpochMilliseconds(), "0").let { nodeManager.postSnapshot(nodeManager.readNodeState(node.id).value, it); meta = meta.copy(snapshot = it) } }
                }
             Row(
                 modifier = Modifier.fillMaxWidth(),
                 horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM)
             ) {
                 Button(
                     onClick = onPressOne,
                     modifier = Modifier.weight(1f)
                 ) {
                     Text("1")
                 }
                 Button(
                     onClick = onPressZero,
                     modifier = Modifier.weight(1f),
                     // Neutral surface tone for the "0" button.
                     colors = ButtonDefaults.buttonColors(
                         containerColor = MaterialTheme.colorScheme.surfaceVariant,
                         contentColor = MaterialTheme.colorScheme.onSurfaceVariant
                     )
                 ) {
                     Text("0")
                 }
             }
            }
        }

        DataType.DOUBLE -> {
            // The field keeps what is typed, so it can be cleared or start with a minus; only a
            // number becomes the value.
            var text by remember { mutableStateOf(meta.snapshot.value) }
            OutlinedTextField(
                value = text,
                onValueChange = {
                    text = it
                    try {
                        meta = meta.copy(snapshot = Snapshot(Clock.System.now().toEpochMilliseconds(), it.toDouble()))
                    } catch (e: Exception) { /* ignore non-numeric */ }
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Value") },
                placeholder = { Text("Enter a number") }
            )
        }

        DataType.COLOR -> {
            // RGB colour picker: one slider per channel + a live preview swatch.
            // The snapshot value holds the colour as a decimal integer 0xRRGGBB;
            // the sliders are local state and are folded into [meta] on change.
            val initial = try { meta.snapshot.value.toLong() and 0xFFFFFF } catch (e: Exception) { 0L }
            // The channels are remembered without a key, so they are seeded once. They do not
            // follow snapshot changes made outside these sliders.
            var r by remember { mutableStateOf(((initial shr 16) and 0xFF).toFloat()) }
            var g by remember { mutableStateOf(((initial shr 8) and 0xFF).toFloat()) }
            var b by remember { mutableStateOf((initial and 0xFF).toFloat()) }
            val swatch = Modifier
                .fillMaxWidth()
                .height(48.dp)
            // Alpha is forced to 0xFF so the swatch is always opaque. The slider floats are
            // truncated toward zero, so 127.9 shows as 127.
            val argb = (0xFF000000.toInt() or
                (r.toInt() shl 16) or
                (g.toInt() shl 8) or
                b.toInt())
            Box(swatch.background(Color(argb), RoundedCornerShape(8.dp)))
            Spacer(Modifier.height(8.dp))
            // Fixed red, green and blue colours for the channel labels and sliders.
            val redColor = Color(0xFFD32F2F)
            val greenColor = Color(0xFF388E3C)
            val blueColor = Color(0xFF1976D2)
            Text(
                "R: ${r.toInt()}",
                color = redColor,
                style = MaterialTheme.typography.labelMedium,
            )
            // r is set before packColor runs, so the packed value already includes the new red.
            // The green and blue handlers follow the same order.
            Slider(
                value = r,
                onValueChange = {
                    r = it
                    meta = meta.copy(
                        snapshot = Snapshot(
                            Clock.System.now().toEpochMilliseconds(),
                            packColor(r, g, b)
                        )
                    )
                },
                valueRange = 0f..255f,
                colors = SliderDefaults.colors(thumbColor = redColor, activeTrackColor = redColor),
            )
            Text(
                "G: ${g.toInt()}",
                color = greenColor,
                style = MaterialTheme.typography.labelMedium,
            )
            Slider(
                value = g,
                onValueChange = {
                    g = it
                    meta = meta.copy(
                        snapshot = Snapshot(
                            Clock.System.now().toEpochMilliseconds(),
                            packColor(r, g, b)
                        )
                    )
                },
                valueRange = 0f..255f,
                colors = SliderDefaults.colors(thumbColor = greenColor, activeTrackColor = greenColor),
            )
            Text(
                "B: ${b.toInt()}",
                color = blueColor,
                style = MaterialTheme.typography.labelMedium,
            )
            Slider(
                value = b,
                onValueChange = {
                    b = it
                    meta = meta.copy(
                        snapshot = Snapshot(
                            Clock.System.now().toEpochMilliseconds(),
                            packColor(r, g, b)
                        )
                    )
                },
                valueRange = 0f..255f,
                colors = SliderDefaults.colors(thumbColor = blueColor, activeTrackColor = blueColor),
            )
        }
    }
    }
    // Show when this data point's value was last set.
    TimestampText(meta.snapshot.timestamp, MaterialTheme.typography.labelSmall)
    Spacer(Modifier.height(8.dp))
    RetentionPicker(
        currentMaxAge = meta.maxAge,
        onChange = { meta = meta.copy(maxAge = it) },
    )
    Spacer(Modifier.height(8.dp))
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
    Spacer(Modifier.height(8.dp))
    InputNodeSelectorSection(
        selectedInputs = meta.inputs,
        nodeManager = nodeManager,
        onInputsChange = { meta = meta.copy(inputs = it) },
    )
    val nodeHttp = koinInject<NodeHttp>()
    // This reads the state of the node's host, not of the node itself. The export button appears
    // only when that host's meta is ServerMetaData.
    val serverState = nodeManager.readNodeState(node.host).collectAsState()
    if (serverState.value.meta is ServerMetaData) {
        val uriHandler = LocalUriHandler.current
        Spacer(Modifier.height(8.dp))
        // The URL is built on the press, so its time-windowed proof is fresh however long the
        // editor has been open.
        OutlinedButton(
            onClick = { uriHandler.openUri(nodeHttp.getDataExportUrl(serverState.value, node.id)) },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Export Data")
        }
    }
        Spacer(Modifier.height(8.dp))
}

/**
 * Pack an RGB triple ([0..255] per channel) into the decimal string
 * stored in [DataPointMetaData.snapshot].value.
 */
fun packColor(r: Float, g: Float, b: Float): String {
    // Masking with 0xFF keeps each channel in 0..255 before shifting. Example: r=255, g=128, b=0
    // gives 16711680 + 32768 + 0 = "16744448".
    val ri = (r.toInt() and 0xFF) shl 16
    val gi = (g.toInt() and 0xFF) shl 8
    val bi = b.toInt() and 0xFF
    return (ri or gi or bi).toString()
}
