package ixdafen.zone.shared.krillapp.project.tasklist

import ixdafen.zone.shared.node.NodeMetaData
import ixdafen.zone.shared.node.NodeState
import kotlinx.serialization.Serializable

/** How much an overdue task of the list matters. */
enum class TaskPriority { LOW, NORMAL, HIGH }

/** One task; [dueAt] is epoch ms, 0 for no due time. */
@Serializable
data class Task(
    val id: String,
    val title: String = "",
    val done: Boolean = false,
    val dueAt: Long = 0L,
)

/** A list of tasks with one priority for the whole list. */
@Serializable
data class TaskListMetaData(
    override val name: String = "",
    val tasks: List<Task> = emptyList(),
    val priority: TaskPriority = TaskPriority.NORMAL,
) : NodeMetaData

/**
 * The state a task list shows at [nowMs]:
 * - ERROR (HIGH priority) or WARN (LOW, NORMAL) when an undone task is past its due time;
 * - INFO when tasks are open but none is overdue;
 * - NONE when every task is done, or there are none.
 */
fun computeTaskListState(tasks: List<Task>, priority: TaskPriority, nowMs: Long): NodeState {
    val open = tasks.filterNot { it.done }
    return when {
        open.isEmpty() -> NodeState.NONE
        open.any { it.dueAt in 1 until nowMs } ->
            if (priority == TaskPriority.HIGH) NodeState.ERROR else NodeState.WARN
        else -> NodeState.INFO
    }
}
