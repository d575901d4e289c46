/*
 * Exercises data points end to end through the screen: values of each type entered in the editor
 * and by quick entry, a value that arrives during an edit, graphs over local and hub points, CSV
 * export, ordered quick edits to a hub, and filters with retention. program can first join a hub,
 * and it replaces LocalUriHandler with a recorder so that opened links land in [opened] instead of
 * a browser. Local nodes are checked through FileOperations on the data folder, and hub nodes
 * through NodeHttp calls to the hub.
 */
package ixdafen.zone.app.krillapp.datapoint

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.*
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import ixdafen.stubs.Hub
import ixdafen.zone.app.App
import ixdafen.zone.app.ScreenCore
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.installId
import ixdafen.zone.shared.io.FileOperations
import ixdafen.zone.shared.io.beacon.ServerConnector
import ixdafen.zone.shared.io.httpClient
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.datapoint.DataType
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.krillapp.datapoint.filter.FilterMetaData
import ixdafen.zone.shared.krillapp.datapoint.graph.GraphMetaData
import ixdafen.zone.shared.krillapp.executor.compute.ComputeTimeRange
import ixdafen.zone.shared.krillapp.project.ProjectMetaData
import ixdafen.zone.shared.krillapp.server.ServerMetaData
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.NodeMetaData
import ixdafen.zone.shared.node.NodeState
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.node.node
import ixdafen.zone.shared.security.PinProof
import ixdafen.zone.testDataDir
import ixdafen.zone.withProgram
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.koin.mp.KoinPlatform
import java.io.File
import java.net.ServerSocket
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.minutes

@OptIn(ExperimentalTestApi::class)
class DataPointJobsTest {
    private val files = FileOperations()
    /**
     * Every URI the app asked to open, in order; the export test fetches the single one.
     */
    private val opened = mutableListOf<String>()
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val day = 86_400_000L

    /**
     * Looked up on each call, so it returns whatever NodeHttp Koin holds at that moment, including
     * one declared later in the test.
     */
    private fun http() = KoinPlatform.getKoin().get<NodeHttp>()

    /**
     * The hub's PIN "1234" matches the one testDataDir saves, so the client can join it.
     */
    private fun hub() = Hub(ServerSocket(0).use { it.localPort }, "1234", File(createTempDirectory("hub").toFile(), "h")).start()

    /**
     * host defaults to this install, so a node is local unless a hub id is passed.
     */
    private fun node(id: String, type: IxdafenApp, parent: String, meta: NodeMetaData, host: String = installId()) =
        node(type).copy(id = id, host = host, parent = parent, meta = meta)

    private fun ComposeUiTest.shows(text: String) =
        waitUntil(timeoutMillis = 5000) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun ComposeUiTest.hidden(text: String) = onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()

    private fun ComposeUiTest.field(label: String) = onNode(hasSetTextAction() and hasText(label))

    /**
     * Sets the i-th node that offers SetProgress straight to [to] through its semantics action,
     * with no drag.
     */
    private fun ComposeUiTest.slider(i: Int, to: Float) = onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[i]
        .performSemanticsAction(SemanticsActions.SetProgress) { it(to) }

    /** The program's screen on the current data folder (joined to [hub] if given), with [steps] run on it. */
    private fun program(hub: Hub? = null, steps: ComposeUiTest.(ClientNodeManager, ScreenCore) -> Unit) = withProgram {
        val nodeManager = get<ClientNodeManager>()
        val screenCore = get<ScreenCore>()
        // A longer timeout than the default, for tests that loop over types or wait on a hub.
        runComposeUiTest(testTimeout = 3.minutes) {
            val recorder = object : UriHandler { override fun openUri(uri: String) { opened += uri } }
            setContent { CompositionLocalProvider(LocalUriHandler provides recorder) { App() } }
            if (hub != null) runBlocking {
                get<ServerConnector>().connectMeta(ServerMetaData("127.0.0.1", hub.port))
                withTimeout(15_000) { while (nodeManager.readNodeStateOrNull(hub.id).value?.state != NodeState.NONE) delay(100) }
            }
            waitForIdle()
            steps(nodeManager, screenCore)
        }
    }

