package ixdafen.zone.app.krillapp.avatar

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.NodeMenu
import ixdafen.zone.app.ScreenCore
import ixdafen.zone.app.krillapp.client.Avatar
import ixdafen.zone.app.krillapp.client.SpeechBubble
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.NodeChildren
import ixdafen.zone.shared.isMobile
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.isMenuOption
import org.koin.compose.koinInject

/** Menu items for the add-child bubble — everything that is not a [IxdafenApp.isMenuOption] entry. */
fun editorAddChildItems(all: List<IxdafenApp>): List<IxdafenApp> = all.filterNot { it.isMenuOption() }

/** Resolution of the item-select handler: an explicit onSelect wins; otherwise fall
 *  back to a fresh createChildAndEdit. */
fun resolveAvatarSelect(
    onSelect: ((IxdafenApp) -> Unit)?,
    screenCore: ScreenCore
): (IxdafenApp) -> Unit = onSelect ?: { typeValue -> screenCore.createChildAndEdit(typeValue) }

/** Editor avatar menu. The avatar opens and closes the speech bubble; picking a type fires the handler. */
@Composable
fun EditorAvatarMenu(node: Node, onSelect: ((IxdafenApp) -> Unit)? = null) {
    val screenCore: ScreenCore = koinInject()
    val nodeChildren: NodeChildren = koinInject()
    // A supplied onSelect replaces child creation entirely.
    val handler = resolveAvatarSelect(onSelect, screenCore)
    // Keyed on node.id so that switching to another node starts with the bubble closed instead of
    // carrying over the previous node's open state.
    var expanded by remember(node.id) { mutableStateOf(false) }
    // Keyed on `expanded` so the add-child list re-reads nodeChildren on every open.
    val items = remember(node.id, expanded) { if (expanded) editorAddChildItems(nodeChildren.load()) else emptyList() }
    // On mobile the bubble takes 90% of the available width; elsewhere it uses the fixed client
    // canvas width.
    val bubbleModifier = if (isMobile()) Modifier.fillMaxWidth(0.9f) else Modifier.width(CommonLayout.CLIENT_CANVAS_WIDTH)

    Row(verticalAlignment = Alignment.Top) {
        Box(contentAlignment = Alignment.Center) {
            Avatar(expanded, { expanded = true }, { expanded = false })
        }
        // Only render the bubble when there are items to pick from; the avatar alone is
        // the right affordance otherwise.
        if (expanded && items.isNotEmpty()) {
            Spacer(Modifier.width(CommonLayout.SPACING_SMALL))
            SpeechBubble(bubbleModifier) {
                NodeMenu(items) { typeValue ->
                    handler(typeValue)
                    // Closing after the handler runs hides the bubble. The next open then reloads
                    // the item list, because items is keyed on expanded.
                    expanded = false
                }
            }
        }
    }
}
