package ixdafen.zone.app.krillapp.client

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/**
 * Custom FlowCollector that emits the data and adds a small delay
 * after each emission
 */
internal class ClientScreenFlowCollector(
    private val downstream: FlowCollector<Set<String>>) : FlowCollector<Set<String>>
{
    override suspend fun emit(value: Set<String>) {
        downstream.emit(value)
        // Delay runs after emit returns, so each upstream emission is held about 16 ms, throttling
        // updates.
        delay(16) // Small delay (about 1 frame at 60fps)
    }
}
