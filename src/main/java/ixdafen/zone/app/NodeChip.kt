/*
 * Shared building blocks for node chips in a Compose UI: a number formatter, a label resolver that
 * reads a source node's live state from the injected ClientNodeManager, and an asynchronous
 * feature lookup. NodeChipScaffold draws the rounded surface with the node type's icon ahead of
 * the slot content, and its configured flag picks between secondary-container and surface-variant
 * colours. TitledChip ties these together: it loads the feature, treats a non-blank detail as
 * configured, and shows the type title above either the detail or the feature's short description.
 */
package ixdafen.zone.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import co.touchlab.kermit.Logger
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.feature.IxdafenFeature
import ixdafen.zone.shared.feature.featureLoader
import ixdafen.zone.shared.feature.resourceName
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.node.name
import org.koin.compose.koinInject

private val chipLogger = Logger.withTag("NodeChip")

/** Kotlin's double-to-string always includes a fraction ("42.0"); strip it for whole values. */
internal fun Double.chipNumber(): String =
    if (this == toLong().toDouble()) toLong().toString() else toString()

/** The label for a data source: the name of the first input's node ("source" if it has none), or [value] if there are no inputs. */
internal @Composable
fun dataSourceOrValueLabel(inputs: List<NodeIdentity>, value: Double): String {
    // Only the first input is used, and the early return skips the injection and state collection
    // when there are none, so no inputs with value 3.0 gives "3".
    val ref = inputs.firstOrNull() ?: return value.chipNumber()
    val nodeManager = koinInject<ClientNodeManager>()
    // collectAsState starts at null, so the label reads "source" until the node's state first
    // emits a value, and stays so while that value is null.
    val source = nodeManager.readNodeStateOrNull(ref.nodeId).collectAsState(null).value
    return source?.name() ?: "source"
}

/**
 * Returns a state that holds null until featureLoader finishes for the type; a new type makes a
 * fresh null state and restarts the load. When the load throws, the error is logged and the state
 * stays null, so callers must handle a missing feature.
 */
@Composable
internal fun rememberFeature(type: IxdafenApp): State<IxdafenFeature?> {
    val feature = remember(type) { mutableStateOf<IxdafenFeature?>(null) }
    LaunchedEffect(type) {
        try {
            feature.value = featureLoader(type)
        } catch (e: Exception) {
            chipLogger.e(e) { "Error loading feature for ${type.resourceName()}" }
        }
    }
    return feature
}

@Composable
internal fun NodeChipScaffold(
    type: IxdafenApp,
    configured: Boolean = true,
    content: @Composable RowScope.() -> Unit
) {
    val shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_SMALL)
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = shape,
        color = if (configured) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surfaceVariant
    ) {
        Row(
            modifier = Modifier.padding(CommonLayout.PADDING_SMALL, CommonLayout.PADDING_EXTRA_SMALL),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(CommonLayout.PADDING_EXTRA_SMALL)
        ) {
            // The type's icon is always the first item in the row, separated from the content by
            // the extra-small gap.
            type.getIcon().invoke()
            content()
        }
    }
}

/**
 * Wraps the body slot of a chip in a rounded [Card] so its content
 * reads as an input field. Set [wrapInContainer] = false to render the
 * content directly, without a container.
 */
@Composable
internal fun ChipBodyContainer(
    wrapInContainer: Boolean = true,
    content: @Composable () -> Unit
) {
    if (wrapInContainer) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = CommonLayout.INPUT_MIN_HEIGHT),
            shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_MEDIUM)
        ) { content() }
    } else {
        content()
    }
}

@Composable
internal fun TitledChip(
    node: Node,
    detail: String? = null
) {
    val feature by rememberFeature(node.type)
    // A null, empty or whitespace-only detail marks the chip unconfigured, which switches both the
    // surface colour and the label colour to the surface-variant pair.
    val configured = !detail.isNullOrBlank()
    val labelColor =
        if (configured) MaterialTheme.colorScheme.onSecondaryContainer else MaterialTheme.colorScheme.onSurfaceVariant
    NodeChipScaffold(node.type, configured) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = node.type.title(),
                color = labelColor,
                style = MaterialTheme.typography.labelLarge
            )
            // A blank detail falls back to the feature's short description; with detail "  " and
            // the feature still loading, no second line shows until the feature arrives.
            val description = detail?.takeIf { it.isNotBlank() } ?: feature?.shortDescription
            if (!description.isNullOrBlank()) {
                Text(
                    text = description,
                    color = labelColor,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
