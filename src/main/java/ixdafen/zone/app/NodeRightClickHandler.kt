package ixdafen.zone.app

import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.isSecondaryPressed
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.MenuCommand
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.details
import co.touchlab.kermit.Logger

private val logger = Logger.withTag("NodeRightClickHandler")

/**
 * Handles right-click events on a node.
 */
internal class NodeRightClickHandler(
    private val node: Node,
    private val screenCore: ScreenCore
) {
    /**
     * Sets up right-click handling. Call this within a pointerInput modifier chain.
     */
    suspend fun PointerInputScope.handle() {
        // Runs until the pointerInput coroutine is cancelled. Each secondary press selects only
        // this node, replacing the previous selection.
        awaitPointerEventScope {
            while (true) {
                val event = awaitPointerEvent()

                // Non-secondary events pass through here untouched, so left-click handlers still
                // receive them.
                try {
                    // Handle right-click (secondary button press)
                    if (event.type == PointerEventType.Press && event.buttons.isSecondaryPressed) {
                        logger.i { "Node Right Clicked " + node.details() }
                        // For right-click, select this node
                        screenCore.selectNode(node.id, replaceSelection = true)

                        // Use the appropriate command based on the node type
                        when (node.type) {
                            is IxdafenApp.Project.Diagram -> {
                                screenCore.executeCommand(MenuCommand.Update)
                            }

                            is IxdafenApp.Project.Camera -> {
                                screenCore.executeCommand(MenuCommand.Update)
                            }

                            is IxdafenApp.Project -> {
                                // Node types matched by no branch run no command, but the node is
                                // still selected and the event is still consumed.
                                screenCore.executeCommand(MenuCommand.Update)
                            }
                            else -> {}
                        }

                        // Consume the right-click event to prevent other handlers from processing it
                        event.changes.forEach { it.consume() }
                    }
                } catch (_: Throwable) {
                    // Failures while handling a single event are ignored; keep listening
                }
            }
        }
    }
}
