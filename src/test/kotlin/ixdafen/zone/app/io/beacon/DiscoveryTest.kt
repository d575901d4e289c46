/*
 * Runs the client against hubs started in the same process from the Hub stub, each on a free port
 * with its own PIN and folder. The tests cover finding hubs by beacon and by a hand-entered host
 * and port, joining with the stored PIN, asking for a new PIN after a refusal, and rejoining at
 * the next start. Progress is read by polling node states in ClientNodeManager: the tests wait for
 * NONE on a joined hub, UNAUTHORISED on a refused one and ERROR on one that is gone. The default
 * hub PIN "1234" is the one testDataDir saves.
 */
package ixdafen.zone.app.io.beacon

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import ixdafen.stubs.Hub
import ixdafen.zone.app.App
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.events.EventClient
import ixdafen.zone.shared.io.beacon.ServerConnector
import ixdafen.zone.shared.krillapp.project.ProjectMetaData
import ixdafen.zone.shared.krillapp.server.ServerMetaData
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.NodeState
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.node.node
import ixdafen.zone.shared.security.ClientPinStore
import ixdafen.zone.testDataDir
import ixdafen.zone.withProgram
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import java.io.File
import java.net.ServerSocket
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class DiscoveryTest {
    /**
     * Port 0 lets the system pick a free port; the socket is closed before the hub binds it, so
     * the port is free but not held.
     */
    private fun freePort() = ServerSocket(0).use { it.localPort }

    /**
     * Each hub gets its own subfolder, named by nanoTime, so two hubs in one test keep separate
     * files.
     */
    private fun hub(pin: String = "1234") = Hub(freePort(), pin, File(testDataDirOfHubs, "${System.nanoTime()}")).start()

    private val testDataDirOfHubs = kotlin.io.path.createTempDirectory("hubs").toFile()

    /**
     * Polls every 100 ms for up to 15 s. A node that does not exist yet reads as null and keeps
     * the loop going, and the timeout throws, which fails the test.
     */
    private fun ClientNodeManager.waitFor(id: String, state: NodeState) = runBlocking {
        withTimeout(15_000) { while (readNodeStateOrNull(id).value?.state != state) delay(100) }
    }

    private fun ComposeUiTest.shows(text: String) =
        waitUntil(timeoutMillis = 15_000) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** Starts the program, opens the form from the search bubble and connects to localhost:[port]. */
    private fun ComposeUiTest.connectByHand(port: Int) {
        setContent { App() }
        shows("Add Server Manually…")
        onNodeWithText("Add Server Manually…").performClick()
        // The field holding "8442" is the one whose text becomes the hub's port.
        onNode(hasSetTextAction() and hasText("8442")).performTextReplacement("$port")
        onNodeWithText("Connect").performClick()
    }

    @Test
    fun aNewClientFindsTheHubJoinsWithThePinAndSeesItsNodes() {
        testDataDir()
        val first = hub()
        val second = hub()
        try {
            withProgram {
                val nodeManager = get<ClientNodeManager>()
                runComposeUiTest {
                    setContent { App() }
                    // Both hubs must be found without any form, only through their beacons.
                    waitUntil(timeoutMillis = 15_000) { onAllNodesWithText("2 servers found").fetchSemanticsNodes().isNotEmpty() }
                }
                nodeManager.waitFor(first.id, NodeState.NONE)
                nodeManager.waitFor(second.id, NodeState.NONE)
                // An edit in the client reaches the hub, and the hub's change comes back.
                val server = nodeManager.readNodeState(first.id).value
                val project = node(IxdafenApp.Project).copy(id = "p1", host = first.id, parent = first.id)
                // The project is hosted by the first hub, so edited sends it through that hub's
                // outbox; the loop below reads the hub directly until it holds p1.
                nodeManager.edited(project)
                runBlocking {
                    withTimeout(5000) { while (get<NodeHttp>().readNodes(server)?.any { it.id == "p1" } != true) delay(100) }
                    // A change posted straight to the hub must show up in the client's own state
                    // without any client edit.
                    get<NodeHttp>().postNode(server, project.copy(meta = ProjectMetaData(name = "Renamed on the hub")))
                    withTimeout(5000) { while (nodeManager.readNodeState("p1").value.meta.name != "Renamed on the hub") delay(100) }
                }
                assertEquals(setOf(first.id, second.id), get<EventClient>().connectedServers.value)
            }
        } finally { first.stop(); second.stop() }
    }

    @Test
    fun aServerAddedByHostAndPortJoinsOnlyWithTheRightPin() {
        testDataDir()
        val right = hub()
        val wrong = hub(pin = "9999")
        try {
            withProgram {
                val nodeManager = get<ClientNodeManager>()
                runComposeUiTest { connectByHand(right.port); shows("Connection Successful!") }
                nodeManager.waitFor(right.id, NodeState.NONE)
                runBlocking { get<ServerConnector>().connectMeta(ServerMetaData("127.0.0.1", wrong.port)) }
                nodeManager.waitFor("127.0.0.1:${wrong.port}", NodeState.UNAUTHORISED)
                assertTrue(nodeManager.nodes().none { it.id == wrong.id })
            }
        } finally { right.stop(); wrong.stop() }
    }

    @Test
    fun aRefusedServerAsksForThePinAndItAndTheServersFoundByBeaconsJoinWithIt() {
        testDataDir()
        val hub = hub(pin = "4321")
        try {
            withProgram {
                val nodeManager = get<ClientNodeManager>()
                runComposeUiTest {
                    connectByHand(hub.port)
                    shows("localhost:${hub.port} refused the PIN")
                    // Its beacons got it refused under its beacon address as well.
                    waitUntil(timeoutMillis = 15_000) { nodeManager.nodeAvailable("127.0.0.1:${hub.port}") }
                    // The password field is picked out among the editable fields by its Password
                    // semantics key.
                    onNode(hasSetTextAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.Password)).performTextReplacement("4321")
                    onNodeWithText("Continue").performClick()
                    shows("Connection Successful!")
                    // Once the new PIN is used, no node, including the one under the beacon
                    // address, is left UNAUTHORISED.
                    waitUntil(timeoutMillis = 15_000) { nodeManager.nodes().none { it.state == NodeState.UNAUTHORISED } }
                }
                // Continue stored the entered PIN as the client's PIN.
                assertEquals("4321", get<ClientPinStore>().pin())
                assertEquals(NodeState.NONE, nodeManager.readNodeState(hub.id).value.state)
            }
        } finally { hub.stop() }
    }

    @Test
    fun aServerJoinedByHandIsJoinedAgainAtTheNextStart() {
        testDataDir()
        val hub = hub()
        // The first start joins the hub by hand, which keeps its address for later starts.
        withProgram { runComposeUiTest { connectByHand(hub.port); shows("Connection Successful!") } }
        // With the hub gone no beacon names it, so only the address kept from the form brings it back.
        hub.stop()
        withProgram {
            val nodeManager = get<ClientNodeManager>()
            runComposeUiTest {
                setContent { App() }
                // The kept address "localhost:port" is tried again at the next start and, with
                // nothing listening, its node ends in ERROR.
                waitUntil(timeoutMillis = 15_000) { nodeManager.readNodeStateOrNull("localhost:${hub.port}").value?.state == NodeState.ERROR }
            }
        }
    }
}
