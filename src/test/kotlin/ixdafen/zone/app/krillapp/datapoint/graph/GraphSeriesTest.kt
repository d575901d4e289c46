/*
 * Checks how graph series are read from a local data-point log, polled forward, trimmed to their
 * time range and kept free of duplicates. It also checks that a Compose graph editor keeps polling
 * a slow hub source. Each test points the system property "ixdafen.data" at a fresh temporary
 * folder before building FileOperations, NodeHttp and an initialised ClientNodeManager. The
 * property is put back after each test.
 */
package ixdafen.zone.app.krillapp.datapoint.graph

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.runComposeUiTest
import com.sun.net.httpserver.HttpServer
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.installId
import ixdafen.zone.shared.io.FileOperations
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.datapoint.DataType
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.krillapp.datapoint.graph.GraphMetaData
import ixdafen.zone.shared.krillapp.executor.compute.ComputeTimeRange
import ixdafen.zone.shared.krillapp.server.ServerMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.security.PinProof
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.concurrent.Executors
import kotlin.concurrent.thread
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals

class GraphSeriesTest {
    /**
     * Read once at construction, before any test changes it, so that restore can put back the
     * caller's value.
     */
    private val before: String? = System.getProperty("ixdafen.data")

    @AfterTest
    fun restore() {
        // An absent value is cleared rather than set, so later tests do not inherit a temporary
        // folder.
        if (before == null) System.clearProperty("ixdafen.data") else System.setProperty("ixdafen.data", before)
    }

    @Test
    fun localSeriesIsLoadedInRangeThenMergedAndTrimmed() = runBlocking {
        System.setProperty("ixdafen.data", Files.createTempDirectory("ixdafen").toString())
        val files = FileOperations()
        val http = NodeHttp(PinProof({ null }))
        val manager = ClientNodeManager(files, http, CoroutineScope(Dispatchers.Default))
        manager.init {}
        // The data point is hosted on this install and typed COLOR, so hex entries in its log come
        // back as decimal values.
        manager.edited(Node("dp", IxdafenApp.DataPoint, DataPointMetaData(dataType = DataType.COLOR), host = installId()))
        // This stamp lies past every window the test asks for, so it must never show up in a
        // series.
        val future = 4_000_000_000_000L
        listOf(500L to "#FF0000", 1500L to "#00FF00", 2500L to "255", future to "1").forEach { (t, v) ->
            files.appendDataPointLog("dp", t, v)
        }
        val map = mutableMapOf<String, SourceData>()
        val colors = listOf(Color.Red)

        // Start 1000 and end 2000 admit only the point at 1500, and its "#00FF00" reads as 65280.
        loadSourceData(map, "dp", colors, 0, manager, files, http, 1000L, 2000L)
        assertEquals(listOf(Snapshot(1500L, "65280")), map.getValue("dp").snapshots)

        // Only points after the newest held one and up to the end come in; those before the range
        // start go.
        pollSourceData(map, "dp", manager, files, colors, 0, http, 3000L, 1000L)
        assertEquals(listOf(Snapshot(1500L, "65280"), Snapshot(2500L, "255")), map.getValue("dp").snapshots)
        files.appendDataPointLog("dp", 2800L, "7")
        // With the start now at 2000, the new point at 2800 comes in and 1500 is dropped.
        pollSourceData(map, "dp", manager, files, colors, 0, http, 3000L, 2000L)
        assertEquals(listOf(Snapshot(2500L, "255"), Snapshot(2800L, "7")), map.getValue("dp").snapshots)

        // MiniGraph's poll asks from one past the newest point and keeps a point stamped exactly there.
        files.appendDataPointLog("dp", 2801L, "8")
        var mini: SourceData? = null
        val held = map.getValue("dp")
        // Asking from 2801 with range NONE keeps the held points untrimmed and adds the point
        // stamped exactly 2801.
        pollNewData(NodeIdentity("dp", installId()), 2801L, ComputeTimeRange.NONE, manager, http, files, held.snapshots, held) { mini = it }
        assertEquals(listOf(2500L, 2800L, 2801L), mini?.snapshots?.map { it.timestamp })

        // With no new entries, points that left the range still go.
        pollSourceData(map, "dp", manager, files, colors, 0, http, 2800L, 2600L)
        assertEquals(listOf(Snapshot(2800L, "7")), map.getValue("dp").snapshots)
        // HOUR is measured back from the present, and every held stamp is far older than that, so
        // the series empties.
        pollNewData(NodeIdentity("dp", installId()), 2802L, ComputeTimeRange.HOUR, manager, http, files, mini!!.snapshots, mini) { mini = it }
        assertEquals(emptyList(), mini?.snapshots)

        // MiniGraph's load reads the log as the data type stores it, as the loader above does.
        loadSingleSourceData(NodeIdentity("dp", installId()), ComputeTimeRange.NONE, manager, http, files) { mini = it }
        // A full load with NONE converts both hex colours and stops before the future entry.
        assertEquals(listOf("16711680", "65280", "255", "7", "8"), mini?.snapshots?.map { it.value })
    }

