/*
 * Keeps a schedule string and a set of form fields in step, in both directions, for a six-field
 * seconds-first cron schedule. An incoming expression is trimmed and split, then matched against
 * patterns for every N seconds, minutes or hours, daily, weekly or monthly schedules. The match
 * picks a mode and fills that mode's fields, and anything it cannot match falls back to custom
 * text. In the other direction, every field and the selected mode feed one derived string,
 * `built`. That string is reported through `onChange` and shown under the form. A remembered
 * `lastPushed` value stops the editor from re-parsing its own output when the parent passes it
 * back.
 */
package ixdafen.zone.app.krillapp.executor.cron

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import ixdafen.composeapp.generated.resources.Res
import ixdafen.composeapp.generated.resources.custom_cron_expression
import ixdafen.composeapp.generated.resources.daily_at_time
import ixdafen.composeapp.generated.resources.every_n_hours
import ixdafen.composeapp.generated.resources.every_n_minutes
import ixdafen.composeapp.generated.resources.generated_cron
import ixdafen.composeapp.generated.resources.monthly_on_day
import ixdafen.composeapp.generated.resources.schedule
import ixdafen.composeapp.generated.resources.weekly_on_days
import ixdafen.zone.app.CommonLayout

import org.jetbrains.compose.resources.stringResource

/**
 * `expression` is read and written both ways: the parent supplies it, and `onChange` hands back
 * each new string the editor builds. All form state is created with `remember`, so it lives as
 * long as this composable stays in the composition. `customCron` takes `expression` only at the
 * first composition, and later updates reach the form only through the parsing effect.
 */
