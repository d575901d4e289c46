/*
 * Compose UI for timer nodes: it shows a node's delay in a chip and edits that delay through two
 * number fields. `EditTimer` keeps the minutes and seconds text as state tied to the node id. Each
 * keystroke calls `applyDelay`, which turns both fields into milliseconds and sends an edit to
 * `ClientNodeManager` only when the stored meta would change. On entry, a launched effect converts
 * the node's meta with `asTimerMetaData` if it is not already `TimerMetaData`.
 */
package ixdafen.zone.app.krillapp.trigger.timer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.TitledChip
import ixdafen.zone.shared.krillapp.trigger.timer.TimerMetaData
import ixdafen.zone.shared.krillapp.trigger.timer.asTimerMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject

/**
 * Drops sub-second remainders before splitting, so 90_500 gives "1m 30s", 120_000 gives "2m" and
 * 45_000 gives "45s".
 */
fun formatTimerDelay(delayMs: Long): String {
    val totalSeconds = delayMs / 1_000
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    return when {
        minutes <= 0 -> "${seconds}s"
        seconds == 0L -> "${minutes}m"
        else -> "${minutes}m ${seconds}s"
    }
}

/** Chip for a node that shows its configured timer delay. */
@Composable
fun TimerChip(node: Node) {
    // Meta that is not `TimerMetaData` gives a null delay, so the chip shows no label.
    val meta = node.meta as? TimerMetaData
    val delay = meta?.delay
    TimerChip(node, delay)
}

@Composable
private fun TimerChip(node: Node, delayMs: Long?) {
    // A null, zero or negative delay gives a null label, not "0s".
    val label = delayMs?.takeIf { it > 0 }?.let(::formatTimerDelay)
    TitledChip(node, label)
}

@Composable
fun TimerView(node: Node) {
    TimerChip(node)
}

@Composable
fun TimerRow(id: String) {
    val nodeManager = koinInject<ClientNodeManager>()
    if (nodeManager.nodeAvailable(id)) {
        val node = nodeManager.readNodeState(id)
        // Used only as a type check: nothing renders unless the node's meta is already
        // `TimerMetaData`.
        val meta = node.value.meta as? TimerMetaData ?: return
        TimerChip(node.value)
    }
}

@Composable
fun EditTimer(node: Node) {
    val nodeManager = koinInject<ClientNodeManager>()
    val meta = node.meta.asTimerMetaData()
    val totalSeconds = meta.delay / 1_000
    // Keyed on `node.id`, so the fields reset when another node is shown. Delay changes made
    // elsewhere to the same node do not reset them.
    val minutes = remember(node.id) { mutableStateOf((totalSeconds / 60).toString()) }
    val seconds = remember(node.id) { mutableStateOf((totalSeconds % 60).toString()) }
    // Runs once per node id and writes only when the meta is not yet `TimerMetaData`.
    LaunchedEffect(node.id) {
        if (nodeManager.nodeAvailable(node.id)) {
            val current = nodeManager.readNodeState(node.id).value
            if (current.meta !is TimerMetaData) {
                nodeManager.edited(
                    current.copy(meta = current.meta.asTimerMetaData())
                )
            }
        }
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM),
        horizontalAlignment = Alignment.Start
    ) {
        TimerChip(node)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM),
            verticalAlignment = Alignment.Top
        ) {
            OutlinedTextField(
                value = minutes.value,
                onValueChange = { input ->
                    minutes.value = input.filter { ch -> ch.isDigit() }
                    applyDelay(nodeManager, node, minutes, seconds)
                },
                modifier = Modifier.weight(1f),
                label = { Text("Minutes") },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number
                ),
                singleLine = true
            )
            OutlinedTextField(
                value = seconds.value,
                onValueChange = { input ->
                    seconds.value = input.filter { ch -> ch.isDigit() }
                    applyDelay(nodeManager, node, minutes, seconds)
                },
                modifier = Modifier.weight(1f),
                label = { Text("Seconds") },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number
                ),
                singleLine = true
            )
        }
    }
}

private fun applyDelay(
    nodeManager: ClientNodeManager,
    node: Node,
    minutes: MutableState<String>,
    seconds: MutableState<String>
) {
    if (!nodeManager.nodeAvailable(node.id)) return
    // Text that does not parse as a Long counts as 0.
    val m = minutes.value.toLongOrNull() ?: 0L
    val s = seconds.value.toLongOrNull() ?: 0L
    // Seconds are not capped at 59: minutes "2" and seconds "75" give (120 + 75) * 1000 = 195_000
    // ms.
    val delayMs = (m * 60 + s) * 1_000L
    // Builds on the manager's latest node state rather than the `node` passed in, so other meta
    // fields are kept.
    val current = nodeManager.readNodeState(node.id).value
    val meta = current.meta.asTimerMetaData()
    // No edit is sent for an unchanged delay, unless the meta was only converted here and so still
    // needs saving.
    if (meta.delay == delayMs && current.meta is TimerMetaData) return
    nodeManager.edited(current.copy(meta = meta.copy(delay = delayMs)))
}
