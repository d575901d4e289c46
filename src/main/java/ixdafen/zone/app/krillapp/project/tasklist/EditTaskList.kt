/*
 * Shows a task list node in two ways: a compact chip that summarises open and overdue tasks, and
 * an editor for the name, overdue priority and tasks. The editor keeps one working copy of the
 * TaskListMetaData. Each handler, including those passed down to TaskRow, replaces that copy with
 * a modified one. Each new copy starts an effect that recomputes the node state from the tasks and
 * hands the node to ClientNodeManager.edited. Due times are typed as local text and turned into
 * epoch milliseconds by parseDue, which uses the same pattern TaskRow uses to display them.
 */
package ixdafen.zone.app.krillapp.project.tasklist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.NodeChipScaffold
import ixdafen.zone.app.ui.HorizontalOptionSelector
import ixdafen.zone.app.ui.SectionHeading
import ixdafen.zone.shared.krillapp.project.tasklist.Task
import ixdafen.zone.shared.krillapp.project.tasklist.TaskListMetaData
import ixdafen.zone.shared.krillapp.project.tasklist.TaskPriority
import ixdafen.zone.shared.krillapp.project.tasklist.computeTaskListState
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeState
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.time.Clock
import kotlin.uuid.Uuid

/**
 * One pattern serves both parsing and formatting, so a stored due time is shown in exactly the
 * form parseDue accepts back.
 */
private val dueFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

@Composable
fun TaskListChip(node: Node) {
    // Nodes whose meta is not TaskListMetaData draw no chip.
    val meta = node.meta as? TaskListMetaData ?: return
    // The state is worked out from the current wall clock at each composition.
    val state = computeTaskListState(meta.tasks, meta.priority, Clock.System.now().toEpochMilliseconds())
    val open = meta.tasks.count { !it.done }
    val overdue = state == NodeState.ERROR || state == NodeState.WARN
    NodeChipScaffold(node.type, meta.tasks.isNotEmpty()) {
        Column {
            Text(text = meta.name.ifEmpty { "Tasks" }, color = MaterialTheme.colorScheme.primary)
            Text(
                text = when {
                    // The empty check comes first, so an empty list reads "No tasks" whatever
                    // state was computed. With 3 tasks, 1 done and state INFO, the line reads "2
                    // open".
                    meta.tasks.isEmpty() -> "No tasks"
                    overdue -> "$open open, overdue"
                    state == NodeState.INFO -> "$open open"
                    else -> "All done"
                },
                color = if (overdue) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

@Composable
fun EditTaskList(node: Node) {
    val nodeManager = koinInject<ClientNodeManager>()
    val data = node.meta as? TaskListMetaData ?: return
    // The remember has no key, so node.meta is read only once. Later changes to the node from
    // elsewhere do not replace the working copy.
    var meta by remember { mutableStateOf(data) }
    var newTaskTitle by remember { mutableStateOf("") }

    // Every change is pushed with the state its tasks give now, so the node's colour follows them.
    LaunchedEffect(meta) {
        // This also runs on the first composition with the unchanged copy. Only meta and state are
        // replaced; every other field comes from the manager's latest copy of the node, not from
        // the node parameter.
        if (nodeManager.nodeAvailable(node.id)) {
            val state = computeTaskListState(meta.tasks, meta.priority, Clock.System.now().toEpochMilliseconds())
            nodeManager.edited(nodeManager.readNodeState(node.id).value.copy(meta = meta, state = state))
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM)
    ) {
        OutlinedTextField(
            value = meta.name,
            onValueChange = { meta = meta.copy(name = it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Name") },
            placeholder = { Text("Task list name") }
        )
        SectionHeading("Priority when overdue")
        HorizontalOptionSelector(TaskPriority.entries, meta.priority) { meta = meta.copy(priority = it) }

        // With 2 of 5 tasks done, the heading reads "Tasks (2/5 done)".
        SectionHeading("Tasks (${meta.tasks.count { it.done }}/${meta.tasks.size} done)")
        // Rows are matched by id. A change replaces, and a delete removes, every task carrying
        // that id.
        meta.tasks.forEach { task ->
            TaskRow(
                task = task,
                onChange = { changed -> meta = meta.copy(tasks = meta.tasks.map { if (it.id == task.id) changed else it }) },
                onDelete = { meta = meta.copy(tasks = meta.tasks.filter { it.id != task.id }) }
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
            verticalAlignment = Alignment.CenterVertically
        ) {
            OutlinedTextField(
                value = newTaskTitle,
                onValueChange = { newTaskTitle = it },
                modifier = Modifier.weight(1f),
                label = { Text("New task") }
            )
            // Each new task gets a random UUID as its id and a trimmed title. The button is
            // enabled only for non-blank text, so the trimmed title is never empty.
            Button(
                onClick = {
                    meta = meta.copy(tasks = meta.tasks + Task(Uuid.random().toString(), newTaskTitle.trim()))
                    newTaskTitle = ""
                },
                enabled = newTaskTitle.isNotBlank()
            ) {
                Text("Add Task")
            }
        }
    }
}

/** Epoch ms of a local "yyyy-MM-dd HH:mm" time; 0 for blank, null for text that is no time. */
private fun parseDue(text: String): Long? = if (text.isBlank()) 0L else runCatching {
    // A failed parse throws, and runCatching turns that into null. The result is converted with
    // the device's current zone.
    LocalDateTime.parse(text.trim(), dueFormat).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
}.getOrNull()

/** One task: done box, title, due time (local, blank for none) and delete. */
@Composable
private fun TaskRow(task: Task, onChange: (Task) -> Unit, onDelete: () -> Unit) {
    // The typed text is kept apart from dueAt, so a half-typed time is not lost; it is stored once
    // it reads as a time, and a blank field clears the due time.
    var dueText by remember(task.id) {
        // A dueAt of zero or below shows an empty field. The text is keyed on task.id, so it is
        // rebuilt only when the row gets another task, not when dueAt changes.
        mutableStateOf(if (task.dueAt > 0) dueFormat.format(Instant.ofEpochMilli(task.dueAt).atZone(ZoneId.systemDefault())) else "")
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Checkbox(checked = task.done, onCheckedChange = { onChange(task.copy(done = it)) })
        OutlinedTextField(
            value = task.title,
            onValueChange = { onChange(task.copy(title = it)) },
            modifier = Modifier.weight(1f),
            label = { Text("Task") }
        )
        // A blank field stores 0. Text that does not parse leaves dueAt at its last valid value,
        // and the field is marked as an error. Blank text parses to 0, so it is never flagged.
        OutlinedTextField(
            value = dueText,
            onValueChange = { text ->
                dueText = text
                parseDue(text)?.let { onChange(task.copy(dueAt = it)) }
            },
            modifier = Modifier.width(180.dp),
            label = { Text("Due") },
            placeholder = { Text("yyyy-MM-dd HH:mm") },
            isError = parseDue(dueText) == null,
            singleLine = true
        )
        IconButton(onClick = onDelete) {
            Icon(Icons.Default.Delete, contentDescription = "Delete")
        }
    }
}
