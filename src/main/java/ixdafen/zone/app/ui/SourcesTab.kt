/*
 * Renders two Compose panels for a node: an Overview explanation built from a feature card that is
 * loaded by node type, and a Sources tab that edits the node's sources wiring.
 * NodeOverviewExplanation loads the feature in a LaunchedEffect keyed on the node type. It turns
 * the feature into a view-model with the pure buildSourcesExplanation, then lays out only the
 * sections that have content, followed by fixed contract text. SourcesTab shows
 * TargetingWiringEditor only when the node's meta is SourceMetaData. Each editor callback rebuilds
 * the meta with one wiring part changed, and persist submits it to ClientNodeManager on top of the
 * node's current state.
 */
package ixdafen.zone.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import co.touchlab.kermit.Logger

import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.krillapp.executor.TargetingWiringEditor
import ixdafen.zone.shared.feature.IxdafenFeature
import ixdafen.zone.shared.feature.featureLoader
import ixdafen.zone.shared.feature.resourceName
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeMetaData
import ixdafen.zone.shared.node.SourceMetaData
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.node.withWiring

import org.koin.compose.koinInject

/**
 * Tagged logger, used here only to report a failed feature load.
 */
private val logger = Logger.withTag("SourcesTab")

/** Contract copy for the "How sources & verbs work" explanation, shown in the Overview tab. */
internal const val SOURCES_PREAMBLE =
    "A source is an upstream node this node observes. When a source changes, every node that " +
        "lists it as a source is woken to re-evaluate itself."
/**
 * The verb and invoked-by texts are shown as fixed paragraphs after the sources text, in that
 * order, for every node.
 */
internal const val VERBS_PREAMBLE =
    "A verb is what happens when a node fires: EXECUTE runs the node's normal forward path; " +
        "RESET reverts it to its cleared state. The verb of the source that fired cascades " +
        "downstream — receivers apply the source's verb, not their own, so a single RESET upstream " +
        "clears a whole chain."
internal const val INVOKED_BY_PREAMBLE =
    "\"Invoked By\" selects which events wake this node: a source value changing, or a direct click."

/** Shown in the Sources tab for nodes that have no sources wiring. */
internal const val NO_SOURCES_NOTICE =
    "This node type does not observe sources — it has no wiring. It is configured entirely from " +
        "the Overview and Settings tabs."

// ============================================================
// Overview Tab
// ============================================================

/** View-model for the node Overview tab's explanation block. */
internal data class SourcesExplanation(
    val primaryFunction: String,
    val behavior: List<String>,
    val description: String,
    val reads: List<String>,
    val produces: List<String>,
    val showSourcesExplanation: Boolean,
)

/**
 * Build the Overview explanation view-model from a (possibly null) feature card. Pure & deterministic;
 * blank entries are dropped and text fields are trimmed.
 */
internal fun buildSourcesExplanation(
    feature: IxdafenFeature?,
    observesSources: Boolean,
): SourcesExplanation {
    /**
     * A missing feature or missing field collapses to an empty value, so the view-model never
     * holds nulls; a null feature yields empty strings and lists, with showSourcesExplanation
     * still taken from the argument.
     */
    val primary = (feature?.llmPurpose ?: "").trim()
    /**
     * List entries are filtered but not trimmed: ["  ", "Sends a value"] becomes ["Sends a
     * value"], while " x " is kept with its spaces.
     */
    val behavior = (feature?.llmBehavior ?: emptyList()).filter { it.isNotBlank() }
    val description = (feature?.description ?: "").trim()
    val reads = (feature?.llmInputs ?: emptyList()).filter { it.isNotBlank() }
    val produces = (feature?.llmOutputs ?: emptyList()).filter { it.isNotBlank() }
    return SourcesExplanation(
        primaryFunction = primary,
        behavior = behavior,
        description = description,
        reads = reads,
        produces = produces,
        showSourcesExplanation = observesSources,
    )
}

/**
 * Shows the snapshot for nodes that observe sources, then each feature-card section that has
 * content, then the fixed sources/verbs contract text.
 */
