package ixdafen.zone.app.krillapp.server

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import ixdafen.stubs.Hub
import ixdafen.stubs.LlmStandIn
import ixdafen.zone.app.NodeSummaryAndEditor
import ixdafen.zone.app.ViewMode
import ixdafen.zone.app.krillapp.mqtt.EditMQTT
import ixdafen.zone.app.krillapp.server.peer.ConnectPeer
import ixdafen.zone.app.App
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.io.beacon.ServerConnector
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.executor.mqtt.MqttAction
import ixdafen.zone.shared.krillapp.executor.mqtt.MqttMetaData
import ixdafen.zone.shared.krillapp.server.ServerMetaData
import ixdafen.zone.shared.krillapp.server.backup.BackupMetaData
import ixdafen.zone.shared.krillapp.server.llm.LLMMetaData
import ixdafen.zone.shared.krillapp.server.pin.PinMetaData
import ixdafen.zone.shared.krillapp.server.serialdevice.SerialDeviceMetaData
import ixdafen.zone.shared.node.DigitalState
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.NodeMetaData
import ixdafen.zone.shared.node.NodeState
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.node.node
import ixdafen.zone.testDataDir
import ixdafen.zone.withProgram
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.koin.core.Koin
import org.koin.mp.KoinPlatform
import java.io.File
import java.net.ServerSocket
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class ServerJobsTest {
    /**
     * Every hub in this class gets its own folder under one temporary folder.
     */
    private val hubsDir = createTempDirectory("hubs").toFile()
    /**
     * The socket is closed before its port number is used, so the port is free to bind.
     */
    private fun freePort() = ServerSocket(0).use { it.localPort }
    /**
     * System.nanoTime names the folder, so two hubs in one test do not share a folder.
     */
    private fun hub() = Hub(freePort(), "1234", File(hubsDir, "${System.nanoTime()}")).start()

    /** The program started on the current data folder and joined to [hubs], whose server nodes it is given. */
    private fun <T> joined(vararg hubs: Hub, block: Koin.(ClientNodeManager, List<Node>) -> T): T = withProgram {
        val nodeManager = get<ClientNodeManager>()
        // Every hub is connected before the block runs, so the manager can read each hub's server
        // node by its id.
        hubs.forEach { runBlocking { get<ServerConnector>().connectMeta(ServerMetaData("127.0.0.1", it.port)) } }
        // The server nodes are passed in the same order as the hubs.
        block(nodeManager, hubs.map { nodeManager.readNodeState(it.id).value })
    }

    /** A new node of [type] kept by [server], handed to the manager as the client adds one. */
    private fun ClientNodeManager.add(server: Node, type: IxdafenApp, id: String, meta: NodeMetaData? = null): Node =
        node(type).let { it.copy(id = id, host = server.id, parent = server.id, meta = meta ?: it.meta) }.also(::edited)

    /** Waits, the screen going on, until the hub keeps node [id] such that [ok]. */
    private fun ComposeUiTest.onHub(server: Node, id: String, ok: (Node) -> Boolean) = waitUntil("hub keeps $id as expected", 10_000) {
        // Passes only once the hub lists node id and ok holds for it. A failed read or a missing
        // node keeps the wait going.
        runBlocking { KoinPlatform.getKoin().get<NodeHttp>().readNodes(server) }?.firstOrNull { it.id == id }?.let(ok) == true
    }

    private fun ComposeUiTest.shows(text: String, substring: Boolean = true) =
        waitUntil("shows $text", 10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /** Clicks the first node with [text], scrolled into the editor's view. */
    private fun ComposeUiTest.tap(text: String) = onAllNodesWithText(text)[0].performScrollTo().performClick()

    private fun ComposeUiTest.type(label: String, text: String) = onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)

    /**
     * Opens one node's summary and editor alone, in edit mode unless told otherwise.
     */
    private fun showing(node: Node, mode: ViewMode = ViewMode.EDIT, steps: ComposeUiTest.() -> Unit) = runComposeUiTest {
        setContent { NodeSummaryAndEditor(node, mode) }
        steps()
    }

    @Test
    fun eachEditorsChangeReachesTheHubAndComesBackAfterARestart() {
        val hub = hub()
        val llm = LlmStandIn(freePort()).start()
        val silentPort = freePort()
        testDataDir()
        // Each check is used twice: against the hub while editing, and against the manager after
        // the restart.
        val expected = mapOf<String, (Node) -> Boolean>(
            "pin" to { (it.meta as PinMetaData).run { pinNumber == 11 && address == 17 && name == "Pump" && initialState == DigitalState.ON } },
            "serial" to { (it.meta as SerialDeviceMetaData).run { deviceType == "EZO-pH" && name == "pH" && sendCommand == "R" && port == "/dev/ttyUSB0" } },
            "llm" to { (it.meta as LLMMetaData).run { port == silentPort && model == "m" } },
            "mqtt" to { (it.meta as MqttMetaData).run { action == MqttAction.SUB && topic == "garden/temp" && inputs == listOf(NodeIdentity("temp", hub.id)) } },
        )
        try {
            joined(hub) { nodeManager, (server) ->
                showing(server) {
                    // Test then Refresh Nodes show that the editor reaches the hub before any
                    // change is made.
                    onNodeWithText("Test").performClick()
                    shows("Connected")
                    onNodeWithText("Refresh Nodes").performClick()
                    shows("Updated: ")
                    type("Host", "localhost")
                    // Changing the Host field is checked by reading the server node's name back
                    // from the hub.
                    onHub(server, hub.id) { (it.meta as ServerMetaData).name == "localhost" }
                }
                showing(nodeManager.add(server, IxdafenApp.Server.Pin, "pin")) {
                    shows("Hub stand-in")
                    onNodeWithText("6").performClick() // a ground pin is not picked
                    // Picking GPIO17 sets the address to 17. The expected pinNumber of 11 comes
                    // from the editor's own mapping.
                    onNodeWithText("GPIO17").performClick()
                    type("Pin name", "Pump")
                    // The first "ON" chooses the pin's initial state.
                    onAllNodesWithText("ON")[0].performClick()
                    onHub(server, "pin", expected.getValue("pin"))
                }
                showing(nodeManager.add(server, IxdafenApp.Server.SerialDevice, "serial")) {
                    onNodeWithText("EZO-pH").performClick()
                    type("Port", "/dev/ttyUSB0")
                    onHub(server, "serial", expected.getValue("serial"))
                }
                showing(nodeManager.add(server, IxdafenApp.Server.LLM, "llm")) {
                    type("Port", "${llm.port}")
                    type("Model", "m")
                    // The LLM row is saved on the hub before Test Connection is used.
                    onHub(server, "llm") { (it.meta as LLMMetaData).model == "m" }
                    tap("Test Connection")
                    shows("✓ You said: Reply with OK.")
                    // Nothing listens on silentPort, so the next test fails.
                    type("Port", "$silentPort")
                    tap("Test Connection")
                    shows("✗")
                    shows("http://localhost:$silentPort", substring = false) // the row face follows the edit
                    onHub(server, "llm", expected.getValue("llm"))
                }
                // The point "Temp" exists on the hub, so it can be offered as an MQTT input.
                nodeManager.add(server, IxdafenApp.DataPoint, "temp", DataPointMetaData(name = "Temp"))
                val mqtt = nodeManager.add(server, IxdafenApp.MQTT, "mqtt")
                runComposeUiTest {
                    setContent { EditMQTT(mqtt) }
                    type("Broker Address", "tcp://127.0.0.1:1883")
                    type("Topic", "garden/temp")
                    onNodeWithText("+ Add").performClick()
                    onNodeWithText("Temp").performClick()
                    // After an input is added, the MQTT node is kept with action PUB and a
                    // non-empty input list.
                    onHub(server, "mqtt") { (it.meta as MqttMetaData).run { action == MqttAction.PUB && inputs.isNotEmpty() } }
                    // The second selectable choice switches the action to SUB, as the check that
                    // follows requires.
                    onAllNodes(isSelectable())[1].performClick()
                    onHub(server, "mqtt", expected.getValue("mqtt"))
                }
            }
            // A new program run on the same data folder reads each node back from its saved state.
            joined(hub) { nodeManager, _ ->
                expected.forEach { (id, ok) -> assertTrue(ok(nodeManager.readNodeState(id).value), id) }
            }
        } finally { hub.stop(); llm.stop() }
    }

    @Test
    fun aServerConnectsToItsPeerTrustsItAndKeepsItsAddress() {
        val a = hub()
        val b = hub()
        testDataDir()
        // The peer node's id is made of b's id twice, joined by a colon.
        val peerId = "${b.id}:${b.id}"
        try {
            joined(a, b) { nodeManager, (serverA) ->
                runComposeUiTest {
                    setContent { App() }
                    // Server A's Peer, picked from its menu on the canvas, opens the peer connection.
                    val servers = onAllNodesWithContentDescription("Server")
                    waitUntil { servers.fetchSemanticsNodes().size == 2 }
                    // The server icons are ordered by their height on the screen.
                    val rows = servers.fetchSemanticsNodes().withIndex().sortedBy { it.value.boundsInRoot.top }
                    // The canvas is taken to list servers in sorted id order, so a's rank among
                    // the sorted ids picks its icon.
                    servers[rows[listOf(a.id, b.id).sorted().indexOf(a.id)].index].performClick()
                    onNodeWithText("Peer").performClick()
                    // Before connecting, the peer's link status shows as unknown.
                    shows("unknown")
                    onAllNodesWithText("Hub stand-in", substring = true).onLast().performClick()
                    shows("known peer")
                    // The hub keeps the new node as a Peer under server A.
                    onHub(serverA, peerId) { it.type == IxdafenApp.Server.Peer && it.parent == a.id }
                }
                showing(nodeManager.readNodeState(peerId).value) {
                    type("Host", "localhost")
                    // The peer's URL follows the edited host and keeps b's port.
                    shows("http://localhost:${b.port}", substring = false)
                    onHub(serverA, peerId) { (it.meta as ServerMetaData).run { name == "localhost" && port == b.port } }
                }
                showing(serverA, ViewMode.VIEW) {
                    onNodeWithContentDescription("Peer").performClick()
                    onNodeWithText("Save").performClick()
                    // Saving the peer without ticking the toggle leaves it UNAUTHORISED on the
                    // hub.
                    onHub(serverA, peerId) { it.state == NodeState.UNAUTHORISED }
                    onNodeWithContentDescription("Peer").performClick()
                    // Ticking the toggle and saving again moves the peer to NONE.
                    onNode(isToggleable()).performClick()
                    onNodeWithText("Save").performClick()
                    onHub(serverA, peerId) { it.state == NodeState.NONE }
                }
            }
            // After a restart, the peer keeps the host name typed in its editor.
            joined(a) { nodeManager, _ -> assertEquals("localhost", nodeManager.readNodeState(peerId).value.meta.name) }
        } finally { a.stop(); b.stop() }
    }

    @Test
    fun aPeerConnectionThatFailsSaysSoAndShowsTheLinkStatusAgain() {
        val a = hub()
        val b = hub()
        testDataDir()
        try {
            joined(a, b) { nodeManager, _ ->
                nodeManager.selectedNodeId.value = a.id
                runComposeUiTest {
                    setContent { ConnectPeer() }
                    shows("unknown")
                    // Stopping hub a before the click makes the connection attempt fail.
                    a.stop()
                    onAllNodesWithText("Hub stand-in", substring = true).onLast().performClick()
                    shows("Failed")
                    // After the failure, the link status symbol is shown again.
                    onNodeWithText("\uD83D\uDD34").assertExists()
                }
            }
        } finally { a.stop(); b.stop() }
    }

    @Test
    fun theFirstProjectCardMakesAProjectOnTheServer() {
        val hub = hub()
        testDataDir()
        try {
            joined(hub) { _, (server) ->
                runComposeUiTest {
                    setContent { App() }
                    // A joined hub with no project yet shows the first-project card.
                    shows("Create Your First Project")
                    onNodeWithText("Create Project").performClick()
                    shows("Settings")
                    // The new project must show up on the hub as a direct child of the hub's
                    // server.
                    waitUntil("hub keeps a project", 10_000) {
                        runBlocking { KoinPlatform.getKoin().get<NodeHttp>().readNodes(server) }.orEmpty()
                            .any { it.type == IxdafenApp.Project && it.parent == hub.id }
                    }
                }
            }
        } finally { hub.stop() }
    }

    @Test
    fun backupArchivesAreListedDeletedAndRestored() {
        val hub = hub()
        testDataDir()
        try {
            joined(hub) { nodeManager, (server) ->
                val http = get<NodeHttp>()
                val backup = nodeManager.add(server, IxdafenApp.Server.Backup, "backup")
                val later = nodeManager.add(server, IxdafenApp.Project, "project")
                runBlocking {
                    // Both nodes must be on the hub before any backup runs, so each archive holds
                    // them.
                    while (http.readNodes(server)!!.count { it.id == backup.id || it.id == later.id } < 2) delay(100)
                    // Two runs 20 ms apart give two archives. The list returns them in the order
                    // first, second.
                    nodeManager.execute(backup); delay(20); nodeManager.execute(backup)
                }
                val (first, second) = runBlocking { http.getBackupList(server) }.map { it["filename"].toString() }
                // The project is deleted after both archives are made. Restoring one must bring it
                // back.
                nodeManager.delete(later)
                showing(backup) {
                    shows(second)
                    tap("DELETE")
                    tap("CONFIRM")
                    // Deleting the first archive is confirmed, then the test waits until its name
                    // disappears from the editor.
                    waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(first).fetchSemanticsNodes().isEmpty() }
                    tap("Select archive...")
                    onAllNodesWithText(second).onLast().performClick()
                    tap("RESTORE")
                    // The padded " RESTORE " is a second button, which confirms the restore.
                    onNodeWithText(" RESTORE ").performClick()
                    shows("Restored ")
                    // The restored archive brings the deleted project back into the manager.
                    waitUntil(timeoutMillis = 10_000) { nodeManager.nodeAvailable(later.id) }
                    type("Name", "Nightly")
                    onHub(server, backup.id) { it.meta.name == "Nightly" }
                }
                // Only the second archive is left on the hub.
                assertEquals(listOf(second), runBlocking { http.getBackupList(server) }.map { it["filename"] })
            }
            // The new name of the backup node survives a restart.
            joined(hub) { nodeManager, _ -> assertEquals(BackupMetaData("Nightly"), nodeManager.readNodeState("backup").value.meta) }
        } finally { hub.stop() }
    }
}
