/*
 * Three executor actions, each carrying an emoji label for display.
 */
package ixdafen.zone.app.krillapp.executor

enum class ExecutorAction(val displayLabel: String) {
    SET_TARGET("🎯"),
    SET_SOURCE("🔍"),
    CREATE_NODE("➕")
}