    /**
     * Selects the node and opens its editor on the UI thread once it is idle, then waits for the
     * screen to settle.
     */
    private fun ComposeUiTest.edit(screenCore: ScreenCore, id: String) {
        runOnIdle { screenCore.selectNode(id, true); screenCore.viewEditor() }
        waitForIdle()
    }

    /** A local data point of each type: its type picked and a value entered in the editor, then one by a tap on the canvas. */
    @Test
    fun eachTypeTakesAValueFromTheEditorAndOneFromQuickEntryIntoItsLog() {
        testDataDir()
        // Two values per type: the first is entered in the editor and the second by quick entry,
        // and the log must hold both in that order.
        val entered = mapOf(
            DataType.TEXT to listOf("hello", "world"),
            DataType.JSON to listOf("{\"a\":1}", "[2]"),
            DataType.DOUBLE to listOf("21.5", "-3.25"),
            DataType.DIGITAL to listOf("1", "0.0"),
            DataType.COLOR to listOf("16711680", "16711935"),
        )
        program { nodeManager, screenCore ->
            nodeManager.edited(node("p", IxdafenApp.Project, installId(), ProjectMetaData(name = "Garden")))
            entered.forEach { (type, values) ->
                val id = "dp-$type"
                val name = type.name.lowercase()
                nodeManager.edited(node(id, IxdafenApp.DataPoint, "p", DataPointMetaData(name = name)))
                edit(screenCore, id)
                onNode(hasText(type.name) and hasClickAction()).performClick()
                when (type) {
                    // DIGITAL takes its first value from a "1" button, and COLOR from the first
                    // slider set to 255; the other types take typed text.
                    DataType.DIGITAL -> onNode(hasText("1") and hasClickAction()).performClick()
                    DataType.COLOR -> slider(0, 255f)
                    else -> field("Value").performTextReplacement(values[0])
                }
                onNodeWithContentDescription("Close").performClick()
                waitForIdle()
                // Taps the DataPoint icon whose parent has a sibling showing this point's name, so
                // the right one of several points on the canvas is hit.
                onNode(hasContentDescription("DataPoint") and hasParent(hasAnySibling(hasText(name)))).performClick()
                // For DIGITAL the tap itself records the second value, expected as "0.0", and no
                // Push form is used.
                if (type != DataType.DIGITAL) {
                    shows("Push")
                    // COLOR quick entry uses the third slider (index 2) set to 255.
                    if (type == DataType.COLOR) slider(2, 255f) else field("Value").performTextReplacement(values[1])
                    onNodeWithText("Push").performClick()
                }
                // Waits for two log entries, then checks the logged values in order and that the
                // picked type was kept.
                waitUntil(timeoutMillis = 5000) { files.readDataPointLog(id).size >= 2 }
                assertEquals(values, files.readDataPointLog(id).map { it.second }, "$type")
                assertEquals(type, (nodeManager.readNodeState(id).value.meta as DataPointMetaData).dataType)
            }
        }
    }

    /** A value that comes in while the editor is open outlives a later edit of the name. */
    @Test
    fun aValueThatComesInWhileTheEditorIsOpenIsKeptByANameEdit() {
        testDataDir()
        program { nodeManager, screenCore ->
            nodeManager.edited(node("level", IxdafenApp.DataPoint, installId(), DataPointMetaData(name = "Level")))
            edit(screenCore, "level")
            // The value arrives after the editor has opened and before the name is changed.
            nodeManager.postSnapshot(nodeManager.readNodeState("level").value, Snapshot(System.currentTimeMillis(), "7"))
            field("Name").performTextReplacement("Tank")
            waitForIdle()
        }
        val saved = files.readNodes().single { it.id == "level" }.meta as DataPointMetaData
        // Both the new name and the posted value are saved. The log holds only "7": edited logs a
        // snapshot only when it differs from the stored one, and the name edit carried the same
        // snapshot.
        assertEquals("Tank" to "7", saved.name to saved.snapshot.value)
        assertEquals(listOf("7"), files.readDataPointLog("level").map { it.second })
    }

