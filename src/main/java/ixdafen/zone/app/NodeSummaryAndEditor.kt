/*
 * Renders one node in one of three modes: a compact row, an editor, or a view.
 * NodeSummaryAndEditor gets the node's live state from the injected ClientNodeManager, or wraps
 * the passed node in a local flow when the manager does not have it. It collects that state and
 * hands it to NodeEditorContainer through two slots, and both slots call NodeFace. NodeFace picks
 * a type-specific chip, editor or view by the node's type. The Executor and Trigger group types
 * fall back to TitledChip and the BaseNodeEmptyState placeholder, and types that match no branch
 * render nothing.
 */
package ixdafen.zone.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import kotlinx.coroutines.flow.MutableStateFlow

import org.koin.compose.koinInject

import ixdafen.zone.app.krillapp.avatar.AvatarHelpContent
import ixdafen.zone.app.krillapp.client.about.AboutScreen
import ixdafen.zone.app.krillapp.datapoint.DataPointChip
import ixdafen.zone.app.krillapp.datapoint.EditDataPoint
import ixdafen.zone.app.krillapp.datapoint.filter.EditFilter
import ixdafen.zone.app.krillapp.datapoint.filter.FilterChip
import ixdafen.zone.app.krillapp.datapoint.graph.EditGraph
import ixdafen.zone.app.krillapp.datapoint.graph.GraphChip
import ixdafen.zone.app.krillapp.executor.calculation.CalculationChip
import ixdafen.zone.app.krillapp.executor.calculation.EditCalc
import ixdafen.zone.app.krillapp.executor.compute.ComputeChip
import ixdafen.zone.app.krillapp.executor.compute.EditCompute
import ixdafen.zone.app.krillapp.executor.cron.CronView
import ixdafen.zone.app.krillapp.executor.cron.EditCron
import ixdafen.zone.app.krillapp.executor.lambda.EditLambda
import ixdafen.zone.app.krillapp.executor.lambda.LambdaChip
import ixdafen.zone.app.krillapp.executor.logicgate.EditLogicGate
import ixdafen.zone.app.krillapp.executor.logicgate.LogicGateChip
import ixdafen.zone.app.krillapp.executor.smtp.EditSMTP
import ixdafen.zone.app.krillapp.executor.smtp.SMTPChip
import ixdafen.zone.app.krillapp.executor.webhook.EditOutboundWebHook
import ixdafen.zone.app.krillapp.executor.webhook.OutgoingWebHookChip
import ixdafen.zone.app.krillapp.mqtt.EditMQTT
import ixdafen.zone.app.krillapp.mqtt.MqttChip
import ixdafen.zone.app.krillapp.project.EditProject
import ixdafen.zone.app.krillapp.project.ProjectChip
import ixdafen.zone.app.krillapp.project.camera.CameraChip
import ixdafen.zone.app.krillapp.project.camera.CameraView
import ixdafen.zone.app.krillapp.project.camera.EditCamera
import ixdafen.zone.app.krillapp.project.diagram.DiagramChip
import ixdafen.zone.app.krillapp.project.diagram.DiagramScreen
import ixdafen.zone.app.krillapp.project.diagram.EditDiagram
import ixdafen.zone.app.krillapp.project.journal.EditJournal
import ixdafen.zone.app.krillapp.project.journal.JournalChip
import ixdafen.zone.app.krillapp.project.tasklist.EditTaskList
import ixdafen.zone.app.krillapp.project.tasklist.TaskListChip
import ixdafen.zone.app.krillapp.server.ExpandServer
import ixdafen.zone.app.krillapp.server.EditServer
import ixdafen.zone.app.krillapp.server.ServerChip
import ixdafen.zone.app.krillapp.server.backup.BackupChip
import ixdafen.zone.app.krillapp.server.backup.BackupView
import ixdafen.zone.app.krillapp.server.backup.EditBackup
import ixdafen.zone.app.krillapp.server.llm.EditLLM
import ixdafen.zone.app.krillapp.server.llm.LlmRow
import ixdafen.zone.app.krillapp.server.peer.EditPeer
import ixdafen.zone.app.krillapp.server.peer.PeerView
import ixdafen.zone.app.krillapp.server.pin.EditPin
import ixdafen.zone.app.krillapp.server.pin.PinChip
import ixdafen.zone.app.krillapp.server.serialdevice.EditSerialDevice
import ixdafen.zone.app.krillapp.server.serialdevice.SerialDeviceChip
import ixdafen.zone.app.krillapp.trigger.EditTrigger
import ixdafen.zone.app.krillapp.trigger.TriggerChip
import ixdafen.zone.app.krillapp.trigger.button.ButtonChip
import ixdafen.zone.app.krillapp.trigger.button.EditButton
import ixdafen.zone.app.krillapp.trigger.color.ColorChip
import ixdafen.zone.app.krillapp.trigger.color.EditColorTrigger
import ixdafen.zone.app.krillapp.trigger.incomingwebhook.EditIncomingWebHook
import ixdafen.zone.app.krillapp.trigger.incomingwebhook.IncomingWebHookChip
import ixdafen.zone.app.krillapp.trigger.timer.EditTimer
import ixdafen.zone.app.krillapp.trigger.timer.TimerView
import ixdafen.zone.app.ui.NodeEditorContainer
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager

