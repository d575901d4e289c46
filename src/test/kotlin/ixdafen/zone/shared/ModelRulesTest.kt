/*
 * Checks pure model rules against a fixed now. It covers the task-list state from open and overdue
 * tasks, converting metadata to timer metadata, the colour trigger's midpoint, how far back each
 * time range reaches, identity text, and the wiring helpers.
 */
package ixdafen.zone.shared

import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.executor.compute.ComputeTimeRange
import ixdafen.zone.shared.krillapp.executor.compute.getTime
import ixdafen.zone.shared.krillapp.executor.compute.title
import ixdafen.zone.shared.krillapp.project.tasklist.Task
import ixdafen.zone.shared.krillapp.project.tasklist.TaskPriority
import ixdafen.zone.shared.krillapp.project.tasklist.computeTaskListState
import ixdafen.zone.shared.krillapp.server.pin.PinMetaData
import ixdafen.zone.shared.krillapp.trigger.color.ColorTriggerMetaData
import ixdafen.zone.shared.krillapp.trigger.cron.CronMetaData
import ixdafen.zone.shared.krillapp.trigger.timer.TimerMetaData
import ixdafen.zone.shared.krillapp.trigger.timer.asTimerMetaData
import ixdafen.zone.shared.node.InvocationTrigger
import ixdafen.zone.shared.node.NodeAction
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.NodeState
import ixdafen.zone.shared.node.withInputs
import ixdafen.zone.shared.node.withWiring
import kotlin.test.Test
import kotlin.test.assertEquals

class ModelRulesTest {
    /**
     * now is a fixed timestamp, so each due time and range below is a plain offset from it.
     */
    private val now = 1_000_000_000L
    private val a = NodeIdentity("a", "h1")

    @Test
    fun taskListStateFollowsOpenAndOverdueTasks() {
        val overdue = Task("1", dueAt = now - 1)
        val later = Task("2", dueAt = now + 1)
        val noDue = Task("3")
        // An empty list, or one where every task is done, gives NONE even when a done task is past
        // due.
        assertEquals(NodeState.NONE, computeTaskListState(emptyList(), TaskPriority.HIGH, now))
        assertEquals(NodeState.NONE, computeTaskListState(listOf(overdue.copy(done = true)), TaskPriority.HIGH, now))
        // Open tasks that are not overdue give INFO, whether their due time is later or unset.
        assertEquals(NodeState.INFO, computeTaskListState(listOf(later, noDue), TaskPriority.HIGH, now))
        // An overdue task in a HIGH priority list gives ERROR even though a task that is not yet
        // due sits beside it.
        assertEquals(NodeState.ERROR, computeTaskListState(listOf(later, overdue), TaskPriority.HIGH, now))
        // At NORMAL and LOW priority, the same overdue task only raises WARN.
        assertEquals(NodeState.WARN, computeTaskListState(listOf(overdue), TaskPriority.NORMAL, now))
        assertEquals(NodeState.WARN, computeTaskListState(listOf(overdue), TaskPriority.LOW, now))
    }

    @Test
    fun asTimerMetaDataKeepsTimersAndWiring() {
        val timer = TimerMetaData(delay = 5_000)
        assertEquals(timer, timer.asTimerMetaData())
        val wired = DataPointMetaData(sources = listOf(a), invocationTriggers = listOf(InvocationTrigger.SOURCE_INVOKED))
        // Converting from another kind keeps its sources and invocation triggers and takes the
        // timer's other fields from TimerMetaData defaults.
        assertEquals(TimerMetaData(sources = listOf(a), invocationTriggers = listOf(InvocationTrigger.SOURCE_INVOKED)), wired.asTimerMetaData())
        // The cron metadata here has no wiring set, so converting it gives a default
        // TimerMetaData.
        assertEquals(TimerMetaData(), CronMetaData("0 * * * * *").asTimerMetaData())
    }

    @Test
    fun midpointIsOpaqueAndHalfwayPerChannel() {
        assertEquals(0xFF7F7F7FL, ColorTriggerMetaData().midpointArgb())
        val red = ColorTriggerMetaData(rMin = 200, rMax = 255, gMin = 0, gMax = 20, bMin = 10, bMax = 10)
        // Each channel is the halfway point of its range. Red is (200 + 255) / 2 = 227 = 0xE3,
        // green is (0 + 20) / 2 = 10 = 0x0A, and blue is (10 + 10) / 2 = 10. The alpha is 0xFF, so
        // the colour is opaque.
        assertEquals(0xFFE30A0AL, red.midpointArgb())
        // Converting to Int keeps the same bit pattern, so the Long value can be used as an ARGB
        // Int.
        assertEquals(0xFFE30A0A.toInt(), red.midpointArgb().toInt())
    }

    @Test
    fun timeRangesReachBackFromNow() {
        // NONE reaches back to time 0 instead of an offset from now.
        assertEquals(0L, ComputeTimeRange.NONE.getTime(now))
        assertEquals(now - 3_600_000L, ComputeTimeRange.HOUR.getTime(now))
        // MONTH is counted as 30 days of 86,400,000 ms.
        assertEquals(now - 30 * 86_400_000L, ComputeTimeRange.MONTH.getTime(now))
        // This skips the first entry and requires the remaining ranges to be declared from
        // shortest to longest.
        val spans = ComputeTimeRange.entries.drop(1).map { now - it.getTime(now) }
        assertEquals(spans.sorted(), spans)
        assertEquals("Week", title(ComputeTimeRange.WEEK))
    }

    @Test
    fun identityTextAndWiring() {
        // An identity prints as host:id, and string templates use the same text.
        assertEquals("h1:a", a.toString())
        assertEquals("[h1:a]", "[$a]")
        val pin = PinMetaData(name = "led")
        // withWiring is cast back to PinMetaData, and it sets sources, invocation triggers and
        // node action together while keeping the name.
        val wired = pin.withWiring(listOf(a), listOf(InvocationTrigger.SOURCE_INVOKED), NodeAction.RESET) as PinMetaData
        assertEquals(pin.copy(sources = listOf(a), invocationTriggers = listOf(InvocationTrigger.SOURCE_INVOKED), nodeAction = NodeAction.RESET), wired)
        // withInputs changes only the inputs list.
        assertEquals(pin.copy(inputs = listOf(a)), pin.withInputs(listOf(a)))
    }
}
