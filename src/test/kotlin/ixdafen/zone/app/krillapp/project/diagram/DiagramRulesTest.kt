/*
 * Checks the diagram rules on their own, without the screen. It covers finding anchors in SVG
 * text, reading an SVG's size, binding and unbinding anchors in the diagram's metadata state,
 * walking parents to the nearest project, and uploading a diagram file to a hub. The upload test
 * stands up a small HTTP server that records each request's method, path and body size. It then
 * checks which files are turned away before anything is sent.
 */
package ixdafen.zone.app.krillapp.project.diagram

import androidx.compose.runtime.mutableStateOf
import com.sun.net.httpserver.HttpServer
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.io.FileOperations
import ixdafen.zone.shared.krillapp.project.diagram.DiagramMetaData
import ixdafen.zone.shared.krillapp.server.ServerMetaData
import ixdafen.zone.shared.node.EmptyMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.security.PinProof
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import java.net.InetSocketAddress
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class DiagramRulesTest {
    @Test
    fun anchorsAreKRectsMovedByTheirGroups() {
        // The SVG has an extra closing g tag, a rect with a non-k id, a single-quoted id, and
        // attributes in mixed order.
        val svg = """
            <svg viewBox="0 0 400 300">
              <g transform="translate(10 20)">
                <g transform="translate(5,-3)"><rect id="k_pump" x="1" y="2" width="30" height="40"/></g>
                <rect id="K_valve" x="0" y="0"/>
              </g>
              </g>
              <rect id="frame" x="1" y="1"/>
              <rect rx="3" x="7" y="8" id='k_tank' width="10" height="12"/>
            </svg>"""
        // k_pump sits at 1+5+10 = 16 and 2−3+20 = 19 after both group moves. K_valve takes only
        // the outer move, 0+10 and 0+20, and gets 50 by 50 when it has no size. k_tank is outside
        // every group, so it keeps 7, 8.
        assertEquals(
            listOf(
                DiagramAnchor("k_pump", 16f, 19f, 30f, 40f),
                DiagramAnchor("K_valve", 10f, 20f, 50f, 50f),
                DiagramAnchor("k_tank", 7f, 8f, 10f, 12f),
            ),
            parseAnchors(svg)
        )
        // Only rects count, and only when their id starts with k_. A circle with a k_ id and a
        // rect named "box" give no anchors.
        assertEquals(emptyList(), parseAnchors("""<svg><circle id="k_dot"/><rect id="box"/></svg>"""))
    }

    @Test
    fun sizeComesFromTheViewBoxThenTheSvgTag() {
        // The viewBox's 400×300 wins over the svg tag's width and height of 10.
        assertEquals(SvgDimensions(400f, 300f), parseSvgDimensions("""<svg width="10" height="10" viewBox="0 0 400 300">"""))
        // Without a viewBox, the svg tag's width and height are read with their px suffix dropped.
        // The rect's width is ignored.
        assertEquals(SvgDimensions(200f, 100f), parseSvgDimensions("""<svg width="200px" height="100px"><rect width="5"/></svg>"""))
        // With neither on the svg tag, no size is given, even if inner elements have sizes.
        assertNull(parseSvgDimensions("""<svg><rect width="5" height="5"/></svg>"""))
    }

    @Test
    fun bindingAnAnchorSetsOnlyThatAnchorsNode() {
        val meta = mutableStateOf(DiagramMetaData(anchorBindings = mapOf("k_a" to "n1")))
        val a = DiagramAnchor("k_a", 0f, 0f, 1f, 1f)
        val b = DiagramAnchor("k_b", 0f, 0f, 1f, 1f)
        // Binding k_b adds an entry and leaves k_a's binding as it was.
        bindAnchor(b, meta, "n2")
        // Binding an anchor again replaces its node: k_a moves from n1 to n3.
        bindAnchor(a, meta, "n3")
        assertEquals(mapOf("k_a" to "n3", "k_b" to "n2"), meta.value.anchorBindings)
        // Unbinding removes only that anchor's key.
        unbindAnchor(a, meta)
        assertEquals(mapOf("k_b" to "n2"), meta.value.anchorBindings)
    }

    @Test
    fun theWalkFindsTheNearestProjectAbove() {
        val manager = ClientNodeManager(FileOperations(), NodeHttp(PinProof({ "" })), CoroutineScope(Dispatchers.Unconfined))
        fun add(id: String, type: IxdafenApp, parent: String) = Node(id, type, EmptyMetaData, parent = parent).also(manager::update)
        // The outer project has an empty parent, which ends the walk at the top.
        add("outer", IxdafenApp.Project, "")
        add("inner", IxdafenApp.Project, "outer")
        add("point", IxdafenApp.DataPoint, "inner")
        // The diagram hangs under a data point, so the walk has to pass a non-project node before
        // it reaches a project.
        val diagram = add("d", IxdafenApp.Project.Diagram, "point")
        // x and y are each other's parent, making a loop.
        add("x", IxdafenApp.DataPoint, "y")
        add("y", IxdafenApp.DataPoint, "x")
        // d → point → inner: the first project met going up is returned, not the outer one.
        assertEquals("inner", findProjectId(diagram, manager))
        // An empty parent ends the walk with no project.
        assertNull(findProjectId(diagram.copy(parent = ""), manager))
        // A parent the manager does not know also gives null.
        assertNull(findProjectId(diagram.copy(parent = "gone"), manager))
        // The loop between x and y ends with null instead of walking forever.
        assertNull(findProjectId(diagram.copy(parent = "x"), manager))
    }

    @Test
    fun uploadChecksTheFileThenPointsTheSourceAtTheHub(): Unit = runBlocking {
        val received = mutableListOf<String>()
        // Port 0 lets the system pick the port. Each request is recorded and answered with 200 and
        // no body.
        val hub = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                received += "${exchange.requestMethod} ${exchange.requestURI.rawPath} ${exchange.requestBody.readBytes().size}"
                exchange.sendResponseHeaders(200, -1)
                exchange.close()
            }
            start()
        }
        try {
            val server = ServerMetaData(port = hub.address.port)
            val host = Node("hub", IxdafenApp.Server, server)
            val error = mutableStateOf<String?>(null)
            val warning = mutableStateOf<String?>(null)
            val uploading = mutableStateOf(false)
            val meta = mutableStateOf(DiagramMetaData())
            val svg = mutableStateOf<String?>(null)
            val anchors = mutableStateOf(emptyList<DiagramAnchor>())
            // Each call shares the same state holders, so the later checks read what the last call
            // left behind.
            suspend fun upload(file: SvgFileResult, projectId: String? = "p1") = uploadDiagramSvg(
                server, projectId, NodeHttp(PinProof({ "" })), host, error, warning, uploading, meta, svg, anchors
            ) { file }
            // The file has two k_ rects and a text element.
            val content = """<svg viewBox="0 0 10 10"><text>Pump</text><rect id="k_a"/><rect id="k_b"/></svg>"""
            val file = SvgFileResult("My Plan.SVG", content.encodeToByteArray(), content.length.toLong())

            // Without a project id the upload stops with an error naming the missing parent
            // project.
            upload(file, projectId = null)
            assertTrue(error.value!!.startsWith("Unable to find parent Project"))
            // A name that does not end in .svg is turned away, whatever the content.
            upload(SvgFileResult("plan.png", ByteArray(1), 1))
            assertEquals("File must have .svg extension", error.value)
            // One byte over 2 × 1024 × 1024 is turned away. The message gives the limit as 2MB and
            // 2048KB.
            upload(SvgFileResult("big.svg", ByteArray(1), 2 * 1024 * 1024L + 1))
            assertEquals("File size exceeds 2MB limit (2048KB)", error.value)
            // None of the three rejected files sent a request to the hub.
            assertTrue(received.isEmpty())

            // The extension "SVG" in upper case is accepted.
            upload(file)
            assertNull(error.value)
            assertNotNull(warning.value)
            assertFalse(uploading.value)
            // One POST is sent with the file name percent-encoded in the path and the whole
            // content as its body.
            assertEquals(listOf("POST /project/p1/diagram/My%20Plan.SVG ${content.length}"), received)
            // The source is the hub's URL followed by the same path the file was posted to.
            assertEquals("${server.url}/project/p1/diagram/My%20Plan.SVG", meta.value.source)
            assertEquals(content, svg.value)
            assertEquals(listOf("k_a", "k_b"), anchors.value.map { it.id })
        } finally {
            hub.stop(0)
        }
    }
}
