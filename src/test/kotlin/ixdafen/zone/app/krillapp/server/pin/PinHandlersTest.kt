/*
 * Tests the pin editor's state handlers and its Compose views. The handlers take a
 * MutableState<PinMetaData> and replace its value with an edited copy, so each test reads
 * meta.value after a call. Two UI tests check where a pin's data shows up. One wires an input
 * through the Sources tab of a running hub and waits for the hub's copy to change. The other
 * drives a ClientNodeManager registered in Koin and checks that PinChip, PinRow and PinRowView
 * redraw when the manager receives a newer node.
 */
package ixdafen.zone.app.krillapp.server.pin

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.runComposeUiTest
import ixdafen.zone.app.krillapp.executor.create
import ixdafen.zone.app.krillapp.executor.onHub
import ixdafen.zone.app.krillapp.executor.press
import ixdafen.zone.app.krillapp.executor.put
import ixdafen.zone.app.krillapp.executor.session
import ixdafen.zone.app.krillapp.executor.withHub
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.io.FileOperations
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.server.Mode
import ixdafen.zone.shared.krillapp.server.pin.PinMetaData
import ixdafen.zone.shared.node.DigitalState
import ixdafen.zone.shared.node.InvocationTrigger
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.NodeAction
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.security.PinProof
import ixdafen.zone.testDataDir
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class PinHandlersTest {
    private val button = NodeIdentity("button", "hub")

    @Test
    fun pickedInputDrivesThePinAndIsTheOneShown() {
        // The pin starts in OUT mode with no input, so each wiring field checked below can only
        // have been set by onInputPicked.
        val meta = mutableStateOf(PinMetaData(hardwareId = "GPIO17", pinNumber = 11, mode = Mode.OUT))
        val picker = mutableStateOf(true)
        // Picking an input closes the picker and fills callerIds and sources with the chosen node,
        // using a SOURCE_INVOKED trigger and the EXECUTE action.
        onInputPicked(meta, picker, button)
        assertFalse(picker.value)
        // The editor shows sources.firstOrNull(): it must be what was picked.
        assertEquals(listOf(button), meta.value.callerIds)
        assertEquals(listOf(button), meta.value.sources)
        assertEquals(listOf(InvocationTrigger.SOURCE_INVOKED), meta.value.invocationTriggers)
        assertEquals(NodeAction.EXECUTE, meta.value.nodeAction)

        // OUT keeps the input; IN clears it but keeps the states.
        onInitialStateChanged(meta, DigitalState.ON)
        // Switching to the mode the pin already has must leave the wiring as it is.
        onPinModeChanged(meta, Mode.OUT)
        assertEquals(listOf(button), meta.value.callerIds)
        onPinModeChanged(meta, Mode.IN)
        assertEquals(Mode.IN, meta.value.mode)
        assertTrue(meta.value.callerIds.isEmpty() && meta.value.sources.isEmpty() && meta.value.invocationTriggers.isEmpty())
        // initialState was set to ON before either mode change, so this shows that the IN switch
        // left the pin's state fields untouched.
        assertEquals(DigitalState.ON, meta.value.initialState)
    }

    /** An input wired on the Sources tab is the one the hub holds and the Settings tab shows (with its clear button). */
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun anInputWiredOnTheSourcesTabIsTheOneTheEditorShows() = withHub { hub ->
        testDataDir()
        session(hub) {
            put(hub, "button", DataPointMetaData("Door button"))
            val pin = create(hub, IxdafenApp.Server.Pin)
            // The new pin's editor takes a moment to open, so the test waits up to 5 seconds for
            // GPIO17 to appear before pressing anything.
            waitUntil(timeoutMillis = 5000) { onAllNodesWithText("GPIO17").fetchSemanticsNodes().isNotEmpty() }
            // The presses go in order: the pin, the Sources tab, "+ Add", then the data point put
            // above as "button", which is labelled by its name "Door button".
            listOf("GPIO17", "Sources", "+ Add", "Door button").forEach { press(it) }
            // The expected identity uses hub.id as its host, so this passes only once the hub's
            // own copy of the pin points at the node put on that hub.
            onHub(pin) { (it.meta as PinMetaData).sources == listOf(NodeIdentity("button", hub.id)) }
            press("Settings")
            // The ✕ clear button appears on the Settings tab only while the pin has an input, so
            // seeing it shows that the editor reads the wiring made on Sources.
            waitUntil(timeoutMillis = 5000) { onAllNodesWithText("✕").fetchSemanticsNodes().isNotEmpty() }
        }
    }

    /** The chip and both rows follow the pin's later states, the first of which need not carry pin metadata. */
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun pinRowsFollowThePinsLaterStates() = runComposeUiTest {
        testDataDir()
        // The manager is built by hand. Its PinProof lambda returns null, and it runs on an IO
        // scope.
        val manager = ClientNodeManager(FileOperations(), NodeHttp(PinProof({ null })), CoroutineScope(Dispatchers.IO))
        val pin = Node("pin", IxdafenApp.Server.Pin, PinMetaData(hardwareId = "GPIO17", pinNumber = 11, name = "Pump"), host = "hub")
        // bare is a pin-kind node whose first state has DataPointMetaData rather than PinMetaData.
        // It covers the case where the first state carries no pin metadata.
        val bare = Node("bare", IxdafenApp.Server.Pin, DataPointMetaData("Pump"), host = "hub")
        listOf(pin, bare).forEach(manager::update)
        // The composables look up ClientNodeManager through Koin, so this one manager is
        // registered as a single. stopKoin sits in finally so that a failed assertion does not
        // leave global Koin running for later tests.
        startKoin { modules(module { single { manager } }) }
        try {
            setContent { Column { PinChip(pin); PinRow(pin.id); PinRowView(pin); PinRowView(bare) } }
            waitForIdle()
            // Both nodes get a copy of pin's metadata renamed to Fan. This also switches bare to
            // PinMetaData.
            listOf(pin, bare).forEach { manager.update(it.copy(meta = (pin.meta as PinMetaData).copy(name = "Fan"))) }
            waitForIdle()
            // Four texts are expected, one each from PinChip, PinRow and the two PinRowViews. If
            // any of them still shows "Pump", it has not followed the update.
            assertEquals(4, onAllNodesWithText("Fan").fetchSemanticsNodes().size)
        } finally { stopKoin() }
    }

    @Test
    fun fieldHandlersSetTheirOwnField() {
        val meta = mutableStateOf(PinMetaData())
        // The picked metadata provides the pin number, and once it is applied isConfigured becomes
        // true.
        onGpioPinPicked(meta, PinMetaData(hardwareId = "GPIO4", pinNumber = 7, address = 4))
        assertEquals(7, meta.value.pinNumber)
        assertTrue(meta.value.isConfigured)
        onPinNameChanged(meta, "Pump")
        onInitialStateChanged(meta, DigitalState.ON)
        onShutdownStateChanged(meta, DigitalState.OFF)
        assertEquals("Pump", meta.value.name)
        assertEquals(DigitalState.ON, meta.value.initialState)
        assertEquals(DigitalState.OFF, meta.value.shutdownState)
        // The two handlers are called again in reverse order with swapped values, to show that
        // each one writes only its own field.
        onShutdownStateChanged(meta, DigitalState.ON)
        onInitialStateChanged(meta, DigitalState.OFF)
        assertEquals(DigitalState.OFF, meta.value.initialState)
        assertEquals(DigitalState.ON, meta.value.shutdownState)
    }
}