/**
 * Entry point for a node card, where viewMode decides what the editOrView slot shows. The card
 * shows the collected state, which can be newer than the node argument.
 */
@Composable
fun NodeSummaryAndEditor(node: Node, viewMode: ViewMode) {
    // Resolves the node manager from Koin during composition.
    val nodeManager = koinInject<ClientNodeManager>()

    // Only a change of node.id rebuilds the flow. A new Node instance with the same id reuses the
    // flow already remembered.
    val flow = remember(node.id) {
        // When the manager does not know the id, a MutableStateFlow seeded with the passed node
        // still gives the card something to render. Nothing else holds that flow, so it keeps that
        // one value.
        if (nodeManager.nodeAvailable(node.id)) nodeManager.readNodeState(node.id) else
            MutableStateFlow(node)
    }

    // Each emission from the flow recomposes this function with the newest node snapshot.
    val n: Node = flow.collectAsState().value

    // Keying on both id and type throws away the subtree, with any state remembered in it,
    // whenever either changes. For example, a node switching from Timer to CronTimer drops the
    // EditTimer state before EditCron composes.
    key(n.id,n.type) {
        // faceRow always asks for ROW. editOrView keeps VIEW as VIEW and turns both EDIT and ROW
        // into EDIT, so a call with ROW still gives the editOrView slot an editor.
        NodeEditorContainer(
            node = n,
            mode = viewMode,
            faceRow = {
                NodeFace(n, ViewMode.ROW)
            },
            editOrView = {
                NodeFace(
                    n,
                    if (viewMode == ViewMode.VIEW) ViewMode.VIEW else ViewMode.EDIT
                )
            }
        )
    }
}

/**
 * Chooses the composable for a node's type and the requested mode.
 */
