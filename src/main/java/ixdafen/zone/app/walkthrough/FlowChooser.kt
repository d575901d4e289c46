package ixdafen.zone.app.walkthrough

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.shared.flow.FlowStep
import ixdafen.zone.shared.flow.IxdafenFlow
import ixdafen.zone.shared.platform

/**
 * Card that lists the [IxdafenFlow]s in [flows]. Tapping a row calls
 * [onSelect] with that flow's id; the card itself does no navigation.
 *
 * Hidden flows are dropped, as are flows whose [IxdafenFlow.platforms] is
 * non-empty and does not contain the current platform, and flows that
 * [IxdafenFlow.requiresServer] when [hasServer] is false.
 *
 * [lastCreatedKind] is the kind of the most-recently-created node. The
 * flow whose last [FlowStep.CreateNode] produced this kind is the
 * "just-ran" flow and is ranked after the other available flows. When
 * null, the catalogue order is kept and comingSoon rows sink to the bottom.
 */
@Composable
fun FlowChooser(
    flows: Map<String, IxdafenFlow>,
    hasServer: Boolean,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    lastCreatedKind: String? = null,
) {
    // The list is rebuilt only when flows, hasServer or lastCreatedKind change; platform is not a
    // key.
    val visible = remember(flows, hasServer, lastCreatedKind) {
        val filtered = flows.values
            .filter { !it.hidden }
            .filter { it.platforms.contains(platform) || it.platforms.isEmpty() }
            .filter { hasServer || !it.requiresServer }
        when {
            lastCreatedKind != null -> {
                // The search runs over all flows, not just the filtered ones, and the first match
                // in map order wins. Only each flow's last CreateNode step is compared. If no flow
                // matches, or the match was filtered out, no visible row gets rank 2.
                val justRanFlowId = flows.values.firstOrNull { f ->
                    f.steps.filterIsInstance<FlowStep.CreateNode>()
                        .lastOrNull()?.kind == lastCreatedKind
                }?.id
                // Rank: flows that create a node first (0); flows without
                // a CreateNode step next (1); the just-ran flow after
                // them (2); comingSoon flows last (3). `sortedBy` is
                // stable so the catalogue's declared order is preserved
                // within each group.
                fun rank(f: IxdafenFlow): Int = when {
                    // comingSoon is tested before the just-ran check, so a comingSoon flow that
                    // also matches lastCreatedKind still ranks 3, not 2.
                    f.comingSoon -> 3
                    f.id == justRanFlowId -> 2
                    f.steps.none { it is FlowStep.CreateNode } -> 1
                    else -> 0
                }
                // Example: catalogue order [D comingSoon, C just-ran, B no CreateNode, A creates a
                // node] gives ranks [3, 2, 1, 0] and displays A, B, C, D.
                filtered.sortedBy(::rank)
            }
            // No filter context: keep the defined order, just bubble
            // greyed (comingSoon) flows to the bottom.
            else -> filtered.sortedBy { if (it.comingSoon) 1 else 0 }
        }
    }

    Card(
        modifier = modifier
            .widthIn(max = 480.dp)
            .padding(CommonLayout.PADDING_LARGE),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerHighest,
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = CommonLayout.ELEVATION_LARGE,
        ),
    ) {
        Column(
            modifier = Modifier.padding(CommonLayout.PADDING_LARGE),
            verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM),
        ) {
            Text("What would you like to do?", style = MaterialTheme.typography.titleMedium)
            Text(
                "Ixdafen works best with Ixdafen Servers but here are some " +
                    "things you can do without one or we'll help you get setup. " +
                    "Meanwhile, server discovery is in process. Servers already " +
                    "on your network will be discovered automatically and synced.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            HorizontalDivider()

            // This also shows when flows is empty or every flow was filtered out.
            if (visible.isEmpty()) {
                Text(
                    "No walkthroughs are available on this platform yet.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)) {
                    visible.forEach { flow ->
                        FlowCard(flow = flow, onClick = { if (!flow.comingSoon) onSelect(flow.id) })
                    }
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                TextButton(onClick = onDismiss) { Text("Close") }
            }
        }
    }
}

/**
 * Card row for the flow chooser. When [flow] is comingSoon the title is
 * followed by a "Coming soon" chip, the row uses `surfaceContainerLow`
 * and is disabled. Active flows call [onClick] when tapped.
 */
@Composable
private fun FlowCard(flow: IxdafenFlow, onClick: () -> Unit) {
    val bg = if (flow.comingSoon) {
        MaterialTheme.colorScheme.surfaceContainerLow
    } else {
        MaterialTheme.colorScheme.surfaceContainerHigh
    }
    val titleColor = if (flow.comingSoon) {
        MaterialTheme.colorScheme.onSurfaceVariant
    } else {
        MaterialTheme.colorScheme.onSurface
    }
    // Surface with `enabled = false` disables the tap for comingSoon flows.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(CommonLayout.CORNER_RADIUS_LARGE)),
        enabled = !flow.comingSoon,
        shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_LARGE),
        color = bg,
        tonalElevation = CommonLayout.ELEVATION_SMALL,
    ) {
        Row(
            modifier = Modifier.padding(CommonLayout.PADDING_LARGE),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM),
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(CommonLayout.PADDING_EXTRA_SMALL),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                ) {
                    Text(
                        flow.title,
                        color = titleColor,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    if (flow.comingSoon) {
                        // The chip keeps its own onClick even inside the disabled Surface; the
                        // no-op means tapping it does nothing.
                        AssistChip(
                            onClick = { /* informational only */ },
                            label = { Text("Coming soon") },
                        )
                    }
                }
                Text(
                    flow.blurb,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