    @Test
    fun aPointAlreadyHeldIsNotAddedAgain() {
        val map = mutableMapOf<String, SourceData>()
        // The same point added twice is kept once, and the older point is placed first, so the
        // list stays in timestamp order.
        repeat(2) { updateSourceDataWithNewPoint("dp", Snapshot(5L, "1"), map) }
        updateSourceDataWithNewPoint("dp", Snapshot(3L, "0"), map)
        assertEquals(listOf(3L, 5L), map.getValue("dp").snapshots.map { it.timestamp })
    }

    /** A slow hub source still takes its new value while a local source has new values at every poll. */
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aSlowSourceIsPolledWhileAnotherChangesAtEveryPoll() = runComposeUiTest {
        System.setProperty("ixdafen.data", Files.createTempDirectory("ixdafen").toString())
        val files = FileOperations()
        val http = NodeHttp(PinProof({ null }))
        val manager = ClientNodeManager(files, http, CoroutineScope(Dispatchers.Default))
        manager.init {}
        // Counts the hub's requests: the first answer is empty and later answers carry one value.
        var asked = 0
        // A hub answering after a second: nothing at the load, then one value.
        val hub = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                Thread.sleep(1000)
                // The value is stamped just before now, so it falls inside the graph's current
                // window.
                val body = (if (asked++ == 0) "[]" else "[{\"timestamp\":${System.currentTimeMillis() - 1},\"value\":\"fresh\"}]").encodeToByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            // With a thread pool, overlapping requests each wait their own second instead of
            // queueing behind one another.
            executor = Executors.newCachedThreadPool()
            start()
        }
        // The writer thread checks this flag, and finally clears it so the thread stops whether
        // the test passes or fails.
        var writing = true
        try {
            // The server node takes the hub's ephemeral port, so requests for the "far" point
            // reach this test server.
            manager.update(Node("hub", IxdafenApp.Server, ServerMetaData(port = hub.address.port)))
            manager.update(Node("far", IxdafenApp.DataPoint, DataPointMetaData(dataType = DataType.TEXT), host = "hub"))
            manager.edited(Node("near", IxdafenApp.DataPoint, DataPointMetaData(), host = installId()))
            val sources = listOf(NodeIdentity("near", installId()), NodeIdentity("far", "hub"))
            val graph = Node("g", IxdafenApp.DataPoint.Graph, GraphMetaData(sources = sources), host = installId())
            // Appends to the local source every 50 ms, so the near series has new values at each
            // poll.
            thread(isDaemon = true) { while (writing) { files.appendDataPointLog("near", System.currentTimeMillis(), "1"); Thread.sleep(50) } }
            setContent { EditGraphContent(graph, false, manager, http, files) }
            // "fresh" appears only after the hub's second, delayed answer is taken in.
            waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("fresh").fetchSemanticsNodes().isNotEmpty() }
        } finally {
            writing = false
            hub.stop(0)
        }
    }
}