    /** A graph of a local text point and an empty hub point, over a day then a week, takes new values while open. */
    @Test
    fun aGraphShowsLocalAndHubValuesInItsRangeAndNewOnesWhileOpen() {
        testDataDir()
        val hub = hub()
        val now = System.currentTimeMillis()
        // Logged before the start, two days ago and one minute ago: a DAY range must show only the
        // recent entry, and WEEK shows both.
        files.appendDataPointLog("note", now - 2 * day, "old note")
        files.appendDataPointLog("note", now - 60_000, "recent note")
        try {
            program(hub) { nodeManager, screenCore ->
                val note = node("note", IxdafenApp.DataPoint, installId(), DataPointMetaData(name = "Note", dataType = DataType.TEXT))
                // The hub point has no values, so its chart shows "No data available" at first.
                val remote = node("remote", IxdafenApp.DataPoint, hub.id, DataPointMetaData(name = "Remote"), host = hub.id)
                nodeManager.edited(note)
                nodeManager.edited(remote)
                nodeManager.edited(node("g", IxdafenApp.DataPoint.Graph, installId(), GraphMetaData(name = "Trend", timeRange = ComputeTimeRange.DAY)))
                edit(screenCore, "g")
                listOf("Note", "Remote").forEach { name ->
                    onNodeWithText("Add Source").performClick()
                    onNodeWithText(name).performClick()
                }
                shows("recent note"); shows("No data available")
                assertTrue(hidden("old note"))
                onNodeWithText("Week").performClick()
                shows("old note")
                nodeManager.postSnapshot(nodeManager.readNodeState("note").value, Snapshot(System.currentTimeMillis(), "new note"))
                nodeManager.postSnapshot(nodeManager.readNodeState("remote").value, Snapshot(System.currentTimeMillis(), "42"))
                // Advances the test clock by 5 s before the newly posted values are looked for.
                mainClock.advanceTimeBy(5_000)
                // The hub's first value is drawn on its line chart, whose value axis centres on it.
                shows("new note"); shows("42.0")
                // The graph is local, so its saved meta lists the sources in the order they were
                // added, with the range switched to WEEK.
                val saved = files.readNodes().single { it.id == "g" }.meta as GraphMetaData
                assertEquals(listOf("note", "remote"), saved.sources.map { it.nodeId })
                assertEquals(ComputeTimeRange.WEEK, saved.timeRange)
            }
        } finally { hub.stop() }
    }

