/*
 * Turns schedule settings held in Compose state into a six-field cron string whose first field is
 * seconds. buildExpression reads the mode string and then only the fields that mode uses. Each
 * field's text is parsed to Int, falls back to a per-field default when it is not an integer, and
 * is clamped into its field's range before formatting. Values are read at call time, so each call
 * reflects whatever the states hold then. An unknown mode and a blank custom expression both give
 * "* * * * * *".
 */
package ixdafen.zone.app.krillapp.executor.cron

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList

// State accessors for each cron field and the builder that turns the chosen mode and its
// field values into a cron expression string.
private fun getMode(mode: MutableState<String>): String = mode.value

/**
 * Each getter and setter works only on the state passed to it. Nothing is stored in this file, so
 * the caller owns every state and decides when values change.
 */
private fun getEverySeconds(everySeconds: MutableState<String>): String = everySeconds.value
private fun setEverySeconds(everySeconds: MutableState<String>, v: String) { everySeconds.value = v }

private fun getEveryMinutes(everyMinutes: MutableState<String>): String = everyMinutes.value
private fun setEveryMinutes(everyMinutes: MutableState<String>, v: String) { everyMinutes.value = v }

private fun getEveryHours(everyHours: MutableState<String>): String = everyHours.value
private fun setEveryHours(everyHours: MutableState<String>, v: String) { everyHours.value = v }

private fun getHourlyMinuteOffset(hourlyMinuteOffset: MutableState<String>): String = hourlyMinuteOffset.value
private fun setHourlyMinuteOffset(hourlyMinuteOffset: MutableState<String>, v: String) { hourlyMinuteOffset.value = v }

private fun getDailyHour(dailyHour: MutableState<String>): String = dailyHour.value
private fun setDailyHour(dailyHour: MutableState<String>, v: String) { dailyHour.value = v }
private fun getDailyMinute(dailyMinute: MutableState<String>): String = dailyMinute.value
private fun setDailyMinute(dailyMinute: MutableState<String>, v: String) { dailyMinute.value = v }
private fun getDailySecond(dailySecond: MutableState<String>): String = dailySecond.value
private fun setDailySecond(dailySecond: MutableState<String>, v: String) { dailySecond.value = v }

private fun getWeeklyHour(weeklyHour: MutableState<String>): String = weeklyHour.value
private fun setWeeklyHour(weeklyHour: MutableState<String>, v: String) { weeklyHour.value = v }
private fun getWeeklyMinute(weeklyMinute: MutableState<String>): String = weeklyMinute.value
private fun setWeeklyMinute(weeklyMinute: MutableState<String>, v: String) { weeklyMinute.value = v }
private fun getWeeklySecond(weeklySecond: MutableState<String>): String = weeklySecond.value
private fun setWeeklySecond(weeklySecond: MutableState<String>, v: String) { weeklySecond.value = v }

private fun getMonthlyDay(monthlyDay: MutableState<String>): String = monthlyDay.value
private fun setMonthlyDay(monthlyDay: MutableState<String>, v: String) { monthlyDay.value = v }
private fun getMonthlyHour(monthlyHour: MutableState<String>): String = monthlyHour.value
private fun setMonthlyHour(monthlyHour: MutableState<String>, v: String) { monthlyHour.value = v }
private fun getMonthlyMinute(monthlyMinute: MutableState<String>): String = monthlyMinute.value
private fun setMonthlyMinute(monthlyMinute: MutableState<String>, v: String) { monthlyMinute.value = v }
private fun getMonthlySecond(monthlySecond: MutableState<String>): String = monthlySecond.value
private fun setMonthlySecond(monthlySecond: MutableState<String>, v: String) { monthlySecond.value = v }

private fun getCustomCron(customCron: MutableState<String>): String = customCron.value
private fun setCustomCron(customCron: MutableState<String>, v: String) { customCron.value = v }

private fun getLastPushedState(lastPushed: MutableState<String>): String = lastPushed.value
private fun setLastPushed(lastPushed: MutableState<String>, v: String) { lastPushed.value = v }

private fun getBuiltState(built: State<String>): String = built.value

