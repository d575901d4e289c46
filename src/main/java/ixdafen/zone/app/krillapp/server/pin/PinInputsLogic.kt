package ixdafen.zone.app.krillapp.server.pin

import ixdafen.zone.shared.krillapp.server.pin.PinMetaData
import ixdafen.zone.shared.node.InvocationTrigger
import ixdafen.zone.shared.node.NodeAction
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.withWiring

/**
 * Pure helper — given a pin and a chosen upstream [identity], returns a
 * PinMetaData with the source declared as the pin's only upstream,
 * trigger set to SOURCE_INVOKED, and action set to EXECUTE.
 */
fun PinMetaData.withInput(identity: NodeIdentity): PinMetaData = this
    .copy(callerIds = listOf(identity))
    .withWiring(
        listOf(identity),
        listOf(InvocationTrigger.SOURCE_INVOKED),
        NodeAction.EXECUTE,
    ) as PinMetaData

/**
 * Pure helper — clears the pin's input wiring (callerIds + trigger)
 * so the pin becomes a fresh root ("no input wired"), with action
 * EXECUTE.
 */
fun PinMetaData.clearedInput(): PinMetaData = this
    .copy(
        callerIds = emptyList(),
    )
    .withWiring(
        emptyList(),
        emptyList(),
        NodeAction.EXECUTE,
    ) as PinMetaData
