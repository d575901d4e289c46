package ixdafen.zone.app.krillapp.project

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.*
import ixdafen.stubs.Hub
import ixdafen.zone.app.App
import ixdafen.zone.app.ScreenCore
import ixdafen.zone.app.krillapp.project.diagram.SvgFileResult
import ixdafen.zone.app.krillapp.project.diagram.uploadDiagramSvg
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.MenuCommand
import ixdafen.zone.shared.installId
import ixdafen.zone.shared.io.FileOperations
import ixdafen.zone.shared.io.beacon.ServerConnector
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.datapoint.DataType
import ixdafen.zone.shared.krillapp.project.diagram.DiagramMetaData
import ixdafen.zone.shared.krillapp.project.journal.JournalMetaData
import ixdafen.zone.shared.krillapp.server.ServerMetaData
import ixdafen.zone.shared.krillapp.server.pin.PinMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.NodeState
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.testDataDir
import ixdafen.zone.withProgram
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import java.net.ServerSocket
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class ProjectJobsTest {
    private lateinit var nodeManager: ClientNodeManager
    private lateinit var screenCore: ScreenCore
    private lateinit var http: NodeHttp

    /**
     * Polls the condition until it holds or the wait ends, 10 seconds by default.
     */
    private fun ComposeUiTest.until(ms: Long = 10_000, condition: () -> Boolean) = waitUntil(timeoutMillis = ms, condition = condition)
    /**
     * Matches any node whose text contains the given string.
     */
    private fun ComposeUiTest.shows(text: String) = until { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Waits for an image whose content description contains the given text.
     */
    private fun ComposeUiTest.pictures(text: String) = until { onAllNodesWithContentDescription(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Finds the editable field whose text or label matches.
     */
    private fun ComposeUiTest.field(label: String) = onNode(hasSetTextAction() and hasText(label))

    /** The screen closed, [id] selected, then [command] run, as a tap on the node's menu does. */
    private fun ComposeUiTest.tap(id: String?, command: () -> Unit) {
        // Resetting first closes any open editor, so the selection and command start from a closed
        // screen.
        runOnIdle { screenCore.reset() }
        // Selection and command run in one idle block, so the command sees the new selection
        // before the UI recomposes.
        runOnIdle { screenCore.selectNode(id, replaceSelection = true); command() }
    }

    /** A child of [parent]; its editor opens. */
    private fun ComposeUiTest.create(type: IxdafenApp, parent: String?): String =
        tap(parent) { screenCore.createChildAndEdit(type) }.let { nodeManager.selectedNodeId.value!! }

    /** The program's screen, joined to a hub stand-in when [hub] asks for one. */
    private fun program(hub: Boolean, steps: ComposeUiTest.(Node?) -> Unit) {
        val stand = if (hub) Hub(ServerSocket(0).use { it.localPort }, "1234", createTempDirectory("hub").toFile()).start() else null
        // Points the program at a fresh data folder before withProgram starts it.
        testDataDir()
        try {
            withProgram {
                // These fields are set on each run and used by the helpers and the test bodies.
                nodeManager = get(); screenCore = get(); http = get()
                // Effects resume on the UI thread, as in the program's window.
                runComposeUiTest(effectContext = StandardTestDispatcher()) {
                    setContent { App() }
                    // The avatar picture appearing is taken as the sign that the app's screen is
                    // up.
                    pictures("Avatar")
                    // With a hub, the program joins it at the loopback address through the same
                    // connector a user would.
                    stand?.let { runBlocking { get<ServerConnector>().connectMeta(ServerMetaData("127.0.0.1", it.port)) } }
                    // Joining can take longer than the default wait, so 15 seconds is given.
                    // Without a hub, the wait ends at once.
                    until(15_000) { stand == null || nodeManager.readNodeStateOrNull(stand.id).value?.state == NodeState.NONE }
                    // Steps receive the hub's server node as the manager holds it, or null without
                    // a hub.
                    steps(stand?.let { nodeManager.readNodeState(it.id).value })
                }
            }
        } finally { stand?.stop() }
    }

    @Test
    fun aHubProjectShowsItsDiagramsBoundAnchorsItsJournalAndItsCamerasFrames() = program(hub = true) { server ->
        val project = create(IxdafenApp.Project, server!!.id)
        field("Name").performTextReplacement("Greenhouse")
        create(IxdafenApp.Project.Journal, project).also { field("Journal Name").performTextReplacement("Log book") }
        create(IxdafenApp.Project.Camera, project)
        field("Camera Name").performTextReplacement("Bench cam")
        // The one toggle on the camera editor is switched.
        onNode(isToggleable()).performClick()

        val point = Node("tank", IxdafenApp.DataPoint, DataPointMetaData("Tank level"), host = server.id, parent = server.id)
        val pin = Node("pump", IxdafenApp.Server.Pin, PinMetaData("Pump relay"), host = server.id, parent = server.id)
        // edited sends both nodes to the hub as the client's own edits. The diagram's node picker
        // can then list them.
        nodeManager.edited(point); nodeManager.edited(pin)
        // Uploads an SVG under the project through uploadDiagramSvg. It returns the source URL the
        // upload writes into a fresh DiagramMetaData, and ignores the other state holders.
        fun upload(name: String, body: String) = mutableStateOf(DiagramMetaData()).also { meta ->
            val svg = """<svg xmlns="http://www.w3.org/2000/svg" viewBox="0 0 200 100">$body</svg>"""
            runBlocking {
                uploadDiagramSvg(
                    server.meta as ServerMetaData, project, http, server, mutableStateOf(null), mutableStateOf(null),
                    mutableStateOf(false), meta, mutableStateOf(null), mutableStateOf(emptyList())
                ) { SvgFileResult(name, svg.encodeToByteArray(), svg.length.toLong()) }
            }
        }.value.source
        // Two rects whose ids start with "k_" make this diagram's two anchors.
        val anchored = upload("plant.svg", """<rect id="k_tank" x="10" y="10" width="60" height="60"/><rect id="k_pump" x="120" y="10" width="60" height="60"/>""")
        val diagram = create(IxdafenApp.Project.Diagram, project)
        field("Name").performTextReplacement("Layout")
        // A file with no rect gives the "No anchors found" message.
        field("Source").performTextReplacement(upload("plain.svg", """<circle r="5"/>"""))
        shows("No anchors found")
        // A rect without the "k_" prefix is counted but gives no anchor.
        field("Source").performTextReplacement(upload("framed.svg", """<rect id="frame" width="9"/>"""))
        shows("Found 1 <rect> element(s) but none have IDs starting with 'k_'")
        // The source with two k_ rects lists both anchors.
        field("Source").performTextReplacement(anchored)
        shows("Detected Anchors (2)")
        // The first Bind button belongs to k_tank, the first anchor in file order.
        onAllNodesWithText("Bind")[0].performScrollTo().performClick()
        shows("Select Node for k_tank")
        onNodeWithText("Tank level").performClick()
        // After k_tank is bound, one Bind button is left, for k_pump.
        onNodeWithText("Bind").performScrollTo().performClick()
        // The node picker is switched to the Pin type before the relay can be picked.
        onNode(hasText("Select Type")).performClick()
        onNodeWithText("Pin").performClick()
        onNodeWithText("Pump relay").performClick()
        val meta = DiagramMetaData("Layout", source = anchored, anchorBindings = mapOf("k_tank" to point.id, "k_pump" to pin.id))
        // Waits until the hub's copy of the diagram equals the expected metadata: the name, the
        // uploaded source and both bindings.
        until { runBlocking { http.readNodes(server) }!!.any { it.id == diagram && it.meta == meta } }
        runOnIdle { screenCore.executeCommand(MenuCommand.Expand) }
        // Expanding leaves the editor. The anchor list vanishes, and the bound nodes' names show
        // on the diagram.
        until { onAllNodesWithText("Detected Anchors", substring = true).fetchSemanticsNodes().isEmpty() }
        shows("Tank level"); shows("Pump relay")

        tap(project) { screenCore.executeCommand(MenuCommand.Expand) }
        listOf("Greenhouse", "Layout", "Bench cam", "Log book").forEach { shows(it) }
        // Only the project and its direct children are read from the hub.
        val onHub = runBlocking { http.readNodes(server) }!!.filter { it.parent == project || it.id == project }
        // Each of the four names typed in the editors reached the hub.
        assertEquals(setOf("Greenhouse", "Layout", "Bench cam", "Log book"), onHub.map { it.meta.name }.toSet())
        onNodeWithText("Bench cam").performClick()
        pictures("Live camera feed")
        // The thumbnails are polled every five seconds of the screen's clock: the next poll finds the frame.
        mainClock.advanceTimeBy(5_000)
        shows("snapshots")
        pictures("snapshot_")
    }

    /** A graph of the local point Soil, logged with [values], added from a project's menu; the project's screen opens. */
    private fun ComposeUiTest.soilGraph(vararg values: String) {
        val project = create(IxdafenApp.Project, null)
        // Each value is logged one minute in the past, so it lies inside the graph's range when
        // the graph opens.
        values.forEach { FileOperations().appendDataPointLog("soil", System.currentTimeMillis() - 60_000, it) }
        // The point is hosted by this install and parented to the project, so the graph's source
        // list offers "Soil".
        nodeManager.edited(Node("soil", IxdafenApp.DataPoint, DataPointMetaData("Soil", dataType = DataType.TEXT), host = installId(), parent = project))
        // An empty command only selects the project, which opens its menu with the Graph entry.
        tap(project) {}
        onNodeWithText("Graph").performClick()
        onNodeWithText("Add Source").performClick()
        onNodeWithText("Soil").performClick()
        // Expanding the project closes the graph editor and shows the project's screen with its
        // cards.
        tap(project) { screenCore.executeCommand(MenuCommand.Expand) }
    }

    /** A graph added from a project's menu shows its source's values on the project's card. */
    @Test
    fun aGraphAddedToAProjectIsPreviewedOnTheProjectScreen() = program(hub = false) {
        soilGraph("moist")
        shows("moist")
    }

    /** A project's graph of a point with no values yet shows the first value that comes while it is open. */
    @Test
    fun aProjectGraphOfAPointWithoutValuesShowsItsFirstValue() = program(hub = false) {
        // With no values logged, the card shows "No data".
        soilGraph()
        shows("No data")
        FileOperations().appendDataPointLog("soil", System.currentTimeMillis(), "moist")
        // The value is logged now, and 5 seconds of screen clock pass so the card reads it again.
        mainClock.advanceTimeBy(5_000)
        shows("moist")
    }

    @Test
    fun aTaskListFollowsItsTasksAndAJournalEntryIsAddedEditedAndDeleted() = program(hub = false) {
        val project = create(IxdafenApp.Project, null)
        // Reads the node as saved to disk, not as the manager holds it in memory.
        fun saved(id: String) = FileOperations().readNodes().single { it.id == id }
        val tasks = create(IxdafenApp.Project.TaskList, project)
        field("New task").performTextReplacement("Water seedlings")
        onNodeWithText("Add Task").performClick()
        // A task list with one open task is saved in INFO state.
        until { saved(tasks).state == NodeState.INFO }
        // The due time given lies in the past.
        field("Due").performTextReplacement("2020-01-01 08:00")
        // The overdue task raises the list to WARN.
        until { saved(tasks).state == NodeState.WARN }
        onNode(isToggleable()).performClick()
        // Ticking the only task done brings the list back to NONE.
        until { saved(tasks).state == NodeState.NONE }

        val journal = create(IxdafenApp.Project.Journal, project)
        // The journal's entries are read from disk as their text only.
        fun entries() = (saved(journal).meta as JournalMetaData).entries.map { it.content }
        field("Entry").performTextReplacement("Seeds sown")
        onNodeWithText("Add Entry").performScrollTo().performClick()
        until { entries() == listOf("Seeds sown") }
        onNodeWithContentDescription("Edit").performScrollTo().performClick()
        field("Edit Entry").performTextReplacement("Seeds sown, tray 2")
        onNodeWithText("Save").performScrollTo().performClick()
        until { entries() == listOf("Seeds sown, tray 2") }
        // onLast picks the Delete button of the newest row when more than one is shown.
        onAllNodesWithContentDescription("Delete").onLast().performScrollTo().performClick()
        until { entries().isEmpty() }
        shows("No entries yet")
    }
}
