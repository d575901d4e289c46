package ixdafen.zone.app.walkthrough

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Platform-agnostic open/close state for the walkthrough chooser + player.
 */
class WalkthroughController {
    private val _open = MutableStateFlow(false)
    val open: StateFlow<Boolean> = _open.asStateFlow()

    /** Start a specific walkthrough instead of showing the chooser.
     *  Consumed once via [consumeInitialFlowId]. */
    private val _initialFlowId = MutableStateFlow<String?>(null)
    val initialFlowId: StateFlow<String?> = _initialFlowId.asStateFlow()

    fun openChooser() {
        // Clearing the id keeps a previously requested flow from starting instead of the chooser.
        _initialFlowId.value = null
        _open.value = true
    }
    fun openFlow(flowId: String) {
        // The id is set before opening, so anything reacting to open already sees it.
        _initialFlowId.value = flowId
        _open.value = true
    }
    fun close() { _open.value = false; _initialFlowId.value = null }

    /** One-shot read of the initial flow id; clears it. */
    fun consumeInitialFlowId(): String? =
        _initialFlowId.value.also { _initialFlowId.value = null }
}
