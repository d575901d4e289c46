/*
 * Drives the app's Compose screen end to end over a temporary data folder. Each test prepares the
 * folder with testDataDir, sometimes saving nodes into it first, starts the program through
 * withProgram and runComposeUiTest, and clicks through the screen. It then checks
 * ClientNodeManager and what FileOperations reads back from disk. Calling program again on the
 * same folder acts as a restart, because the folder set through the system property stays the
 * same, so a test can check what a change left on disk.
 */
package ixdafen.zone.app

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.rightClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.ComposeUiTest
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.installId
import ixdafen.zone.shared.io.FileOperations
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.project.ProjectMetaData
import ixdafen.zone.shared.node.InvocationTrigger
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.node.node
import ixdafen.zone.testDataDir
import ixdafen.zone.withProgram
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class ClientScreenTest {
    /**
     * Matches by substring, so a longer line containing [text] also counts; gives up after five
     * seconds.
     */
    private fun ComposeUiTest.showsText(text: String) = waitUntil(timeoutMillis = 5000) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** Starts the program's screen in the current data folder and runs [steps] on it. */
    private fun <T> program(steps: ComposeUiTest.(ClientNodeManager) -> T): T = withProgram {
        val nodeManager = get<ClientNodeManager>()
        // [steps] runs inside runComposeUiTest's lambda, so its value is carried out through this
        // var and cast back to T after the UI test ends; the cast is unchecked because T may
        // itself be nullable.
        var result: T? = null
        runComposeUiTest {
            setContent { App() }
            // The avatar showing marks the screen as drawn, and no step runs before it.
            waitUntil(timeoutMillis = 5000) { onAllNodesWithContentDescription("Avatar").fetchSemanticsNodes().isNotEmpty() }
            result = steps(nodeManager)
        }
        @Suppress("UNCHECKED_CAST")
        result as T
    }

    /**
     * Host and parent are both this install, so the manager treats the project as local and keeps
     * it in the data folder; its id is "p-" plus the name, for example "p-Garden".
     */
    private fun localProject(name: String): Node =
        node(IxdafenApp.Project).copy(id = "p-$name", host = installId(), parent = installId(), meta = ProjectMetaData(name = name))

    @Test
    fun firstStartAsksTermsLoggingAndPinOnceThenShowsTheClient() {
        // fresh = true leaves the terms, logging and PIN answers unset, so the welcome flow
        // appears.
        testDataDir(fresh = true)
        program {
            showsText("Welcome to Ixdafen")
            // onNode needs exactly one match, so the welcome page must have a single toggleable
            // control.
            onNode(isToggleable()).performClick()
            onNodeWithText("Continue").performClick()
            showsText("It takes a swarm!")
            onNodeWithText("Continue").performClick()
            showsText("Join Ixdafen Cluster")
            onNode(hasSetTextAction()).performTextInput("4321")
            onNodeWithText("Continue").performClick()
            showsText("Searching for Ixdafen servers")
            onNodeWithContentDescription("Client").assertExists()
        }
        // The PIN typed into the form is the pin answer on disk once the program has stopped.
        assertEquals("4321", FileOperations().readAnswer("pin"))
        // Second start on the same folder: the welcome flow stays away, but the server search
        // still shows until the avatar is tapped.
        program {
            showsText("Searching for Ixdafen servers")
            assertTrue(onAllNodesWithText("Welcome to Ixdafen").fetchSemanticsNodes().isEmpty())
            // A tap on the avatar closes the search for good.
            onNodeWithContentDescription("Avatar").performClick()
        }
        // Third start: the search no longer appears, so the avatar tap was kept across the
        // restart.
        program { assertTrue(onAllNodesWithText("Searching for Ixdafen servers").fetchSemanticsNodes().isEmpty()) }
    }

    @Test
    fun avatarAddsAProjectUnderTheClientThatOutlivesARestart() {
        testDataDir()
        val id = program { nodeManager ->
            onNodeWithContentDescription("Avatar").performClick()
            onNodeWithContentDescription("Avatar").performClick()
            showsText("How can I help?")
            onNodeWithText("Project").performClick()
            showsText("Settings")
            // single throws unless exactly one project exists, so picking Project created one
            // node, hosted and parented by this install.
            val project = nodeManager.nodes().single { it.type == IxdafenApp.Project }
            assertEquals(installId(), project.host)
            assertEquals(installId(), project.parent)
            project.id
        }
        // A new program on the same folder still knows the id, so the project was saved to disk.
        program { nodeManager -> assertTrue(nodeManager.nodeAvailable(id)) }
    }

    @Test
    fun aNodeTapOpensItsMenuAndDeleteAsksFirst() {
        testDataDir()
        // Saved before the program starts, so init loads it from the data folder.
        FileOperations().saveNode(localProject("Garden"))
        program { nodeManager ->
            // A second tap closes the menu and leaves the canvas.
            onNodeWithContentDescription("Client").performClick()
            showsText("Add Child Nodes")
            onAllNodesWithContentDescription("Client")[0].performClick()
            waitUntil { onAllNodesWithText("Add Child Nodes").fetchSemanticsNodes().isEmpty() }
            onNodeWithContentDescription("Avatar").assertExists()
            onNodeWithContentDescription("Project").performClick()
            showsText("Add Child Nodes")
            onNodeWithText("Update").performClick()
            onNodeWithContentDescription("Delete").performClick()
            showsText("Cancel")
            // Cancelling the confirmation must leave the node in the manager.
            onNodeWithText("Cancel").performClick()
            assertTrue(nodeManager.nodeAvailable("p-Garden"))
            // A right-click reaches Delete as well; this time the confirmation's Delete button is
            // pressed.
            onNodeWithContentDescription("Project").performMouseInput { rightClick() }
            onNodeWithContentDescription("Delete").performClick()
            onNodeWithText("Delete").performClick()
            waitUntil(timeoutMillis = 3000) { !nodeManager.nodeAvailable("p-Garden") }
        }
        // The project is local, so deleting it also removed its file, and readNodes no longer
        // returns it.
        assertNull(FileOperations().readNodes().firstOrNull { it.id == "p-Garden" })
    }

    @Test
    fun theHelpBubbleLeadsToAboutAndTheClientsMenuToTheNodeListAndThePeerRing() {
        testDataDir()
        FileOperations().saveNode(localProject("Garden"))
        program {
            onNodeWithContentDescription("Avatar").performClick()
            onNodeWithContentDescription("Avatar").performClick()
            onNodeWithText("Learn More").performClick()
            showsText("Capabilities")
            onNodeWithContentDescription("Back").performClick()
            // The client's own node offers the node list of a type and the servers' peer ring.
            onNodeWithContentDescription("Client").performClick()
            onNodeWithText("Project").performClick()
            // The list of Project nodes shows the project saved before the start.
            showsText("Garden")
            onNodeWithContentDescription("Back").performClick()
            onNodeWithContentDescription("Client").performClick()
            onNodeWithText("Peer").performClick()
            showsText("These are known servers")
        }
    }

    @Test
    fun theSourcesTabWiresALocalDataPoint() {
        testDataDir()
        val files = FileOperations()
        listOf("Pump", "Tank").forEach { name ->
            files.saveNode(node(IxdafenApp.DataPoint).copy(id = "d-$name", host = installId(), parent = installId(), meta = DataPointMetaData(name = name)))
        }
        program {
            // ScreenCore is taken from the running Koin context so the editor opens directly,
            // without tapping the canvas.
            val screenCore = org.koin.mp.KoinPlatform.getKoin().get<ScreenCore>()
            runOnIdle { screenCore.selectNode("d-Tank", true); screenCore.viewEditor() }
            onNodeWithText("Sources").performClick()
            onNodeWithText("+ Add").performClick()
            onNodeWithText("Pump").performClick()
            onNodeWithText("SOURCE_INVOKED").performClick()
        }
        // The node is local, so its wiring is read back from disk: Pump as the only source, hosted
        // by this install, and SOURCE_INVOKED as the only trigger.
        val wired = files.readNodes().single { it.id == "d-Tank" }.meta as DataPointMetaData
        assertEquals(listOf(NodeIdentity("d-Pump", installId())), wired.sources)
        assertEquals(listOf(InvocationTrigger.SOURCE_INVOKED), wired.invocationTriggers)
    }
}
