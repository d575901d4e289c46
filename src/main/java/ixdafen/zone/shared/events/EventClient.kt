package ixdafen.zone.shared.events

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Follows the change stream of each joined hub server. */
class EventClient {
    /** The ids of the servers whose stream is open. */
    val connectedServers: StateFlow<Set<String>> = MutableStateFlow(emptySet())
}
