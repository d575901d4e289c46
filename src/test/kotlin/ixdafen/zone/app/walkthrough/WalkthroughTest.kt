/*
 * Tests the walkthrough chooser and the flows it opens. Each test instance points the ixdafen.data
 * property at a fresh temporary folder, starts Koin with the app's modules, and gets the
 * WalkthroughController from that Koin. stop() undoes both after the test. The chooser test
 * renders FlowChooser directly with flows built in code. The other tests render WalkthroughHost
 * and drive it through the controller and by clicking. They check which flows are shown, in what
 * order, and what running or dismissing a flow does to the node manager, ScreenCore and the
 * controller.
 */
package ixdafen.zone.app.walkthrough

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import ixdafen.zone.app.ScreenCore
import ixdafen.zone.app.di.composeModule
import ixdafen.zone.shared.MenuCommand
import ixdafen.zone.shared.Platform
import ixdafen.zone.shared.di.appModule
import ixdafen.zone.shared.di.clientNodeManagerModule
import ixdafen.zone.shared.di.sharedModule
import ixdafen.zone.shared.flow.FlowRegistry
import ixdafen.zone.shared.flow.FlowStep
import ixdafen.zone.shared.flow.IxdafenFlow
import ixdafen.zone.shared.krillapp.project.ProjectMetaData
import ixdafen.zone.shared.node.manager.ClientNodeManager
import kotlinx.coroutines.delay
import org.koin.compose.KoinContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull

@OptIn(ExperimentalTestApi::class)
class WalkthroughTest {
    /**
     * The property's earlier value is saved so that stop() can restore it, or clear it if it was
     * unset.
     */
    private val before: String? = System.getProperty("ixdafen.data")
    private val koin = run {
        // The data folder is set before startKoin runs, so anything the modules build at start
        // sees a fresh folder for each test instance.
        System.setProperty("ixdafen.data", Files.createTempDirectory("ixdafen").toString())
        startKoin { modules(sharedModule, appModule, clientNodeManagerModule, composeModule) }.koin
    }
    private val controller = koin.get<WalkthroughController>()

    @AfterTest
    fun stop() {
        stopKoin()
        if (before == null) System.clearProperty("ixdafen.data") else System.setProperty("ixdafen.data", before)
    }

    /**
     * This returns only the titles that are on screen, sorted by their top edge, so the list gives
     * their order from top to bottom.
     */
    private fun ComposeUiTest.shown(vararg titles: String) = titles
        .filter { onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }
        .sortedBy { onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }

    /**
     * The chooser is opened after the UI is idle. The method then waits up to 5 seconds for the
     * "Connect an Ixdafen Server" title, which the chooser shows in these tests.
     */
    private fun ComposeUiTest.openChooser() {
        waitForIdle()
        controller.openChooser()
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("Connect an Ixdafen Server").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun chooserHidesWhatDoesNotFitAndRanksTheJustRanFlowAfterTheOthers() = runComposeUiTest {
        // This builds a flow whose title is its id, so shown() can look it up by id.
        fun flow(id: String, vararg steps: FlowStep, server: Boolean = false, soon: Boolean = false, hidden: Boolean = false) =
            IxdafenFlow(id, id, requiresServer = server, comingSoon = soon, hidden = hidden, steps = steps.toList())
        // "ran" ends by creating kind K, which is the lastCreatedKind passed below. "hidden" is
        // marked hidden, and "wasm" lists only Platform.WASM.
        val flows = listOf(
            flow("ran", FlowStep.CreateNode("Other", "n"), FlowStep.CreateNode("K", "n")),
            flow("soon", FlowStep.Say("hi"), soon = true),
            flow("talk", FlowStep.Say("hi")),
            flow("make", FlowStep.CreateNode("L", "n")),
            flow("server", FlowStep.Say("hi"), server = true),
            flow("hidden", hidden = true),
        ).associateBy { it.id } + ("wasm" to IxdafenFlow("wasm", "wasm", platforms = listOf(Platform.WASM)))
        var hasServer by mutableStateOf(false)
        // hasServer is Compose state, so setting it later recomposes the chooser with the server
        // flow allowed.
        setContent { FlowChooser(flows, hasServer, {}, {}, lastCreatedKind = "K") }
        val titles = flows.keys.toTypedArray()
        // With no server, "server" is left out, and "hidden" and "wasm" never show. "ran" comes
        // after "make" and "talk", and the coming-soon flow is last.
        assertEquals(listOf("make", "talk", "ran", "soon"), shown(*titles))
        hasServer = true
        waitForIdle()
        // Once hasServer is true, "server" appears between "talk" and "ran".
        assertEquals(listOf("make", "talk", "server", "ran", "soon"), shown(*titles))
    }

    @Test
    fun firstProjectIsMadeAndEditedThenRankedAfterTheOthers() = runComposeUiTest {
        // The node manager is initialised before the host is shown, so the project the flow makes
        // can be read back from it.
        val nodeManager = koin.get<ClientNodeManager>().apply { init {} }
        val titles = arrayOf("Create your first project", "Record a value and graph it", "Connect an Ixdafen Server")
        setContent { WalkthroughHost() }
        openChooser()
        // The data point flow needs a server, and none is connected.
        assertEquals(listOf(titles[0], titles[2]), shown(*titles))
        onNodeWithText(titles[0]).performClick()
        onNodeWithText("Continue").performClick()
        // Continue is disabled on the question step until an answer is picked. Here the answer is
        // Robot.
        onNodeWithText("Continue").assertIsNotEnabled()
        onNodeWithText("Robot").performClick()
        onNodeWithText("Continue").performClick()
        onNodeWithText("Continue").performClick()
        // The finished flow leaves the new project selected in the node manager, and the project
        // takes its name from the chosen answer.
        val id = nodeManager.selectedNodeId.value!!
        assertEquals("Robot", (nodeManager.readNodeState(id).value.meta as ProjectMetaData).name)
        assertEquals(MenuCommand.Update, koin.get<ScreenCore>().selectedCommand.value)
        assertFalse(controller.open.value)
        openChooser()
        // The project flow has just run, so it now comes after the server flow.
        assertEquals(listOf(titles[2], titles[0]), shown(*titles))
    }

    @Test
    fun aFlowOpenedBeforeTheFlowsHaveLoadedStartsOnceTheyHave() = runComposeUiTest {
        // The registry is replaced with one that waits 100 ms before loading the flows.
        // allowOverride lets it replace the existing definition, and openFlow below is called
        // before the load finishes.
        koin.loadModules(listOf(module { single { FlowRegistry { delay(100); composeFlowLoader(it) } } }), allowOverride = true)
        koin.get<ClientNodeManager>().init {}
        // Given its Koin, the host leaves Compose's default Koin for the tests after this one.
        setContent { KoinContext(koin) { WalkthroughHost() } }
        controller.openFlow("connect-server")
        // The Dismiss button appears only once the requested flow has loaded and started, so the
        // wait shows the open request was held rather than dropped.
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("Dismiss").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun dismissMidwayClosesWithoutDoingTheRest() = runComposeUiTest {
        koin.get<ClientNodeManager>().init {}
        // Given its Koin, the host leaves Compose's default Koin for the tests after this one.
        setContent { KoinContext(koin) { WalkthroughHost() } }
        controller.openFlow("connect-server")
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("Dismiss").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Dismiss").performClick()
        waitForIdle()
        // Dismissing partway closes the controller and leaves ScreenCore with no selected command.
        assertFalse(controller.open.value)
        assertNull(koin.get<ScreenCore>().selectedCommand.value)
    }
}
