/*
 * Decides what a click on a node does from its type and metadata. A button trigger is executed,
 * and a digital data point flips between on and off. Any other data point opens quick entry or the
 * menu, depending on whether it has a data source input. A source node runs if it lists the click
 * trigger, and otherwise shows the menu. Results reach the UI through the two Compose state flags
 * passed in, and run suspends because it awaits node manager calls.
 */
package ixdafen.zone.app

import androidx.compose.runtime.MutableState
import kotlin.time.Clock
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.NodeChildren
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.datapoint.DataType
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.krillapp.datapoint.doubleValue
import ixdafen.zone.shared.node.DigitalState
import ixdafen.zone.shared.node.InvocationTrigger
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.SourceMetaData
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.node.toDouble
import co.touchlab.kermit.Logger

private val logger = Logger.withTag("NodeClickHandler")

class NodeClickHandler(
    val node: Node,
    val nodeManager: ClientNodeManager,
    val showQuickEntry: MutableState<Boolean>,
    val checkingSource: MutableState<Boolean>,
    val screenCore: ScreenCore,
    private val nodeChildren: NodeChildren,
) {

    suspend fun run() {
        // Branches are tested in order, so a data point whose metadata is also SourceMetaData
        // takes the data point branch and never reaches the click trigger check.
        when {
            node.type == IxdafenApp.Trigger.Button -> {
                nodeManager.execute(node = node)
            }

            node.type == IxdafenApp.DataPoint -> {
                val metaData = node.meta as DataPointMetaData
                // DIGITAL node: toggle state on click
                if (metaData.dataType == DataType.DIGITAL) {
                    val currentNodeState = nodeManager.readNodeStateOrNull(node.id)
                    val currentSnapshot = currentNodeState.value
                    // When the stored state holds no snapshot, nothing is posted, but the return
                    // below still skips quick entry and the menu.
                    if (currentSnapshot != null) {
                        val currentMetaData = currentSnapshot.meta as DataPointMetaData
                        val currentValue = currentMetaData.snapshot.doubleValue()
                        // Only an exact ON value turns off; OFF or any other number, say 0.5,
                        // becomes ON.
                        val newState = if (currentValue == DigitalState.ON.toDouble()) {
                            DigitalState.OFF.toDouble()
                        } else {
                            DigitalState.ON.toDouble()
                        }
                        logger.i { "Flipping Toggle " + currentMetaData.snapshot.value + " -> $newState" }
                        // The new snapshot is posted against the stored node read above rather
                        // than the clicked one.
                        nodeManager.postSnapshot(
                            node = currentSnapshot,
                            snapshot = Snapshot(
                                timestamp = Clock.System.now().toEpochMilliseconds(),
                                value = newState
                            )
                        )
                    }
                    return
                }
                val sourceMetaData = node.meta as? SourceMetaData
                // Metadata that is null or not SourceMetaData counts as having no inputs.
                val hasInputs = (sourceMetaData?.inputs ?: emptyList()).isNotEmpty()
                // Check if this DataPoint has a DataSource input (only if it has inputs)
                var hasDataSourceInput = false
                if (hasInputs) {
                    // The flag is raised only while the data source lookup is awaited.
                    checkingSource.value = true
                    hasDataSourceInput = nodeManager.hasDataSourceInput(node)
                    checkingSource.value = false
                }
                // If DataPoint has no inputs OR no DataSource input, show quick entry for manual input
                if (!hasInputs || !hasDataSourceInput) {
                    showQuickEntry.value = true
                } else {
                    // DataPoint has DataSource input - show regular menu
                    showMenu(screenCore, node, nodeChildren)
                }
            }

            node.meta is SourceMetaData -> {
                val metaData = node.meta
                // Sources triggered on click are executed at once and get no menu.
                if (metaData.invocationTriggers.contains(InvocationTrigger.ON_CLICK)) {
                    nodeManager.execute(node = node)
                    return
                }
                showMenu(screenCore, node, nodeChildren)
            }

            else -> {
                showMenu(screenCore, node, nodeChildren)
            }
        }
    }
}
