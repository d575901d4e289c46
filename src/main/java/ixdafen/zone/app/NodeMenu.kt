/*
 * Shows a menu for the node currently selected in the injected ClientNodeManager, with a summary
 * row for that node and a scrollable list of app entries below it. NodeMenu collects the selected
 * id and then that node's state as Compose state, so the menu recomposes when either changes, and
 * it draws nothing while the node state is null. NodeMenuContent lays out an intro block, the node
 * row and the item list. ScreenCore.selectedViaAvatar decides both whether the intro appears and
 * whether the node row reacts to taps. A picked item goes to the caller's onSelect, or by default
 * to ScreenCore.executeCommand.
 */
package ixdafen.zone.app

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandIn
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.shrinkOut
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextDecoration

import co.touchlab.kermit.Logger

import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.MenuCommand
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.details
import ixdafen.zone.shared.node.manager.ClientNodeManager

import org.koin.compose.koinInject

private val logger = Logger.withTag("NodeMenu")

@Composable
fun NodeMenu(
    menuItems: List<IxdafenApp>,
    onSelect: ((IxdafenApp) -> Unit)? = null,
) {
    val screenCore = koinInject<ScreenCore>()
    val nodeManager = koinInject<ClientNodeManager>()
    val selectedNodeId by nodeManager.selectedNodeId.collectAsState()
    // readNodeStateOrNull is called with the current selectedNodeId on each recomposition, so
    // changing the selection switches which node's state is collected.
    val selectedNode by nodeManager.readNodeStateOrNull(selectedNodeId).collectAsState()
    // Runs on every recomposition of NodeMenu, not only when the menu first appears.
    logger.i { "showing node menu $selectedNode" }
    // A null node state skips the whole menu, including the AnimatedVisibility wrapper.
    selectedNode?.let { node ->
        AnimatedVisibility(
            true,
            enter = expandIn(
                animationSpec = tween(NodeViewConstants.NODE_MENU_ANIMATION_DURATION_MS)
            ) + fadeIn(
                initialAlpha = 0f,
                animationSpec = tween(NodeViewConstants.NODE_MENU_ANIMATION_DURATION_MS)
            ),
            exit = shrinkOut(
                animationSpec = tween(NodeViewConstants.NODE_MENU_ANIMATION_DURATION_MS)
            ) + fadeOut(
                animationSpec = tween(NodeViewConstants.NODE_MENU_ANIMATION_DURATION_MS),
                targetAlpha = 0f
            )
        ) {
            // Without a handler, selections run as screen commands
            val onEvent = onSelect ?: remember (screenCore) { { cmd: IxdafenApp -> screenCore.executeCommand(cmd) } }
            // The same ScreenCore instance is passed down, so the content reads selectedViaAvatar
            // from the object that the default handler sends commands to.
            NodeMenuContent(node, menuItems, screenCore, onEvent)
        }
    }
}


@Composable
private fun NodeMenuContent(node: Node, menuItems: List<IxdafenApp>, screenCore: ScreenCore, onEvent: (IxdafenApp) -> Unit) {
    // Read here because composition locals are only readable in composable scope, while the click
    // lambda below is not composable.
    val uriHandler = LocalUriHandler.current

    Box(
        modifier = Modifier
            .fillMaxWidth(),
        contentAlignment = Alignment.CenterStart
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SERVER_LIST),
            horizontalAlignment = Alignment.Start
        ) {
            // The intro appears only when the node was not selected through its avatar and there
            // is at least one item to add; with an empty list it would describe actions that
            // cannot be taken.
            if(!screenCore.selectedViaAvatar.value && menuItems.isNotEmpty()) {
                Row {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(
                            CommonLayout.SPACING_SERVER_LIST
                        ),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            "Add Child Nodes",
                            style = MaterialTheme.typography.titleMedium
                        )
                        Text(
                            "By default, child nodes observe their parent for activity and if invoked, will fire to perform their specific function based on the node type. You can control this is the individual node settings",
                            style = MaterialTheme.typography.bodySmall
                        )
                        Text(
                            "(Learn more)",
                            modifier = Modifier.clickable {
                                // Hands the documentation page to the platform URI handler, which
                                // decides how to open it.
                                uriHandler.openUri("https://docs.example/posts/2026/05/18/how-nodes-verbs-and-sources-work")
                            },
                            color = MaterialTheme.colorScheme.primary,
                            textDecoration = TextDecoration.Underline,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
            // When the node was selected through its avatar, the row gets a bare Modifier and
            // ignores taps. Otherwise a tap sends MenuCommand.Expand for Project nodes and opens
            // the editor for any other node type.
            val itemModifier = if (screenCore.selectedViaAvatar.value) {
                Modifier
            } else {
                Modifier.clickable(
                    onClick = {
                        if(node.type is IxdafenApp.Project) {
                            screenCore.executeCommand(MenuCommand.Expand)
                        } else {
                            screenCore.viewEditor()
                        }
                    }
                )
            }
            // itemModifier comes before fillMaxWidth, so the click area covers the full row width.
            Row(
                modifier = itemModifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(CommonLayout.PADDING_EXTRA_SMALL),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row {
                    NodeSummaryAndEditor(
                        node = node,
                        viewMode = ViewMode.ROW
                    )
                }
            }

            logger.i { "${node.details()}: showing avatar menu with ${menuItems.size} items" }
            // The divider only separates the node row from a list that is actually shown.
            if (menuItems.isNotEmpty()) {
                HorizontalDivider()
            }
            // The list scrolls independently. The scroll state is remembered, so its position
            // survives recompositions.
            Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
                menuItems.forEach { item ->
                    val interactionSource = remember { MutableInteractionSource() }
                    // indication = null removes the ripple, so a tap gives no visual press
                    // feedback.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(
                                onClick = { onEvent(item) },
                                interactionSource = interactionSource,
                                indication = null,
                            ),
                        horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // getIcon returns a composable lambda, which is invoked inline so the icon
                        // sits before the title.
                        getIcon(item).invoke()
                        Text(item.title())
                    }
                }
            }
        }
    }
}