@Composable
fun CronExpressionEditor(
    expression: String,
    onChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Six-field Quartz cron: "Second Minute Hour Day-of-Month Month Day-of-Week"
    // UI modes map to concrete cron strings.
    // mode: "every_seconds" | "every_minutes" | "every_hours" | "daily" | "weekly" | "monthly" | "custom"
    val mode = remember { mutableStateOf("every_seconds") }
    // Each numeric field below holds the text shown in a text field, not a number. Edits keep only
    // digits, so the text can become empty. The parser falls back to these same defaults when a
    // field it reads has no digits.
    val everySeconds = remember { mutableStateOf("5") }
    val everyMinutes = remember { mutableStateOf("5") }
    val everyHours = remember { mutableStateOf("1") }
    // Read only in every-N-hours mode, where it holds the minute field of the parsed expression.
    val hourlyMinuteOffset = remember { mutableStateOf("0") }

    val dailyHour = remember { mutableStateOf("0") }
    val dailyMinute = remember { mutableStateOf("0") }
    val dailySecond = remember { mutableStateOf("0") }

    val weeklyHour = remember { mutableStateOf("0") }
    val weeklyMinute = remember { mutableStateOf("0") }
    val weeklySecond = remember { mutableStateOf("0") }
    // Index 0 is Sunday, through index 6 for Saturday. The parser's day mapping and the checkbox
    // labels both follow this order.
    val weekdays = remember { mutableStateListOf(false, false, false, false, false, false, false) } // Sun..Sat

    val monthlyDay = remember { mutableStateOf("1") }
    val monthlyHour = remember { mutableStateOf("0") }
    val monthlyMinute = remember { mutableStateOf("0") }
    val monthlySecond = remember { mutableStateOf("0") }

    // Also refreshed with each non-blank incoming expression, even one that matches a named mode.
    // Choosing Custom therefore shows the latest incoming text.
    val customCron = remember { mutableStateOf(expression) }

    // Track last value we pushed upward so we don't parrot our own changes.
    val lastPushed = remember { mutableStateOf<String?>(null) }

    // Build cron from UI state
    val built by remember {
        // `derivedStateOf` records every state object read while `buildExpression` runs and
        // recalculates when any of them changes. A reader of `built`, such as the parser's final
        // comparison, sees values written just before the read.
        derivedStateOf {
            buildExpression(
                weekdays, mode, everySeconds, everyMinutes, everyHours, hourlyMinuteOffset,
                dailyHour, dailyMinute, dailySecond, weeklyHour, weeklyMinute, weeklySecond,
                monthlyDay, monthlyHour, monthlyMinute, monthlySecond, customCron
            )
        }
    }

    // Populate UI from incoming expression. Conservative coverage of common Quartz patterns.
    LaunchedEffect(expression) {
        // After the editor reports `built` upward, the parent usually passes the same string back.
        // Returning here leaves the current mode and fields as they are, so parsing does not
        // overwrite what the user is editing. Only the most recent pushed value is remembered.
        if (expression == lastPushed.value) return@LaunchedEffect

        // A blank or whitespace-only expression changes nothing, so the form keeps its current
        // mode and values.
        val expr = expression.trim()
        if (expr.isNotBlank()) {
            customCron.value = expr
            val parts = expr.split(Regex("\\s+"))
            // Only the first six fields choose the mode. A seventh field, such as a year, keeps
            // the text as custom (below), since the rebuilt string has six fields.
            if (parts.size >= 6) {
                // Expect [sec, min, hour, dom, mon, dow, ...]
                val secF = parts[0]
                val minF = parts[1]
                val hourF = parts[2]
                val domF = parts[3]
                val monF = parts[4]
                val dowF = parts[5]

                // Reset weekdays
                for (i in weekdays.indices) weekdays[i] = false

                when {
                    // */N * * * * *
                    secF.startsWith("*/") && minF == "*" && hourF == "*" && domF == "*" && monF == "*" && dowF == "*" -> {
                        mode.value = "every_seconds"
                        everySeconds.value = secF.removePrefix("*/").filter { it.isDigit() }.ifEmpty { "5" }
                    }
                    // S */N * * * *
                    minF.startsWith("*/") && hourF == "*" && domF == "*" && monF == "*" && dowF == "*" -> {
                        mode.value = "every_minutes"
                        everyMinutes.value = minF.removePrefix("*/").filter { it.isDigit() }.ifEmpty { "5" }
                    }
                    // S M */N * * *
                    hourF.startsWith("*/") && domF == "*" && monF == "*" && dowF == "*" -> {
                        mode.value = "every_hours"
                        everyHours.value = hourF.removePrefix("*/").filter { it.isDigit() }.ifEmpty { "1" }
                        hourlyMinuteOffset.value = minF.filter { it.isDigit() }.ifEmpty { "0" }
                    }
                    // Weekly: dom == *, mon == *, dow != *
                    domF == "*" && monF == "*" && dowF != "*" -> {
                        // This branch is tested before the daily one, so any day-of-week other
                        // than "*" picks weekly. Example: "0 30 9 * * 1,5" gives 9:30:00 on Monday
                        // and Friday.
                        mode.value = "weekly"
                        weeklySecond.value = secF.filter { it.isDigit() }.ifEmpty { "0" }
                        weeklyMinute.value = minF.filter { it.isDigit() }.ifEmpty { "0" }
                        weeklyHour.value = hourF.filter { it.isDigit() }.ifEmpty { "0" }
                        // Each comma-separated token is reduced to its digits. "MON" has none and
                        // is skipped. "1-5" becomes 15, which maps to no day, so it is skipped as
                        // well.
                        dowF.split(",").forEach { token ->
                            val num = token.filter { it.isDigit() }.toIntOrNull() ?: return@forEach
                            // Both 0 and 7 mark Sunday, and 1 through 6 mark Monday through
                            // Saturday. For example, "1,3,7" checks Monday, Wednesday and Sunday.
                            val idx = when (num) {
                                7 -> 0              // Sunday 7 -> 0
                                in 0..6 -> num      // 0..6
                                in 1..7 -> num % 7  // 1..7 -> 1..6,0
                                else -> null
                            }
                            if (idx != null && idx in 0..6) weekdays[idx] = true
                        }
                    }
                    // Daily: dom == *, mon == *, dow == *
                    domF == "*" && monF == "*" && dowF == "*" -> {
                        // "0 30 9 * * *" has no step field and all three date fields are "*". It
                        // becomes daily with hour 9, minute 30 and second 0.
                        mode.value = "daily"
                        dailySecond.value = secF.filter { it.isDigit() }.ifEmpty { "0" }
                        dailyMinute.value = minF.filter { it.isDigit() }.ifEmpty { "0" }
                        dailyHour.value = hourF.filter { it.isDigit() }.ifEmpty { "0" }
                    }
                    // Monthly: mon == *, dow == *, dom != *
                    monF == "*" && dowF == "*" && domF != "*" -> {
                        // "0 0 12 15 * *" becomes monthly on day 15 at 12:00:00. A day-of-week of
                        // "?" fails this test and ends up as custom.
                        mode.value = "monthly"
                        monthlySecond.value = secF.filter { it.isDigit() }.ifEmpty { "0" }
                        monthlyMinute.value = minF.filter { it.isDigit() }.ifEmpty { "0" }
                        monthlyHour.value = hourF.filter { it.isDigit() }.ifEmpty { "0" }
                        monthlyDay.value = domF.filter { it.isDigit() }.ifEmpty { "1" }
                    }
                    else -> mode.value = "custom"
                }
                // Fields the modes cannot rebuild one for one (a "?" or "MON" day-of-week, a list
                // of minutes, a seventh field) keep the text as custom, so the stored expression
                // comes back unchanged.
                if (built.split(" ") != parts) mode.value = "custom"
            } else if (parts.size == 5) {
                // Handle common 5-field patterns (assume minute hour dom mon dow)
                val minF = parts[0]
                // A five-field expression is read minute-first, with no seconds field. There is
                // therefore no every-N-seconds branch, and modes that store seconds set them to
                // "0".
                val hourF = parts[1]
                val domF = parts[2]
                val monF = parts[3]
                val dowF = parts[4]

                // Reset weekdays
                for (i in weekdays.indices) weekdays[i] = false

                when {
                    // */N * * * *
                    minF.startsWith("*/") && hourF == "*" && domF == "*" && monF == "*" && dowF == "*" -> {
                        mode.value = "every_minutes"
                        everyMinutes.value = minF.removePrefix("*/").filter { it.isDigit() }.ifEmpty { "5" }
                    }
                    // M */N * * *
                    hourF.startsWith("*/") && domF == "*" && monF == "*" && dowF == "*" -> {
                        mode.value = "every_hours"
                        everyHours.value = hourF.removePrefix("*/").filter { it.isDigit() }.ifEmpty { "1" }
                        hourlyMinuteOffset.value = minF.filter { it.isDigit() }.ifEmpty { "0" }
                    }
                    // Weekly: m h * * d[,d]
                    domF == "*" && monF == "*" && dowF != "*" -> {
                        // "30 9 * * 1,5" becomes weekly at 9:30:00 on Monday and Friday, using the
                        // same day mapping as the six-field branch.
                        mode.value = "weekly"
                        // Five-field input has no seconds field, so seconds are fixed at "0" for
                        // the weekly, daily and monthly cases.
                        weeklySecond.value = "0"
                        weeklyMinute.value = minF.filter { it.isDigit() }.ifEmpty { "0" }
                        weeklyHour.value = hourF.filter { it.isDigit() }.ifEmpty { "0" }
                        dowF.split(",").forEach { token ->
                            val num = token.filter { it.isDigit() }.toIntOrNull() ?: return@forEach
                            val idx = when (num) {
                                7 -> 0
                                in 0..6 -> num
                                in 1..7 -> num % 7
                                else -> null
                            }
                            if (idx != null && idx in 0..6) weekdays[idx] = true
                        }
                    }
                    // Daily: m h * * *
                    domF == "*" && monF == "*" && dowF == "*" -> {
                        // "30 9 * * *" gives daily at 9:30:00.
                        mode.value = "daily"
                        dailySecond.value = "0"
                        dailyMinute.value = minF.filter { it.isDigit() }.ifEmpty { "0" }
                        dailyHour.value = hourF.filter { it.isDigit() }.ifEmpty { "0" }
                    }
                    // Monthly: m h D * *
                    monF == "*" && dowF == "*" && domF != "*" -> {
                        // "0 6 1 * *" gives monthly on day 1 at 6:00:00.
                        mode.value = "monthly"
                        monthlySecond.value = "0"
                        monthlyMinute.value = minF.filter { it.isDigit() }.ifEmpty { "0" }
                        monthlyHour.value = hourF.filter { it.isDigit() }.ifEmpty { "0" }
                        monthlyDay.value = domF.filter { it.isDigit() }.ifEmpty { "1" }
                    }
                    else -> mode.value = "custom"
                }
                // A mode that rebuilds the text gives its six-field form (seconds 0); any other text,
                // such as "*/5 9-17 * * *", stays custom.
                if (built.split(" ") != listOf("0") + parts) mode.value = "custom"
            } else {
                // Fewer than five fields, or more than five but fewer than six, cannot be matched,
                // so a single token such as "@daily" is kept as custom text.
                mode.value = "custom"
            }
        }
    }

    // Push outward only when the built value differs from the external expression.
    LaunchedEffect(built) {
        // Compared with the raw, untrimmed `expression`. A recognised five-field input therefore
        // always differs from its six-field rebuild and is pushed back in six-field form.
        // `lastPushed` is set before `onChange` so that the echo coming back is recognised and
        // skipped.
        if (built != expression) {
            lastPushed.value = built
            // Runs after every change to `built`, so each keystroke in any field or a switch of
            // mode reaches the parent straight away.
            onChange(built)
        }
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(CommonLayout.PADDING_MEDIUM),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM)
    ) {
        Text(
            text = stringResource(Res.string.schedule),
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.primary
        )


        // Each option is a radio row. Its input fields appear only while that option is selected.
        Column(verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)) {
            // Every N seconds
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Choosing a mode only changes `mode`. Each mode's fields keep their values, so
                // switching back restores them. `built` changes with the mode and is pushed at
                // once.
                RadioButton(selected =

                    mode.value == "every_seconds", onClick = { mode.value = "every_seconds" })
                Spacer(Modifier.width(CommonLayout.SPACING_SMALL))
                Text("Every N seconds")
            }
            if (mode.value == "every_seconds") {
                // Only the selected mode's fields are composed, but every mode's state stays
                // remembered.
                OutlinedTextField(
                    value = everySeconds.value,
                    onValueChange = { everySeconds.value = it.filter(Char::isDigit) },
                    label = { Text("Seconds") },
                    modifier = Modifier.width(CommonLayout.CRON_FIELD_WIDTH)
                )
            }

            // Every N minutes
            Row(verticalAlignment = Alignment.CenterVertically) {
                RadioButton(
                    selected = mode.value == "every_minutes",
                    onClick = { mode.value = "every_minutes" })
                Spacer(Modifier.width(CommonLayout.SPACING_SMALL))
                Text(stringResource(Res.string.every_n_minutes))
            }
            if (mode.value == "every_minutes") {
                OutlinedTextField(
                    value = everyMinutes.value,
                    onValueChange = { everyMinutes.value = it.filter(Char::isDigit) },
                    label = { Text("Minutes") },
                    modifier = Modifier.width(CommonLayout.CRON_FIELD_WIDTH),
                )
            }

            // Every N hours with optional minute offset
            Row(verticalAlignment = Alignment.CenterVertically) {
                RadioButton(
                    selected = mode.value == "every_hours",
                    onClick = { mode.value = "every_hours" })
                Spacer(Modifier.width(CommonLayout.SPACING_SMALL))
                Text(stringResource(Res.string.every_n_hours))
            }
            if (mode.value == "every_hours") {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                    verticalAlignment = Alignment.Top
                ) {
                    // The interval field and the minute-offset field sit side by side. Both keep
                    // digits only, with no range check here.
                    OutlinedTextField(
                        value = everyHours.value,
                        onValueChange = { everyHours.value = it.filter(Char::isDigit) },
                        label = { Text("Hours") },
                        modifier = Modifier.width(CommonLayout.CRON_FIELD_WIDTH),
                    )
                    OutlinedTextField(
                        value = hourlyMinuteOffset.value,
                        onValueChange = {
                            hourlyMinuteOffset.value = it.filter(Char::isDigit)
                        },
                        label = { Text("Minute") },
                        modifier = Modifier.width(CommonLayout.CRON_FIELD_WIDTH)
                    )
                }
            }

            // Daily at time
            Row(verticalAlignment = Alignment.CenterVertically) {
                RadioButton(
                    selected = mode.value == "daily",
                    onClick = { mode.value = "daily" })
                Spacer(Modifier.width(CommonLayout.SPACING_SMALL))
                Text(stringResource(Res.string.daily_at_time))
            }
            if (mode.value == "daily") {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                    verticalAlignment = Alignment.Top
                ) {
                    // The daily hour, minute and second fields accept any digit string. The parser
                    // fills them from the hour, minute and second fields of the expression.
                    OutlinedTextField(
                        value = dailyHour.value,
                        onValueChange = { dailyHour.value = it.filter(Char::isDigit) },
                        label = { Text("Hour") },
                        modifier = Modifier.width(CommonLayout.CRON_DATETIME_FIELD_WIDTH),
                    )
                    OutlinedTextField(
                        value = dailyMinute.value,
                        onValueChange = { dailyMinute.value = it.filter(Char::isDigit) },
                        label = { Text("Minute") },
                        modifier = Modifier.width(CommonLayout.CRON_DATETIME_FIELD_WIDTH),
                    )
                    OutlinedTextField(
                        value = dailySecond.value,
                        onValueChange = { dailySecond.value = it.filter(Char::isDigit) },
                        label = { Text("Second") },
                        modifier = Modifier.width(CommonLayout.CRON_DATETIME_FIELD_WIDTH),
                    )
                }
            }

            // Weekly on days
            Row(verticalAlignment = Alignment.CenterVertically) {
                RadioButton(
                    selected = mode.value == "weekly",
                    onClick = { mode.value = "weekly" })
                Spacer(Modifier.width(CommonLayout.SPACING_SMALL))
                Text(stringResource(Res.string.weekly_on_days))
            }
            if (mode.value == "weekly") {
                Column(
                    verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)
                ) {
                    // Days of week checkboxes
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The label order matches `weekdays`, so index 0 is Sunday, as in the
                        // parser's mapping.
                        val labels = listOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")
                        labels.forEachIndexed { idx, lbl ->
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                // A checkbox writes straight into the state list, which changes
                                // `built` and pushes a new string.
                                Checkbox(
                                    checked = weekdays[idx], onCheckedChange = { v ->
                                        weekdays[idx] = v
                                    })
                                Text(lbl)
                            }
                        }
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                        verticalAlignment = Alignment.Top
                    ) {
                        // These fields hold the weekly time, separate from the daily mode's
                        // fields, so each mode keeps its own time.
                        OutlinedTextField(
                            value = weeklyHour.value,
                            onValueChange = { weeklyHour.value = it.filter(Char::isDigit) },
                            label = { Text("Hour") },
                            modifier = Modifier.width(CommonLayout.CRON_DATETIME_FIELD_WIDTH),
                        )
                        OutlinedTextField(
                            value = weeklyMinute.value,
                            onValueChange = { weeklyMinute.value = it.filter(Char::isDigit) },
                            label = { Text("Minute") },
                            modifier = Modifier.width(CommonLayout.CRON_DATETIME_FIELD_WIDTH),
                        )
                        OutlinedTextField(
                            value = weeklySecond.value,
                            onValueChange = { weeklySecond.value = it.filter(Char::isDigit) },
                            label = { Text("Second") },
                            modifier = Modifier.width(CommonLayout.CRON_DATETIME_FIELD_WIDTH)
                        )
                    }
                }
            }

            // Monthly on day
            Row(verticalAlignment = Alignment.CenterVertically) {
                RadioButton(
                    selected = mode.value == "monthly",
                    onClick = { mode.value = "monthly" })
                Spacer(Modifier.width(CommonLayout.SPACING_SMALL))
                Text(stringResource(Res.string.monthly_on_day))
            }
            if (mode.value == "monthly") {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                    verticalAlignment = Alignment.Top
                ) {
                    // The day field keeps digits only and is not limited to valid calendar days.
                    OutlinedTextField(
                        value = monthlyDay.value,
                        onValueChange = { monthlyDay.value = it.filter(Char::isDigit) },
                        label = { Text("Day") },
                        modifier = Modifier.width(CommonLayout.CRON_DATETIME_FIELD_WIDTH),
                    )
                    OutlinedTextField(
                        value = monthlyHour.value,
                        onValueChange = { monthlyHour.value = it.filter(Char::isDigit) },
                        label = { Text("Hour") },
                        modifier = Modifier.width(CommonLayout.CRON_FIELD_WIDTH),
                    )
                    OutlinedTextField(
                        value = monthlyMinute.value,
                        onValueChange = { monthlyMinute.value = it.filter(Char::isDigit) },
                        label = { Text("Minute") },
                        modifier = Modifier.width(CommonLayout.CRON_FIELD_WIDTH)
                    )
                    OutlinedTextField(
                        value = monthlySecond.value,
                        onValueChange = { monthlySecond.value = it.filter(Char::isDigit) },
                        label = { Text("Second") },
                        modifier = Modifier.width(CommonLayout.CRON_FIELD_WIDTH)
                    )
                }
            }

            // Custom cron expression
            Row(verticalAlignment = Alignment.CenterVertically) {
                RadioButton(
                    selected = mode.value == "custom",
                    onClick = { mode.value = "custom" })
                Spacer(Modifier.width(CommonLayout.SPACING_SMALL))
                Text(stringResource(Res.string.custom_cron_expression))
            }
            if (mode.value == "custom") {
                // Custom text is stored exactly as typed, with no digit filter or trimming.
                // Whatever `built` becomes after each edit is reported upward.
                OutlinedTextField(
                    value = customCron.value,
                    onValueChange = { customCron.value = it },
                    label = { Text("Cron") },
                    placeholder = { Text("0 * * * * *") },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
        Column(verticalArrangement = Arrangement.Top) {
            // Shows the current `built` string, passed as the format argument of the
            // `generated_cron` resource.
            Text(
                text = stringResource(Res.string.generated_cron, built),
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.primary
            )

        }
    }
}
