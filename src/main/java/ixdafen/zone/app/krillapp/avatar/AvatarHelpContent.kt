/*
 * Renders a titled row of three equal-width tappable cards that either send app commands through
 * the injected ScreenCore or open a web page. AvatarHelpContent gathers its dependencies and
 * passes each card a click lambda, while HelpChip only draws an icon and a label and forwards the
 * tap. No state is kept here, so each tap goes straight to executeCommand or to the URI handler.
 */
package ixdafen.zone.app.krillapp.avatar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ixdafen.composeapp.generated.resources.Res
import ixdafen.composeapp.generated.resources.brain_circuit_duotone_regular
import ixdafen.composeapp.generated.resources.question_duotone_regular_full
import ixdafen.composeapp.generated.resources.screwdriver_wrench_duotone_regular
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.ScreenCore
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.MenuCommand
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.koinInject

/**
 * "How can I help?" rail with three quick actions.
 *
 * Quick actions:
 *  - Learn More        → About (Client.About command)
 *  - Build A Swarm     → keep building the swarm (KeepBuildingSwarm command)
 *  - Explain Ixdafen     → opens the explore web page
 */
@Composable
fun AvatarHelpContent() {
    // ScreenCore comes from Koin rather than a parameter, so this composable needs a Koin context
    // when composed; two of the chips route taps to its executeCommand.
    val screenCore: ScreenCore = koinInject()
    // The handler is read from the composition local here because the click lambda runs outside
    // composition and cannot read it there.
    val uriHandler = LocalUriHandler.current

    Column(
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
    ) {
        Text(
            text = "How can I help?",
            style = MaterialTheme.typography.titleMedium,
        )

        // Each chip gets weight(1f), so the width left after the two gaps is split into thirds
        // whatever the label lengths; Alignment.Top keeps the cards top-aligned when one label
        // wraps to two lines.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
            verticalAlignment = Alignment.Top,
        ) {
            HelpChip(
                icon = Res.drawable.question_duotone_regular_full,
                label = "Learn More",
                onClick = { screenCore.executeCommand(IxdafenApp.Client.About) },
                modifier = Modifier.weight(1f),
            )
            HelpChip(
                icon = Res.drawable.screwdriver_wrench_duotone_regular,
                label = "Build A Swarm",
                onClick = { screenCore.executeCommand(MenuCommand.KeepBuildingSwarm) },
                modifier = Modifier.weight(1f),
            )
            // Unlike the other two actions, this one bypasses ScreenCore and hands a fixed address
            // to the platform URI handler.
            HelpChip(
                icon = Res.drawable.brain_circuit_duotone_regular,
                label = "Explain Ixdafen",
                onClick = { uriHandler.openUri("https://app-site.example/explore") },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * The caller's modifier is applied before clickable, so the RowScope weight reaches the card
 * itself.
 */
@Composable
private fun HelpChip(
    icon: DrawableResource,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // clickable wraps the whole card, so taps on the padding or the label fire onClick too.
    OutlinedCard(
        modifier = modifier.clickable(onClick = onClick),
    ) {
        Column(
            modifier = Modifier
                .padding(CommonLayout.PADDING_SMALL)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The label doubles as contentDescription, so screen readers announce the same text
            // that is shown under the icon.
            Icon(
                painter = painterResource(icon),
                contentDescription = label,
                modifier = Modifier.size(CommonLayout.ICON_SIZE_STANDARD),
                tint = MaterialTheme.colorScheme.primary,
            )
            // maxLines = 2 caps the height for long labels in a narrow third, and any further text
            // is cut off.
            Text(
                text = label,
                textAlign = TextAlign.Center,
                maxLines = 2,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