    /** Values entered by the editor and by quick entry reach the hub's series, and Export Data opens its CSV. */
    @Test
    fun exportOfAHubDataPointOpensTheHubsCsvOfItsValues() {
        testDataDir()
        val hub = hub()
        try {
            program(hub) { nodeManager, screenCore ->
                nodeManager.edited(node("flow", IxdafenApp.DataPoint, hub.id, DataPointMetaData(name = "Flow"), host = hub.id))
                edit(screenCore, "flow")
                field("Value").performTextReplacement("7.5")
                onNodeWithContentDescription("Close").performClick()
                waitForIdle()
                onNode(hasContentDescription("DataPoint") and hasParent(hasAnySibling(hasText("Flow")))).performClick()
                shows("Push")
                field("Value").performTextReplacement("8.25")
                onNodeWithText("Push").performClick()
                // The editor is drawn 90 s before Export Data is pressed: the link's proof is of the press.
                var drawnAgo = 90_000L
                // The proof clock runs 90 s behind while drawnAgo is 90_000. That is three 30 s
                // windows, beyond the one-window margin of PinProof.verify, so a link made with
                // the proof from when the editor was drawn would be refused. Resetting drawnAgo to
                // 0 before the press makes the press-time proof current.
                KoinPlatform.getKoin().declare(NodeHttp(PinProof({ "1234" }) { System.currentTimeMillis() - drawnAgo }))
                edit(screenCore, "flow")
                drawnAgo = 0
                onNodeWithText("Export Data").performScrollTo().performClick()
                val csv = runBlocking {
                    withTimeout(5000) {
                        // Waits until the hub's series holds both values: one from the editor and
                        // one from quick entry.
                        while (http().getDataSeries(nodeManager.readNodeState(hub.id).value, "flow", 0, Long.MAX_VALUE).size < 2) delay(100)
                    }
                    httpClient.get(opened.single()).bodyAsText()
                }
                // Drops the header line and keeps the part after the first comma of each row,
                // which must be the two values, quoted, in the order they were entered.
                assertEquals(listOf("\"7.5\"", "\"8.25\""), csv.trim().lines().drop(1).map { it.substringAfter(',') }, csv)
            }
        } finally { hub.stop() }
    }

    /** Quick edits of a hub data point reach the hub in the order they were made, so it keeps the last. */
    @Test
    fun quickEditsOfAHubDataPointLeaveTheHubWithTheLast() {
        testDataDir()
        val hub = hub()
        try {
            program(hub) { nodeManager, _ ->
                val server = nodeManager.readNodeState(hub.id).value
                (1..60).forEach { nodeManager.edited(node("level", IxdafenApp.DataPoint, hub.id, DataPointMetaData(snapshot = Snapshot(it.toLong(), "$it")), hub.id)) }
                runBlocking { withTimeout(10_000) { while (http().getDataSeries(server, "level", 0, Long.MAX_VALUE).size < 60) delay(100) } }
                assertEquals("60", (runBlocking { http().readNodes(server) }!!.single { it.id == "level" }.meta as DataPointMetaData).snapshot.value)
            }
        } finally { hub.stop() }
    }

    /** A filter's value typed then taken from an input; a retention chosen, saved and shown again after a restart. */
    @Test
    fun aFilterIsSetByHandAndByAnInputAndRetentionIsKept() {
        testDataDir()
        program { nodeManager, screenCore ->
            nodeManager.edited(node("level", IxdafenApp.DataPoint, installId(), DataPointMetaData(name = "Level")))
            nodeManager.edited(node("limit", IxdafenApp.DataPoint, installId(), DataPointMetaData(name = "Limit")))
            // The filter's parent is the level point.
            nodeManager.edited(node("f", IxdafenApp.DataPoint.Filter.DiscardAbove, "level", FilterMetaData()))
            edit(screenCore, "level")
            // Retention "Day" on level must be saved as maxAge equal to one day.
            onNodeWithText("Day").performScrollTo().performClick()
            edit(screenCore, "f")
            // The filter's threshold is the only text field, so typing 30 sets it; it is saved as
            // "30.0".
            onNode(hasSetTextAction()).performTextReplacement("30")
            shows("Discard above 30")
            // Adding Limit as an input changes the label to its name, while the typed 30.0 stays
            // in the snapshot.
            onNodeWithText("+ Add").performScrollTo().performClick()
            onNodeWithText("Limit").performClick()
            shows("Discard above Limit")
        }
        val saved = files.readNodes().associateBy { it.id }
        assertEquals(day, (saved.getValue("level").meta as DataPointMetaData).maxAge)
        val filter = saved.getValue("f").meta as FilterMetaData
        assertEquals("30.0" to listOf(NodeIdentity("limit", installId())), filter.snapshot.value to filter.inputs)
        // Restart: the saved retention must show as the selected choice again.
        program { _, screenCore ->
            edit(screenCore, "level")
            onNodeWithText("Day").assertIsSelected()
        }
    }
}
