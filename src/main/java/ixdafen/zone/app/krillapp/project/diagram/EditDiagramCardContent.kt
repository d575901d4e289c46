/*
 * Renders the body of the diagram editor card from three shared states: the SVG text, the list of
 * extracted anchors, and diagram metadata whose anchorBindings map anchor ids to node ids. The
 * preview hands all three to DiagramSvgWithOverlay. Below it, the card either lists one binding
 * row per anchor or, when the list is empty, counts <rect> tags to explain why. A separate scan
 * for k_ ids adds a warning when such ids exist but no anchors were extracted. This composable
 * never writes the states itself; row actions go to bindAnchor and unbindAnchor together with
 * metaState.
 */
package ixdafen.zone.app.krillapp.project.diagram

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.krillapp.project.diagram.DiagramMetaData

/**
 * Card content of the diagram editor: the SVG preview, the detected anchor rows and
 * the hints about the loaded SVG.
 */
@Composable
internal fun ColumnScope.EditDiagramCardContent(
    nodeManager: ClientNodeManager,
    svgContentState: MutableState<String?>,
    anchorsState: MutableState<List<DiagramAnchor>>,
    metaState: MutableState<DiagramMetaData>
) {
    Column(
        modifier = Modifier.padding(CommonLayout.PADDING_MEDIUM),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Preview of the SVG with the anchor overlay
        Text(
            "Preview",
            style = MaterialTheme.typography.titleMedium
        )
        Spacer(modifier = Modifier.height(CommonLayout.SPACING_SMALL))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = CommonLayout.INPUT_MIN_HEIGHT * 4)
                .background(
                    color = MaterialTheme.colorScheme.surfaceVariant,
                    shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_SMALL)
                )
                .padding(CommonLayout.PADDING_SMALL),
            contentAlignment = Alignment.TopStart
        ) {
            // The !! requires the SVG state to be non-null whenever this card is shown, because a
            // null value throws here during composition.
            DiagramSvgWithOverlay(
                svgContent = svgContentState.value!!,
                anchors = anchorsState.value,
                anchorBindings = metaState.value.anchorBindings,
                nodeManager = nodeManager,
                modifier = Modifier.fillMaxWidth()
            )
        }

        Spacer(modifier = Modifier.height(CommonLayout.SPACING_SMALL))
        // The length counts characters of the SVG string, not bytes or elements; for example, a
        // 1200-character SVG shows 1200.
        Text(
            "✅ SVG Loaded (${svgContentState.value?.length ?: 0} characters)",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )

        // Detected anchors with their node bindings
        if (anchorsState.value.isNotEmpty()) {
            Spacer(modifier = Modifier.height(CommonLayout.SPACING_MEDIUM))
            Text(
                "Detected Anchors (${anchorsState.value.size})",
                style = MaterialTheme.typography.titleSmall
            )
            Spacer(modifier = Modifier.height(CommonLayout.SPACING_SMALL))
            // The bound node id is looked up by anchor id in anchorBindings, so a null result
            // means the row is shown as unbound. Rows appear in the order of the anchor list.
            anchorsState.value.forEach { anchor ->
                val boundNodeId = metaState.value.anchorBindings[anchor.id]
                // Memoized lambdas: only recreated when the anchor object itself changes
                val onBind = remember(anchor) {
                    { nodeId: String -> bindAnchor(anchor, metaState, nodeId) }
                }
                // Both callbacks are keyed only on the anchor, so they capture whichever metaState
                // object was passed in when that anchor was first composed.
                val onUnbind = remember(anchor) {
                    { unbindAnchor(anchor, metaState) }
                }
                AnchorBindingRow(
                    anchor = anchor,
                    boundNodeId = boundNodeId,
                    nodeManager = nodeManager,
                    onBind = onBind,
                    onUnbind = onUnbind
                )
            }
        } else {
            // Check if SVG contains rectangles but no ixdafen-anchor tagged elements
            val svgForCount = svgContentState.value ?: ""
            // Counts opening rect tags case-insensitively, including self-closing ones. For
            // example, <RECT id="a"/><rect/> gives 2, because [^>]* stops at the first closing
            // bracket of each tag.
            val rectRegex = Regex("<rect[^>]*>", RegexOption.IGNORE_CASE)
            // findAll returns a lazy sequence, and count walks it once over the whole SVG on every
            // recomposition of this branch.
            val rectCount = rectRegex.findAll(svgForCount).count()
            // With no rect elements the hint is skipped; the card only says that no anchors were
            // found.
            if (rectCount == 0) {
                Text(
                    "No anchors found: the SVG has no <rect> elements.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            } else {
                Spacer(modifier = Modifier.height(CommonLayout.SPACING_MEDIUM))
                Card(
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.tertiaryContainer
                    )
                ) {
                    // The hint receives only the number of rect tags found, not the tags
                    // themselves.
                    rectsWithoutIdsHint(rectCount)
                }
            }
        }

        // Ixdafen-anchor ids exist in the SVG but no anchors were extracted
        // Matches an id attribute whose value starts with k_, in single or double quotes, with
        // optional spaces around the equals sign, such as id = "k_pump". Null content counts as no
        // match.
        val hasAnchorIds = svgContentState.value?.let { svg ->
            Regex("""id\s*=\s*["']k_[^"']+["']""").containsMatchIn(svg)
        } ?: false
        // The warning appears only when both conditions hold. If anchors were extracted, k_ ids
        // are expected and no card is shown, even when the rect hint above was skipped.
        if (hasAnchorIds && anchorsState.value.isEmpty()) {
            Spacer(modifier = Modifier.height(CommonLayout.SPACING_SMALL))
            // The error container colour here pairs with the onErrorContainer text colour used
            // inside noAnchorsMessage.
            Card(
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.errorContainer
                )
            ) {
                noAnchorsMessage()
            }
        }
    }
}

/**
 * Shown only inside the error card above, after k_ ids were found but the anchor list came back
 * empty.
 */
@Composable
private fun noAnchorsMessage() {
    Text(
        "⚠️ The SVG has ids starting with 'k_', but no anchors could be read from them. " +
        "Anchors must be <rect> elements with an id like 'k_sensor1'.",
        modifier = Modifier.padding(CommonLayout.PADDING_SMALL),
        color = MaterialTheme.colorScheme.onErrorContainer,
        style = MaterialTheme.typography.bodySmall
    )
}
