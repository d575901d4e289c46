package ixdafen.zone.app.krillapp.datapoint.graph

import androidx.compose.ui.graphics.Color
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.installId
import ixdafen.zone.shared.io.FileOperations
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.datapoint.DataType
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.krillapp.executor.compute.ComputeTimeRange
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.security.PinProof
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals

class GraphSeriesTest {
    private val before: String? = System.getProperty("ixdafen.data")

    @AfterTest
    fun restore() {
        if (before == null) System.clearProperty("ixdafen.data") else System.setProperty("ixdafen.data", before)
    }

    @Test
    fun localSeriesIsLoadedInRangeThenMergedAndTrimmed() = runBlocking {
        System.setProperty("ixdafen.data", Files.createTempDirectory("ixdafen").toString())
        val files = FileOperations()
        val http = NodeHttp(PinProof({ null }))
        val manager = ClientNodeManager(files, http, CoroutineScope(Dispatchers.Default))
        manager.init {}
        manager.edited(Node("dp", IxdafenApp.DataPoint, DataPointMetaData(dataType = DataType.COLOR), host = installId()))
        val future = 4_000_000_000_000L
        listOf(500L to "#FF0000", 1500L to "#00FF00", 2500L to "255", future to "1").forEach { (t, v) ->
            files.appendDataPointLog("dp", t, v)
        }
        val map = mutableMapOf<String, SourceData>()
        val colors = listOf(Color.Red)

        loadSourceData(map, "dp", colors, 0, manager, files, http, 1000L, 2000L)
        assertEquals(listOf(Snapshot(1500L, "65280")), map.getValue("dp").snapshots)

        // Only points after the newest held one and up to the end come in; those before the range
        // start go.
        pollSourceData(map, "dp", manager, files, colors, 0, http, 3000L, 1000L)
        assertEquals(listOf(Snapshot(1500L, "65280"), Snapshot(2500L, "255")), map.getValue("dp").snapshots)
        files.appendDataPointLog("dp", 2800L, "7")
        pollSourceData(map, "dp", manager, files, colors, 0, http, 3000L, 2000L)
        assertEquals(listOf(Snapshot(2500L, "255"), Snapshot(2800L, "7")), map.getValue("dp").snapshots)

        // MiniGraph's poll asks from one past the newest point and keeps a point stamped exactly there.
        files.appendDataPointLog("dp", 2801L, "8")
        var mini: SourceData? = null
        val held = map.getValue("dp")
        pollNewData(NodeIdentity("dp", installId()), 2801L, ComputeTimeRange.NONE, manager, http, files, held.snapshots, held) { mini = it }
        assertEquals(listOf(2500L, 2800L, 2801L), mini?.snapshots?.map { it.timestamp })
    }
}