@Composable
fun NodeOverviewExplanation(node: Node) {
    // The holder is recreated when node.type changes, so the previous type's feature is dropped
    // back to null until the new load finishes.
    val feature = remember(node.type) { mutableStateOf<IxdafenFeature?>(null) }
    // Keyed on the same type, so the load restarts whenever the type changes; if it throws, the
    // state stays null and every feature-card section is simply skipped.
    LaunchedEffect(node.type) {
        try {
            feature.value = featureLoader(node.type)
        } catch (e: Exception) {
            logger.e(e) { "Error loading feature for ${node.type.resourceName()}" }
        }
    }

    // Recomputed from node.meta on each recomposition; it gates the snapshot block and sets the
    // view-model flag.
    val observesSources = node.meta is SourceMetaData
    // Rebuilt only when the loaded feature or the flag changes, so the lists are not re-filtered
    // on every recomposition.
    val model = remember(feature.value, observesSources) {
        buildSourcesExplanation(feature.value, observesSources)
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM),
        horizontalAlignment = Alignment.Start
    ) {
        if (observesSources) {
            // This smart cast holds only because observesSources was computed from the same node.meta
            // check above.
            val meta = node.meta
            // The divider, heading and text are all omitted when the snapshot text is blank.
            if (meta.snapshot.value.isNotBlank()) {
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                Text(
                    text = "Snapshot Data:",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.titleSmall
                )
                // Limit height to 160dp with scrolling
                Text(
                    text = meta.snapshot.value,
                    modifier = Modifier
                        .padding(
                            horizontal = CommonLayout.PADDING_SMALL,
                            vertical = CommonLayout.PADDING_EXTRA_SMALL
                        )
                        .heightIn(max = 160.dp)
                        .verticalScroll(rememberScrollState()),
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }

        // Explanation from feature card
        if (model.primaryFunction.isNotBlank()) {
            Text(
                text = "Primary function",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.titleSmall
            )
            Text(text = model.primaryFunction, style = MaterialTheme.typography.bodyMedium)
        }

        // Each behavior entry becomes its own bulleted line; ["Reads A", "Writes B"] renders "•
        // Reads A" and "• Writes B".
        if (model.behavior.isNotEmpty()) {
            Text(
                text = "What it does when fired",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.titleSmall
            )
            model.behavior.forEach { line ->
                Text(text = "• $line", style = MaterialTheme.typography.bodySmall)
            }
        }

        // Each list is rendered as one comma-joined line, so reads ["temp", "humidity"] gives
        // "Reads: temp, humidity". The outer check only groups the two inner ones.
        if (model.reads.isNotEmpty() || model.produces.isNotEmpty()) {
            if (model.reads.isNotEmpty()) {
                Text(
                    text = "Reads: ${model.reads.joinToString(", ")}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            if (model.produces.isNotEmpty()) {
                Text(
                    text = "Produces: ${model.produces.joinToString(", ")}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }

        if (model.description.isNotBlank()) {
            Text(text = model.description, style = MaterialTheme.typography.bodySmall)
        }

        // Contract explanation for the sources/verbs wiring
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        // This contract section is rendered for every node, whether or not it observes sources.
        Text(
            text = "How sources & verbs work",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.titleSmall
        )
        Text(text = SOURCES_PREAMBLE, style = MaterialTheme.typography.bodySmall)
        Text(text = VERBS_PREAMBLE, style = MaterialTheme.typography.bodySmall)
        Text(text = INVOKED_BY_PREAMBLE, style = MaterialTheme.typography.bodySmall)
    }
}

// ============================================================
// Sources Tab
// ============================================================

@Composable
fun SourcesTab(
    node: Node
) {
    // Resolved from Koin; the same instance is used by the editor and by persist.
    val nodeManager = koinInject<ClientNodeManager>()

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM),
        horizontalAlignment = Alignment.Start
    ) {
        // Captured per composition. The callbacks below close over this meta, so each change is
        // applied to the wiring as it stood at the last composition.
        val meta = node.meta
        if (meta is SourceMetaData) {
            // Each callback replaces exactly one of sources, triggers or action and carries the
            // other two over from meta unchanged.
            TargetingWiringEditor(
                node = node,
                selectedSources = meta.sources,
                invocationTriggers = meta.invocationTriggers,
                nodeAction = meta.nodeAction,
                nodeManager = nodeManager,
                onSourcesChange = { newSources ->
                    val updatedMeta =
                        meta.withWiring(newSources, meta.invocationTriggers, meta.nodeAction)
                    persist(nodeManager, node, updatedMeta)
                },
                onTriggersChange = { newTriggers ->
                    val updatedMeta =
                        meta.withWiring(meta.sources, newTriggers, meta.nodeAction)
                    persist(nodeManager, node, updatedMeta)
                },
                onActionChange = { newAction ->
                    val updatedMeta =
                        meta.withWiring(meta.sources, meta.invocationTriggers, newAction)
                    persist(nodeManager, node, updatedMeta)
                }
            )
        } else {
            // Nodes without wiring show a notice instead of the editor.
            Text(
                text = NO_SOURCES_NOTICE,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

/** Writes a new meta into the current node state and hands it to the node manager as an edit. */
private fun persist(nodeManager: ClientNodeManager, node: Node, updated: NodeMetaData) {
    // Starts from the manager's latest state for this id rather than the passed node. Only meta is
    // replaced in the copy, so every other field comes from that current state.
    val current = nodeManager.readNodeState(node.id).value
    nodeManager.edited(current.copy(meta = updated))
}
