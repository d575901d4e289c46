/*
 * Checks the cron editor. buildExpression must turn each schedule mode into a six-field expression
 * with values held in range, and CronExpressionEditor must keep a stored expression without
 * reporting a change. A five-field text is rewritten to its six-field form, and the simple editor
 * keeps "?" and the chosen time when a weekly schedule is set. The editor tests collect every
 * callback value and check what was reported.
 */
package ixdafen.zone.app.krillapp.executor.cron

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import kotlin.test.Test
import kotlin.test.assertEquals

class CronRulesTest {
    /**
     * Days become seven booleans by index, n fills the three count fields, h and m are repeated
     * for each time-based mode, and "15" is the day of the month that the monthly output shows.
     */
    private fun build(mode: String, n: String = "5", h: String = "8", m: String = "30", days: Set<Int> = emptySet(), custom: String = ""): String {
        fun f(v: String) = mutableStateOf(v)
        return buildExpression(
            mutableStateListOf(*Array(7) { it in days }), f(mode), f(n), f(n), f(n), f(m),
            f(h), f(m), f("0"), f(h), f(m), f("0"), f("15"), f(h), f(m), f("0"), f(custom)
        )
    }

    @Test
    fun eachModeBuildsASixFieldExpressionWithinRange() {
        assertEquals("*/5 * * * * *", build("every_seconds"))
        // A count of 0 is raised to 1.
        assertEquals("*/1 * * * * *", build("every_seconds", n = "0"))
        assertEquals("0 */5 * * * *", build("every_minutes"))
        // Every-hours takes its minute, 30, from m.
        assertEquals("0 30 */5 * * *", build("every_hours"))
        assertEquals("0 30 8 * * *", build("daily"))
        // Hour 25 is held to 23 and minute 99 to 59.
        assertEquals("0 59 23 * * *", build("daily", h = "25", m = "99"))
        // The chosen days are listed as "1,3", and with none chosen the weekly form runs every
        // day.
        assertEquals("0 30 8 * * 1,3", build("weekly", days = setOf(1, 3)))
        assertEquals("0 30 8 * * *", build("weekly"))
        assertEquals("0 30 8 15 * *", build("monthly"))
        assertEquals("0 0 12 * * ?", build("custom", custom = "0 0 12 * * ?"))
        // An empty custom text falls back to firing every second.
        assertEquals("* * * * * *", build("custom"))
    }

    /** What the editor reports for a stored [expression]: nothing when it keeps it as it is. */
    @OptIn(ExperimentalTestApi::class)
    private fun pushedFor(expression: String): List<String> {
        // Collects every value the editor reports, so an empty list means the stored text was
        // kept.
        val pushed = mutableListOf<String>()
        runComposeUiTest {
            setContent { CronExpressionEditor(expression, { pushed += it }) }
            waitForIdle()
        }
        return pushed
    }

    @Test
    fun aStoredExpressionComesBackUnchanged() {
        listOf(
            "0 0 12 * * ?", "0 30 8 * * 1,3", "0 0 8 * * MON", "0 15,45 * * * *", "*/10 * * * * *", "0 30 9 15 * *",
            "*/5 9-17 * * *", "0 30 8 * * * 2030", "0 0 9-17 * * *", "0 0 8 * * 1-5",
        ).forEach { assertEquals(emptyList(), pushedFor(it), it) }
        // An empty stored expression is replaced with the default every-5-seconds form.
        assertEquals(listOf("*/5 * * * * *"), pushedFor(""))
        // A five-field text that a mode rebuilds becomes its six-field form.
        assertEquals(listOf("0 30 8 * * *"), pushedFor("30 8 * * *").distinct())
    }

    /** The simple editor reports a saved expression as it is, and a weekly schedule with its time. */
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun theSimpleEditorKeepsTheSavedExpressionAndTheWeeklyTime() {
        val pushed = mutableListOf<String>()
        runComposeUiTest {
            setContent { Column { CronExpressionEditor(initialExpression = "0 15 10 ? * MON-FRI", onExpressionChange = { pushed += it }) } }
            waitForIdle()
            assertEquals(setOf("0 15 10 ? * MON-FRI"), pushed.toSet())
            // The third radio option gives the weekly form, and the second and fourth toggles pick
            // days 1 and 3.
            onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton))[2].performClick()
            onAllNodes(isToggleable())[1].performClick(); onAllNodes(isToggleable())[3].performClick()
            onNode(hasSetTextAction() and hasText("Hour")).performTextReplacement("8")
            onNode(hasSetTextAction() and hasText("Minute")).performTextReplacement("30")
            waitForIdle()
        }
        // The last report keeps the stored "?" in the day-of-month field and uses the newly typed
        // hour and minute.
        assertEquals("0 30 8 ? * 1,3", pushed.last())
    }
}
