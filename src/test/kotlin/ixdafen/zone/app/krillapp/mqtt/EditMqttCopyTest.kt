/*
 * Checks the MQTT editor's copy-from list. Clicking another MQTT node's broker both fills the
 * editor's fields and stores that node's settings on the edited node. The test uses a real
 * ClientNodeManager with a temporary data folder, hands it to the editor through Koin, and
 * restores the global data-folder property and Koin afterwards.
 */
package ixdafen.zone.app.krillapp.mqtt

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.io.FileOperations
import ixdafen.zone.shared.krillapp.executor.mqtt.MqttAction
import ixdafen.zone.shared.krillapp.executor.mqtt.MqttMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.security.PinProof
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class EditMqttCopyTest {
    @Test
    fun copyFromShowsAndKeepsWhatWasCopied() = runComposeUiTest {
        // The data-folder property is global, so its old value is kept and put back in the finally
        // block.
        val before = System.getProperty("ixdafen.data")
        System.setProperty("ixdafen.data", Files.createTempDirectory("ixdafen").toString())
        // Nodes of an unknown hub: edits stay in the manager, nothing is sent.
        val manager = ClientNodeManager(FileOperations(), NodeHttp(PinProof({ null })), CoroutineScope(Dispatchers.IO))
        // Both nodes share one host. The editor can offer "other" as a source to copy from.
        val edited = Node("a", IxdafenApp.MQTT, MqttMetaData("tcp://a:1883", "a/t", MqttAction.PUB), host = "hub")
        val other = Node("b", IxdafenApp.MQTT, MqttMetaData("tcp://b:1883", "b/t", MqttAction.SUB), host = "hub")
        // The nodes are passed to manager.update directly, so they are in the manager before the
        // editor reads them.
        listOf(edited, other).forEach(manager::update)
        // EditMQTT gets the manager from Koin, so it has to be registered before setContent runs.
        startKoin { modules(module { single { manager } }) }
        try {
            setContent { EditMQTT(edited) }
            onAllNodesWithText("tcp://b:1883").onFirst().performClick()
            waitForIdle()
            // The first text field is the broker and the second is the topic. Both now show the
            // copied values.
            onAllNodes(hasSetTextAction())[0].assertTextContains("tcp://b:1883")
            onAllNodes(hasSetTextAction())[1].assertTextContains("b/t")
            // The copy reaches the manager as well as the fields. Node "a" now carries exactly the
            // other node's metadata.
            assertEquals(other.meta, manager.readNodeState("a").value.meta)
        } finally {
            stopKoin()
            // If there was no value before, the property is cleared rather than set to null.
            if (before == null) System.clearProperty("ixdafen.data") else System.setProperty("ixdafen.data", before)
        }
    }
}