@Composable
private fun NodeFace(n: Node, viewMode: ViewMode) {
    // The first branch whose listed type equals n.type wins. A type with no branch reaches the
    // empty else and draws nothing.
    when (n.type) {
        // Server is one of the types with a separate composable for each of the three modes.
        IxdafenApp.Server -> {
            when (viewMode) {
                ViewMode.EDIT -> {
                    EditServer(n)
                }

                // ExpandServer takes no node, unlike the editor and chip beside it.
                ViewMode.VIEW -> ExpandServer()
                ViewMode.ROW -> ServerChip(n)
            }
        }

        IxdafenApp.DataPoint -> {
            // The usual pattern for most types starts here: ROW shows the chip, and both EDIT and
            // VIEW show the editor.
            if (viewMode == ViewMode.ROW) {
                DataPointChip(n)
            } else {
                EditDataPoint(n)
            }
        }

        IxdafenApp.Server.Pin -> {
            if (viewMode == ViewMode.ROW) {
                PinChip(n)
            } else {
                EditPin(n)
            }
        }

        // Calculation uses the usual chip/editor split.
        IxdafenApp.Executor.Calculation -> {
            if (viewMode == ViewMode.ROW) {
                CalculationChip(n)
            } else {
                // EditCalc is called without the node, unlike the other editors here.
                EditCalc()
            }
        }

        IxdafenApp.Server.SerialDevice -> {
            if (viewMode == ViewMode.ROW) {
                SerialDeviceChip(n)
            } else {
                EditSerialDevice(n)
            }
        }

        IxdafenApp.Executor.Compute -> {
            if (viewMode == ViewMode.ROW) {
                ComputeChip(n)
            } else {
                EditCompute(n)
            }
        }

        IxdafenApp.Trigger.CronTimer -> {
            if (viewMode == ViewMode.ROW) {
                CronView(n)
            } else {
                EditCron(n)
            }
        }

        IxdafenApp.Trigger.Timer -> {
            if (viewMode == ViewMode.ROW) {
                TimerView(n)
            } else {
                EditTimer(n)
            }
        }

        IxdafenApp.Executor.OutgoingWebHook -> {
            if (viewMode == ViewMode.ROW) {
                OutgoingWebHookChip(n)
            } else {
                EditOutboundWebHook(n)
            }
        }

        IxdafenApp.Executor.SMTP -> {
            if (viewMode == ViewMode.ROW) {
                SMTPChip(n)
            } else {
                EditSMTP(n)
            }
        }

        IxdafenApp.Trigger.IncomingWebHook -> {
            if (viewMode == ViewMode.ROW) {
                IncomingWebHookChip(n)
            } else {
                EditIncomingWebHook(n)
            }
        }

        IxdafenApp.Executor.Lambda -> {
            if (viewMode == ViewMode.ROW) {
                LambdaChip(n)
            } else {
                EditLambda(n)
            }
        }

        IxdafenApp.Executor.LogicGate -> {
            if (viewMode == ViewMode.ROW) {
                LogicGateChip(n)
            } else {
                // EditLogicGate, like EditCalc, gets no node argument.
                EditLogicGate()
            }
        }

        IxdafenApp.MQTT -> {
            if (viewMode == ViewMode.ROW) {
                MqttChip(n)
            } else {
                EditMQTT(n)
            }
        }

        // Peer uses the same ROW versus non-ROW split as the types above.
        IxdafenApp.Server.Peer -> {
            if (viewMode == ViewMode.ROW) {
                // The peer row and editor show the peer they are given.
                PeerView(n)
            } else {
                EditPeer(n)
            }
        }

        IxdafenApp.Server.LLM -> {
            if (viewMode == ViewMode.ROW) {
                // The LLM row gets only the id, not the whole node.
                LlmRow(n.id)
            } else {
                EditLLM(n)
            }
        }

        // A plain Filter node shows FilterChip in every mode, so it never opens an editor here.
        IxdafenApp.DataPoint.Filter -> FilterChip(n)

        // These four filter kinds share one branch, a shared chip and a shared EditFilter.
        IxdafenApp.DataPoint.Filter.Debounce,
        IxdafenApp.DataPoint.Filter.Deadband,
        IxdafenApp.DataPoint.Filter.DiscardAbove,
        IxdafenApp.DataPoint.Filter.DiscardBelow -> {
            if (viewMode == ViewMode.ROW) {
                FilterChip(n)
            } else {
                EditFilter(n)
            }
        }


        IxdafenApp.DataPoint.Graph -> {
            if (viewMode == ViewMode.ROW) {
                GraphChip(n)
            } else {
                EditGraph(n)
            }
        }


        IxdafenApp.Project -> {
            if (viewMode == ViewMode.ROW) {
                ProjectChip(n)
            } else {
                EditProject(n)
            }
        }

        // Diagram has a separate composable for each mode. VIEW opens the full DiagramScreen
        // rather than the editor.
        IxdafenApp.Project.Diagram ->
            when (viewMode) {
                ViewMode.EDIT -> EditDiagram(n)
                ViewMode.VIEW -> DiagramScreen(n)
                ViewMode.ROW -> DiagramChip(n)
            }

        IxdafenApp.Project.TaskList -> {
            if (viewMode == ViewMode.ROW) {
                TaskListChip(n)
            } else {
                EditTaskList(n)
            }
        }

        IxdafenApp.Project.Journal -> {
            if (viewMode == ViewMode.ROW) {
                JournalChip(n)
            } else {
                EditJournal(n)
            }
        }

        // Camera, like Diagram, shows a separate composable in each of the three modes.
        IxdafenApp.Project.Camera ->
            when (viewMode) {
                ViewMode.EDIT -> EditCamera(n)
                ViewMode.VIEW -> CameraView(n)
                ViewMode.ROW -> CameraChip(n)
            }

        // Both threshold kinds share one branch.
        IxdafenApp.Trigger.HighThreshold,
        IxdafenApp.Trigger.LowThreshold -> {
            when (viewMode) {
                // EDIT and VIEW render the same EditTrigger call with the same false argument, so
                // the two modes look alike for these triggers.
                ViewMode.EDIT -> EditTrigger(n, false)
                ViewMode.VIEW -> {
                    EditTrigger(n, false)
                }
                ViewMode.ROW -> TriggerChip(n)
            }
        }

        // Color triggers use EditColorTrigger with the same argument in both EDIT and VIEW, and a
        // chip only for ROW.
        IxdafenApp.Trigger.Color -> {
            when (viewMode) {
                ViewMode.EDIT -> EditColorTrigger(n, false)
                ViewMode.VIEW -> EditColorTrigger(n, false)
                ViewMode.ROW -> ColorChip(n)
            }
        }

        // Button triggers follow the Color pattern: the same editor call for EDIT and VIEW, and
        // the chip for ROW.
        IxdafenApp.Trigger.Button -> {
            when (viewMode) {
                ViewMode.EDIT -> EditButton(n, false)
                ViewMode.VIEW -> EditButton(n, false)
                ViewMode.ROW -> ButtonChip(n)
            }
        }

        // Backup has a separate composable for each of the three modes.
        IxdafenApp.Server.Backup -> when (viewMode) {

            ViewMode.EDIT ->
                EditBackup(n)

            ViewMode.VIEW ->
                BackupView(n)

            ViewMode.ROW ->
                BackupChip(n)
        }



        // About and Client ignore viewMode, so the same screen appears even in the row slot.
        IxdafenApp.Client.About -> AboutScreen()

        IxdafenApp.Client -> AvatarHelpContent()

        // Fall back for other group nodes (Executor, Trigger, etc.) - simple empty state like BaseNode
        IxdafenApp.Executor -> {
            // Group nodes have no editor of their own. The row shows a titled chip, and any other
            // mode shows the placeholder asking for a more specific node.
            if (viewMode == ViewMode.ROW) {
                TitledChip(n)
            } else {
                BaseNodeEmptyState(n)
            }
        }

        // Trigger as a group gets the same chip and placeholder as Executor.
        IxdafenApp.Trigger -> {
            if (viewMode == ViewMode.ROW) {
                TitledChip(n)
            } else {
                BaseNodeEmptyState(n)
            }
        }

        else -> {}

    }
}

/**
 * Placeholder for group nodes: a full-width box with large vertical padding centres a column
 * holding the node's icon and a hint line.
 */
@Composable
private fun BaseNodeEmptyState(node: Node) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = CommonLayout.PADDING_EXTRA_LARGE),
        contentAlignment = Alignment.Center
    ) {
        // spacedBy puts a fixed gap between the icon box and the text without extra spacers.
        Column(
            verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The fixed-size box bounds the icon, whatever size the icon composable would take,
            // and pins it to the top start inside that area.
            Box(
                modifier = Modifier.size(CommonLayout.ICON_SIZE_LARGE),
                contentAlignment = Alignment.TopStart
            ) {
                // getIcon returns a composable function for the node, and the trailing () runs it
                // right here.
                getIcon(node)()
            }

            // The hint is built from the type's title. For example, if title() returned "Trigger",
            // the line would read "Select a specific Trigger node to configure".
            Text(
                text = "Select a specific ${node.type.title()} node to configure",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
