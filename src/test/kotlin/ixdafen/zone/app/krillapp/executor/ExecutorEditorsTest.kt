/*
 * Runs one end-to-end test against a stub hub. It puts data points on the hub, creates each
 * executor type as a child through the screen, drives its editor by clicks and typing, and waits
 * until the hub's copy holds the expected metadata. A second session on the same data folder then
 * checks that every saved metadata reads back equal, and clears the calculator. The helpers wait
 * for sync after each step, so the checks run in the order the steps are made.
 */
package ixdafen.zone.app.krillapp.executor

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import ixdafen.zone.shared.IxdafenApp.Executor
import ixdafen.zone.shared.io.HttpMethod
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.datapoint.DataType
import ixdafen.zone.shared.krillapp.executor.calculation.CalculationEngineNodeMetaData
import ixdafen.zone.shared.krillapp.executor.compute.ComputeMetaData
import ixdafen.zone.shared.krillapp.executor.compute.ComputeOperation
import ixdafen.zone.shared.krillapp.executor.compute.ComputeTimeRange
import ixdafen.zone.shared.krillapp.executor.lambda.LambdaSourceMetaData
import ixdafen.zone.shared.krillapp.executor.logicgate.LogicGateMetaData
import ixdafen.zone.shared.krillapp.executor.logicgate.LogicGateType
import ixdafen.zone.shared.krillapp.executor.smtp.SMTPMetaData
import ixdafen.zone.shared.krillapp.executor.webhook.WebHookOutMetaData
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.NodeMetaData
import ixdafen.zone.shared.node.NodeState
import ixdafen.zone.testDataDir
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class ExecutorEditorsTest {
    @Test
    fun eachExecutorEditReachesTheHubAndComesBackAfterARestart() = withHub { hub ->
        testDataDir()
        // The identities the formula refers to as "[id]" and keeps in its inputs.
        val (a, b) = listOf("alpha", "beta").map { NodeIdentity(it, hub.id) }
        var saved = emptyMap<String, NodeMetaData>()
        // Assigned in the first session and used again in the second.
        lateinit var calc: String
        session(hub) {
            put(hub, "alpha", DataPointMetaData("Alpha"))
            put(hub, "beta", DataPointMetaData("Beta"))
            put(hub, "door", DataPointMetaData("Door", DataType.DIGITAL))
            put(hub, "window", DataPointMetaData("Window", DataType.DIGITAL))

            // The calculator builds a formula from its keys and picked data points, removes its last token and runs.
            calc = create(hub, Executor.Calculation)
            // The key "x" is stored as "*", and each added dependency inserts a reference to the
            // picked data point.
            listOf("+ Add Dependency", "Alpha", "+", "2", "x", "+ Add Dependency", "Beta").forEach { press(it) }
            onHub(calc) { (it.meta as CalculationEngineNodeMetaData).run { formula == "[$a]+2*[$b]" && inputs == listOf(a, b) } }
            // One backspace removes the whole "[b]" reference along with its input.
            press("⌫")
            onHub(calc) { (it.meta as CalculationEngineNodeMetaData).run { formula == "[$a]+2*" && inputs == listOf(a) } }
            // Running the calculator should leave the hub's node in state EXECUTED.
            press("▶\uFE0F")
            onHub(calc) { it.state == NodeState.EXECUTED }

            // A logic gate with two digital inputs.
            val gate = create(hub, Executor.LogicGate)
            press("OR")
            // Both input buttons read "Select input", so the first is taken by index. After Door
            // is picked only one remains, which a plain text match can find.
            press(onAllNodes(hasText("Select input") and hasClickAction())[0]); press("Door")
            press("Select input"); press("Window")
            onHub(gate) { it.meta == LogicGateMetaData(LogicGateType.OR, inputs = listOf(NodeIdentity("door", hub.id), NodeIdentity("window", hub.id))) }

            val compute = create(hub, Executor.Compute)
            listOf("Average", "Hour", "+ Add", "Alpha").forEach { press(it) }
            onHub(compute) { it.meta == ComputeMetaData(ComputeOperation.AVERAGE, ComputeTimeRange.HOUR, inputs = listOf(a)) }

            val smtp = create(hub, Executor.SMTP)
            // The port is emptied and typed anew, as a user changes it.
            type("SMTP Host", "mail.test"); type("To Address", "me@mail.test")
            // Clearing and then typing mimics a user changing the port, unlike a single text
            // replacement.
            onNode(hasSetTextAction() and hasText("Port")).run { performTextClearance(); performTextInput("2525") }
            onHub(smtp) { it.meta == SMTPMetaData("mail.test", 2525, toAddress = "me@mail.test") }

            val hook = create(hub, Executor.OutgoingWebHook)
            type("URL", "http://127.0.0.1:9/hook")
            onNode(hasText("Method")).performClick(); press("POST")
            // More than one field may carry the label "Value", so the first is taken.
            type("Key", "q"); onAllNodes(hasSetTextAction() and hasText("Value"))[0].performTextReplacement("1")
            press(onAllNodes(hasText("Add") and hasClickAction())[0])
            onHub(hook) { it.meta == WebHookOutMetaData("http://127.0.0.1:9/hook", HttpMethod.POST, listOf("q" to "1")) }

            val lambda = create(hub, Executor.Lambda)
            type("Python Script Filename", "run.py"); type("Tag Name", "level"); press("Add"); press("Alpha")
            onHub(lambda) { it.meta == LambdaSourceMetaData("run.py", mapOf("level" to "alpha")) }

            // The hub's copies of every executor are kept to compare after the restart.
            saved = listOf(calc, gate, compute, smtp, hook, lambda).associateWith { hubCopy(it)!!.meta }
        }
        session(hub) {
            // After the restart, the client's stored metadata must equal what the hub held.
            assertEquals(saved, saved.keys.associateWith { manager.readNodeState(it).value.meta })
            // The calculator opened again clears its formula.
            runOnIdle { screen.selectNode(calc, true); screen.viewEditor() }
            press("\uD83D\uDDD1\uFE0F")
            onHub(calc) { it.meta == CalculationEngineNodeMetaData() }
        }
    }
}
