/*
 * Provides a Compose editor that turns a schedule picked in one of five modes into a cron
 * expression string and reports it through a callback. Each mode keeps its own remembered text
 * fields, and the numeric handlers strip input down to digits. On each composition the editor
 * reads the current mode's fields, parses and clamps them, and builds the expression, mostly
 * through the CronExpressions helpers, before passing it to onExpressionChange. Switching mode
 * only changes which fields are shown and read, so values typed in other modes survive the switch.
 * The custom mode passes its text through unchecked.
 */
package ixdafen.zone.app.krillapp.executor.cron

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import ixdafen.zone.app.CommonLayout

/**
 * Holds every field as local remembered state. initialExpression seeds the CUSTOM text, and a
 * saved (non-blank) expression opens in CUSTOM, so the first expression reported is that one
 * unchanged; with none, mode starts at EVERY and the first report comes from its defaults.
 */
@Composable
fun CronExpressionEditor(
    initialExpression: String?,
    onExpressionChange: (String) -> Unit
) {
    // UI mode
    val mode = remember { mutableStateOf(if (initialExpression.isNullOrBlank()) "EVERY" else "CUSTOM") } // EVERY, DAILY, WEEKLY, MONTHLY, CUSTOM

    // Shared/simple fields
    val everySeconds = remember { mutableStateOf("5") } // seconds input for EVERY
    // Every field uses remember without keys, so a later change to initialExpression does not
    // reset any of them; only the value seen on the first composition counts.
    val everyMinutes = remember { mutableStateOf("0") }
    val everyHours = remember { mutableStateOf("0") }

    // Daily
    val hourlyMinuteOffset = remember { mutableStateOf("0") } // minute of hour
    // Though declared under Daily, hourlyMinuteOffset is read only by the EVERY branch as the
    // fixed minute of the hours form; the three fields below feed DAILY.
    val dailyHour = remember { mutableStateOf("0") }
    val dailyMinute = remember { mutableStateOf("0") }
    val dailySecond = remember { mutableStateOf("0") }

    // Weekly
    val weekdays = remember { mutableStateListOf(false, false, false, false, false, false, false) } // Sun..Sat
    // The weekdays list has seven entries whose positions must stay in step with the checkbox
    // labels, since the index of a checked box becomes the day number in the expression.
    val weeklyHour = remember { mutableStateOf("0") }
    val weeklyMinute = remember { mutableStateOf("0") }
    val weeklySecond = remember { mutableStateOf("0") }

    // Monthly
    val monthlyDay = remember { mutableStateOf("1") }
    // Day of month starts at 1 and falls back to 1, not 0, when blank, so the day field can never
    // yield 0.
    val monthlyHour = remember { mutableStateOf("0") }
    val monthlyMinute = remember { mutableStateOf("0") }
    val monthlySecond = remember { mutableStateOf("0") }

    // Custom
    val customCron = remember { mutableStateOf(initialExpression ?: "0 */5 * * * ? *") }

    // Any text that does not parse as an Int yields def: an empty field after filtering, or a
    // digit run too long for Int, e.g. "99999999999", which exceeds Int.MAX_VALUE. Range limits
    // are left to the callers' coerceIn.
    fun sanitizeInt(s: String, def: Int): Int = s.toIntOrNull() ?: def

    // Every numeric handler has this shape: keep only digit characters, so "-1.5" is stored as
    // "15", and store them unclamped. The field shows the digits as typed, and ranges are enforced
    // only when the expression is built.
    fun onEverySecondsChange(text: String) {
        val digits = text.filter(Char::isDigit)
        // Clamp to [0,3600] typically; just sanitize here

        everySeconds.value = digits
    }

    fun onEveryMinutesChange(text: String) {
        val digits = text.filter(Char::isDigit)

        everyMinutes.value = digits
    }

    fun onEveryHoursChange(text: String) {
        val digits = text.filter(Char::isDigit)

        everyHours.value = digits
    }

    fun onHourlyMinuteOffsetChange(text: String) {
        val digits = text.filter(Char::isDigit)

        hourlyMinuteOffset.value = digits
    }

    fun onDailyHourChange(text: String) {
        val digits = text.filter(Char::isDigit)

        dailyHour.value = digits
    }

    fun onDailyMinuteChange(text: String) {
        val digits = text.filter(Char::isDigit)

        dailyMinute.value = digits
    }

    fun onDailySecondChange(text: String) {
        val digits = text.filter(Char::isDigit)

        dailySecond.value = digits
    }

    // Replaces the entry in place in the snapshot list, which counts as a state change, so the
    // checkbox and the reported expression update on the next composition.
    fun setWeekday(idx: Int, checked: Boolean) {
        weekdays[idx] = checked
    }

    fun onWeeklyHourChange(text: String) {
        val digits = text.filter(Char::isDigit)

        weeklyHour.value = digits
    }

    fun onWeeklyMinuteChange(text: String) {
        val digits = text.filter(Char::isDigit)

        weeklyMinute.value = digits
    }

    fun onWeeklySecondChange(text: String) {
        val digits = text.filter(Char::isDigit)

        weeklySecond.value = digits
    }

    fun onMonthlyDayChange(text: String) {
        val digits = text.filter(Char::isDigit)

        monthlyDay.value = digits
    }

    fun onMonthlyHourChange(text: String) {
        val digits = text.filter(Char::isDigit)

        monthlyHour.value = digits
    }

    fun onMonthlyMinuteChange(text: String) {
        val digits = text.filter(Char::isDigit)

        monthlyMinute.value = digits
    }

    fun onMonthlySecondChange(text: String) {
        val digits = text.filter(Char::isDigit)

        monthlySecond.value = digits
    }

    // Unlike the numeric handlers, the text is kept exactly as typed, with no filtering or
    // validation, and reaches the callback unchanged.
    fun onCustomCronChange(text: String) {

        customCron.value = text
    }

    // Called straight from the composable body, not from the input handlers, so it runs on each
    // composition. Because it reads the current mode's state during composition, any change to
    // those values triggers recomposition and a fresh callback; the parent may receive the same
    // string more than once.
    fun regenerate() {

        // Mode strings must match those in the radio list and the visibility checks; any other
        // value falls into the else branch and reports the custom text.
        val expression = when (mode.value) {
            "EVERY" -> {
                // Seconds take precedence over minutes, and minutes over hours. Minutes and hours
                // only apply when seconds resolve to 0. For example, s=0, m=10, h=3 gives
                // everyMinutes(10). The minute offset applies to the hours form.
                val s = sanitizeInt(everySeconds.value, 5).coerceIn(0, 3600)
                val m = sanitizeInt(everyMinutes.value, 0).coerceIn(0, 59)
                val h = sanitizeInt(everyHours.value, 0).coerceIn(0, 23)
                val offset = sanitizeInt(hourlyMinuteOffset.value, 0).coerceIn(0, 59)
                when {
                    s > 0 -> CronExpressions.everySeconds(s)
                    m > 0 -> CronExpressions.everyMinutes(m)
                    else -> CronExpressions.everyHours(h, offset)
                }
            }
            "DAILY" -> {
                // Blank fields count as 0, so a fresh DAILY mode reports midnight, "0 0 0 * * ?".
                val h = sanitizeInt(dailyHour.value, 0).coerceIn(0, 23)
                val m = sanitizeInt(dailyMinute.value, 0).coerceIn(0, 59)
                val s = sanitizeInt(dailySecond.value, 0).coerceIn(0, 59)
                // The literal form has the same layout as dailyAt with the second placed first:
                // 8:30:15 gives "15 30 8 * * ?", while 8:30:00 goes through dailyAt and gives "0
                // 30 8 * * ?".
                if (s == 0) CronExpressions.dailyAt(h, m) else "$s $m $h * * ?"
            }
            "WEEKLY" -> {
                val h = sanitizeInt(weeklyHour.value, 0).coerceIn(0, 23)
                val m = sanitizeInt(weeklyMinute.value, 0).coerceIn(0, 59)
                val s = sanitizeInt(weeklySecond.value, 0).coerceIn(0, 59)
                // Indices are Sunday-first, so Mon and Wed checked gives [1, 3]. At 9:00:00 that
                // reaches weeklyOnAdvanced and yields "0 0 9 ? * 1,3"; with no day checked the
                // day-of-week field becomes "*".
                val days = weekdays.mapIndexedNotNull { idx, checked -> if (checked) idx else null } // 0..6 Sun..Sat
                // Only one checked day with second 0 uses weeklyOn. Zero or several checked days,
                // or a nonzero second, go to weeklyOnAdvanced with the same hour and minute, which
                // receives an empty string when the second is 0.
                if (days.size == 1 && s == 0) CronExpressions.weeklyOn(days[0], h, m)
                else CronExpressions.weeklyOnAdvanced(days, h, m, if (s == 0) "" else s.toString())
            }
            "MONTHLY" -> {
                // Day is clamped to 1..31 with no regard to month, so 40 becomes 31.
                val day = sanitizeInt(monthlyDay.value, 1).coerceIn(1, 31)
                val h = sanitizeInt(monthlyHour.value, 0).coerceIn(0, 23)
                val m = sanitizeInt(monthlyMinute.value, 0).coerceIn(0, 59)
                val s = sanitizeInt(monthlySecond.value, 0).coerceIn(0, 59)
                // Same pattern as DAILY: second 0 uses monthlyOn, otherwise the second goes first,
                // e.g. day 15 at 6:45:10 gives "10 45 6 15 * ?".
                if (s == 0)
                    CronExpressions.monthlyOn(day, h, m)
                else
                    "$s $m $h $day * ?"
            }
            else -> customCron.value
        }

        // This is the only place the result leaves the editor; nothing here stores it, so the
        // parent must keep the latest value it receives.
        onExpressionChange(expression)
    }

    // Generate expression live on input changes — send up and don't wait for save
        regenerate()

    // Mode selection
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Choosing an option only sets mode. The next composition shows that mode's fields and
        // reports its expression, built from whatever those fields already hold.
        listOf("EVERY", "DAILY", "WEEKLY", "MONTHLY", "CUSTOM").forEach { option ->
            RadioButton(selected = mode.value == option, onClick = { mode.value = option })
            Text(option)
        }
    }

    // Each mode block is shown only when mode equals its name exactly, so at most one block
    // renders at a time.
    if (mode.value == "EVERY") {
        OutlinedTextField(
            value = everySeconds.value,
            onValueChange = { onEverySecondsChange(it) },
            label = { Text("Seconds") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.width(120.dp),
            singleLine = true
        )
        OutlinedTextField(
            value = everyMinutes.value,
            onValueChange = { onEveryMinutesChange(it) },
            label = { Text("Minutes") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.width(120.dp),
            singleLine = true
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = everyHours.value,
                onValueChange = { onEveryHoursChange(it) },
                label = { Text("Hours") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.width(120.dp),
                singleLine = true
            )
            OutlinedTextField(
                value = hourlyMinuteOffset.value,
                onValueChange = { onHourlyMinuteOffsetChange(it) },
                label = { Text("Minute offset") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.width(140.dp),
                singleLine = true
            )
        }
    }

    if (mode.value == "DAILY") {
        OutlinedTextField(
            value = dailyHour.value,
            onValueChange = { onDailyHourChange(it) },
            label = { Text("Hour") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.width(100.dp),
            singleLine = true
        )
        OutlinedTextField(
            value = dailyMinute.value,
            onValueChange = { onDailyMinuteChange(it) },
            label = { Text("Minute") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.width(110.dp),
            singleLine = true
        )
        OutlinedTextField(
            value = dailySecond.value,
            onValueChange = { onDailySecondChange(it) },
            label = { Text("Second") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.width(110.dp),
            singleLine = true
        )
    }

    // WEEKLY controls
    if (mode.value == "WEEKLY") {
        Text("Select days of week")
        Row(verticalAlignment = Alignment.CenterVertically) {
            val labels = listOf("Sun","Mon","Tue","Wed","Thu","Fri","Sat")
            // The index passed to setWeekday comes from this label list, so its order must match
            // the Sun..Sat order of weekdays.
            labels.forEachIndexed { idx, label ->
                Checkbox(checked = weekdays[idx], onCheckedChange = { setWeekday(idx, it) })
                Text(label)
                Spacer(Modifier.width(CommonLayout.SPACING_SMALL))
            }
        }
        Spacer(Modifier.height(CommonLayout.SPACING_SMALL))
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = weeklyHour.value,
                onValueChange = { onWeeklyHourChange(it) },
                label = { Text("Hour") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.width(100.dp),
                singleLine = true
            )
            OutlinedTextField(
                value = weeklyMinute.value,
                onValueChange = { onWeeklyMinuteChange(it) },
                label = { Text("Minute") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.width(110.dp),
                singleLine = true
            )
            OutlinedTextField(
                value = weeklySecond.value,
                onValueChange = { onWeeklySecondChange(it) },
                label = { Text("Second") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.width(110.dp),
                singleLine = true
            )
        }
    }

    // MONTHLY controls
    if (mode.value == "MONTHLY") {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Day of month")
            Spacer(Modifier.width(CommonLayout.SPACING_SMALL))
            // The "1-31" label matches the clamp in regenerate; out-of-range entries stay visible
            // as typed but are emitted clamped.
            OutlinedTextField(
                value = monthlyDay.value,
                onValueChange = { onMonthlyDayChange(it) },
                label = { Text("1-31") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.width(120.dp),
                singleLine = true
            )
        }
        Spacer(Modifier.height(CommonLayout.SPACING_SMALL))
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = monthlyHour.value,
                onValueChange = { onMonthlyHourChange(it) },
                label = { Text("Hour") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.width(100.dp),
                singleLine = true
            )
            OutlinedTextField(
                value = monthlyMinute.value,
                onValueChange = { onMonthlyMinuteChange(it) },
                label = { Text("Minute") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.width(110.dp),
                singleLine = true
            )
            OutlinedTextField(
                value = monthlySecond.value,
                onValueChange = { onMonthlySecondChange(it) },
                label = { Text("Second") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.width(110.dp),
                singleLine = true
            )
        }
    }

    // CUSTOM editor
    if (mode.value == "CUSTOM") {
        // Uses a text keyboard because expressions need characters such as '*', '/' and '?', which
        // the numeric handlers strip. A blank but non-null initialExpression leaves this field
        // empty, since only null gets the default text.
        OutlinedTextField(
            value = customCron.value,
            onValueChange = { onCustomCronChange(it) },
            label = { Text("Cron Expression") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
    }
}

/** The Quartz-style expressions the simple editor emits, seconds first; days of week are 0..6 (Sun..Sat). */
object CronExpressions {
    fun everySeconds(n: Int) = "*/$n * * * * ?"
    fun everyMinutes(n: Int) = "0 */$n * * * ?"
    fun everyHours(n: Int, m: Int) = "0 $m */$n * * ?"
    fun dailyAt(h: Int, m: Int) = "0 $m $h * * ?"
    /**
     * Puts a single day number in the day-of-week field with '?' for day of month, so Friday (5)
     * at 18:30 gives "0 30 18 ? * 5".
     */
    fun weeklyOn(day: Int, h: Int, m: Int) = "0 $m $h ? * $day"
    /**
     * An empty sec becomes "0" and an empty day list becomes "*", matching every day of the week.
     * Days are comma-joined in list order.
     */
    fun weeklyOnAdvanced(days: List<Int>, h: Int, m: Int, sec: String) = "${sec.ifEmpty { "0" }} $m $h ? * ${days.joinToString(",").ifEmpty { "*" }}"
    fun monthlyOn(day: Int, h: Int, m: Int) = "0 $m $h $day * ?"
}