// Text that is not a number, or too large for Int, gives def.
private fun sanitizeInt(s: String, def: Int): Int = s.toIntOrNull() ?: def

fun buildExpression(
    weekdays: SnapshotStateList<Boolean>,
    mode: MutableState<String>,
    everySeconds: MutableState<String>,
    everyMinutes: MutableState<String>,
    everyHours: MutableState<String>,
    hourlyMinuteOffset: MutableState<String>,
    dailyHour: MutableState<String>,
    dailyMinute: MutableState<String>,
    dailySecond: MutableState<String>,
    weeklyHour: MutableState<String>,
    weeklyMinute: MutableState<String>,
    weeklySecond: MutableState<String>,
    monthlyDay: MutableState<String>,
    monthlyHour: MutableState<String>,
    monthlyMinute: MutableState<String>,
    monthlySecond: MutableState<String>,
    customCron: MutableState<String>
): String = when (getMode(mode)) {
    "every_seconds" -> {
        val n = sanitizeInt(getEverySeconds(everySeconds), 5).coerceIn(1, 59)
        // seconds field then 5 more asterisks
        "*/$n * * * * *"   // seconds, minutes, hours, day-of-month, month, day-of-week
    }
    "every_minutes" -> {
        val n = sanitizeInt(getEveryMinutes(everyMinutes), 5).coerceIn(1, 59)
        "0 */$n * * * *"
    }
    "every_hours" -> {
        // The step is kept in 1..23, so "24" becomes 23.
        val h = sanitizeInt(getEveryHours(everyHours), 1).coerceIn(1, 23)
        val mo = sanitizeInt(getHourlyMinuteOffset(hourlyMinuteOffset), 0).coerceIn(0, 59)
        "0 $mo */$h * * *"
    }
    "daily" -> {
        // Fields are written seconds first, so 07:30:05 becomes "5 30 7 * * *".
        val h = sanitizeInt(getDailyHour(dailyHour), 0).coerceIn(0, 23)
        // Negative text such as "-5" parses as an Int and is clamped up to 0, so it does not fall
        // back to the default.
        val mi = sanitizeInt(getDailyMinute(dailyMinute), 0).coerceIn(0, 59)
        val s = sanitizeInt(getDailySecond(dailySecond), 0).coerceIn(0, 59)
        "$s $mi $h * * *"
    }
    "weekly" -> {
        // Day indexes come from the weekdays list order, so Monday and Wednesday checked at
        // 08:00:00 give "0 0 8 * * 1,3" when index 0 is Sunday.
        val h = sanitizeInt(getWeeklyHour(weeklyHour), 0).coerceIn(0, 23)
        // Weekly time fields use the same defaults and ranges as the daily ones, so only the
        // day-of-week field differs between the two modes.
        val mi = sanitizeInt(getWeeklyMinute(weeklyMinute), 0).coerceIn(0, 59)
        val s = sanitizeInt(getWeeklySecond(weeklySecond), 0).coerceIn(0, 59)
        // day-of-week values are the indexes of the checked weekdays
        val days = weekdays.mapIndexedNotNull { idx, checked -> if (checked) idx.toString() else null }
        // With no weekday checked the field falls back to "*", so the schedule runs every day
        // instead of producing an empty day-of-week field.
        val daysExpr = if (days.isEmpty()) "*" else days.joinToString(",")
        "$s $mi $h * * $daysExpr"
    }
    "monthly" -> {
        // The day of month is clamped to 1..31; d = 15 at 09:30:00 gives "0 30 9 15 * *".
        val d = sanitizeInt(getMonthlyDay(monthlyDay), 1).coerceIn(1, 31)
        // With every monthly field empty, d defaults to 1 and the time fields to 0, giving "0 0 0
        // 1 * *".
        val h = sanitizeInt(getMonthlyHour(monthlyHour), 0).coerceIn(0, 23)
        val mi = sanitizeInt(getMonthlyMinute(monthlyMinute), 0).coerceIn(0, 59)
        val s = sanitizeInt(getMonthlySecond(monthlySecond), 0).coerceIn(0, 59)
        "$s $mi $h $d * *"
    }
    "custom" -> getCustomCron(customCron).ifBlank { "* * * * * *" }
    else -> "* * * * * *"
}
