/*
 * Makes and edits one trigger of each kind through the editor UI against a running hub. After each
 * edit it polls with onHub until the hub's copy of the node shows the edit. At the end it saves
 * every trigger's metadata from hubCopy, opens a second session on the same hub, and compares the
 * saved values with what that session's manager reads back, so every edit must outlive the
 * restart.
 */
package ixdafen.zone.app.krillapp.trigger

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import ixdafen.zone.app.krillapp.executor.*
import ixdafen.zone.shared.IxdafenApp.Trigger
import ixdafen.zone.shared.io.HttpMethod
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.trigger.TriggerMetaData
import ixdafen.zone.shared.krillapp.trigger.button.ButtonMetaData
import ixdafen.zone.shared.krillapp.trigger.cron.CronMetaData
import ixdafen.zone.shared.krillapp.trigger.timer.TimerMetaData
import ixdafen.zone.shared.krillapp.trigger.webhook.IncomingWebHookMetaData
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.NodeMetaData
import ixdafen.zone.shared.node.NodeState
import ixdafen.zone.testDataDir
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class TriggerEditorsTest {
    @Test
    fun eachTriggerEditReachesTheHubAndComesBackAfterARestart() = withHub { hub ->
        testDataDir()
        // saved is declared outside the first session so that the second session can compare
        // against it.
        var saved = emptyMap<String, NodeMetaData>()
        session(hub) {
            put(hub, "alpha", DataPointMetaData("Alpha"))
            // A named button fires on the hub when tapped on the canvas.
            val button = create(hub, Trigger.Button)
            type("Name", "Doorbell")
            onHub(button) { it.meta == ButtonMetaData("Doorbell") }
            runOnIdle { screen.reset() }
            // The trigger is tapped on the canvas by its content description. The EXECUTED state
            // below shows that the tap ran the trigger on the hub.
            onNodeWithContentDescription("Button").performClick()
            onHub(button) { it.state == NodeState.EXECUTED }

            // A cron schedule built in each mode, in the order the editor offers them.
            val cron = create(hub, Trigger.CronTimer)
            // The radio buttons are the cron editor's modes, in on-screen order. The list below
            // pairs each index with the expression that mode should produce.
            val modes = onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton))
            // Modes with an empty edit are checked using only the expression the mode produces
            // once selected. Where a mode needs input, the edit types or toggles it, for example
            // Hour 7 gives "0 0 7 * * *".
            listOf<Pair<String, () -> Unit>>(
                "*/10 * * * * *" to { type("Seconds", "10") },
                "0 */5 * * * *" to {},
                "0 0 */1 * * *" to {},
                "0 0 7 * * *" to { type("Hour", "7") },
                "0 0 0 * * 1" to { press(onAllNodes(isToggleable())[1]) },
                "0 0 0 1 * *" to {},
                "0 15 10 ? * MON-FRI" to { type("Cron", "0 15 10 ? * MON-FRI") },
            ).forEachIndexed { mode, (expected, edit) ->
                press(modes[mode]); edit()
                onHub(cron) { (it.meta as CronMetaData).expression == expected }
            }

            val timer = create(hub, Trigger.Timer)
            type("Minutes", "1"); type("Seconds", "30")
            // 1 minute plus 30 seconds is 60,000 + 30,000 = 90,000 milliseconds.
            onHub(timer) { (it.meta as TimerMetaData).delay == 90_000L }

            val incoming = create(hub, Trigger.IncomingWebHook)
            type("Path", "door")
            // Method is a dropdown, so it is opened first and then GET is picked from it.
            onNode(hasText("Method")).performClick(); press("GET")
            onHub(incoming) { it.meta == IncomingWebHookMetaData("door", HttpMethod.GET) }

            // A threshold set by hand, then locked by an input.
            val threshold = create(hub, Trigger.HighThreshold)
            // synced() is called after typing 42, and the hub stores the threshold as the text
            // "42.0".
            onNode(hasSetTextAction()).performTextReplacement("42"); synced()
            onHub(threshold) { (it.meta as TriggerMetaData).snapshot.value == "42.0" }
            press("+ Add"); press("Alpha")
            // Once an input is added, the hand-set value stays shown but can no longer be edited.
            onNodeWithText("42.0").assertIsNotEnabled()
            // The hub must hold both the earlier threshold and the new input, so adding the input
            // does not reset the snapshot.
            onHub(threshold) { (it.meta as TriggerMetaData).run { snapshot.value == "42.0" && inputs == listOf(NodeIdentity("alpha", hub.id)) } }

            val color = create(hub, Trigger.Color)
            type("Name", "Sunset")
            onHub(color) { it.meta.name == "Sunset" }

            // This reads each trigger's metadata from the hub at the end of the first session. The
            // !! fails the test if the hub has no copy of the node.
            saved = listOf(button, cron, timer, incoming, threshold, color).associateWith { hubCopy(it)!!.meta }
        }
        // A new session on the same hub reads each node again. Equal maps mean every trigger edit
        // was kept across the restart.
        session(hub) { assertEquals(saved, saved.keys.associateWith { manager.readNodeState(it).value.meta }) }
    }
}
