package ixdafen.zone.shared.lifecycle

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Whether the program's window is in front; pollers pause while it is not. */
object AppLifecycle {
    private val foreground = MutableStateFlow(true)

    fun isForeground(): StateFlow<Boolean> = foreground

    fun setForeground(value: Boolean) { foreground.value = value }
}
