/*
 * Holds a colour trigger's per-channel ranges plus the wiring that every SourceMetaData carries,
 * and turns those ranges into one colour to show.
 */
package ixdafen.zone.shared.krillapp.trigger.color

import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.node.InvocationTrigger
import ixdafen.zone.shared.node.NodeAction
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.SourceMetaData
import kotlinx.serialization.Serializable

/** Fires when its source's colour has each channel (0..255) inside its min..max range. */
@Serializable
data class ColorTriggerMetaData(
    override val name: String = "",
    val rMin: Int = 0,
    val rMax: Int = 255,
    val gMin: Int = 0,
    val gMax: Int = 255,
    val bMin: Int = 0,
    val bMax: Int = 255,
    override val snapshot: Snapshot = Snapshot(),
    override val sources: List<NodeIdentity> = emptyList(),
    override val inputs: List<NodeIdentity> = emptyList(),
    override val invocationTriggers: List<InvocationTrigger> = emptyList(),
    override val nodeAction: NodeAction = NodeAction.EXECUTE,
) : SourceMetaData {
    /**
     * Replaces only the wiring; the name and the six range bounds are kept.
     */
    override fun copyWiring(
        sources: List<NodeIdentity>, inputs: List<NodeIdentity>,
        invocationTriggers: List<InvocationTrigger>, nodeAction: NodeAction,
    ) = copy(sources = sources, inputs = inputs, invocationTriggers = invocationTriggers, nodeAction = nodeAction)

    /** The opaque ARGB colour in the middle of the ranges: each channel is (min + max) / 2. */
    fun midpointArgb(): Long {
        // Integer division rounds down, e.g. rMin 10 and rMax 255 give 132; coerceIn holds each
        // channel to 0..255 even when a bound lies outside that range.
        fun mid(min: Int, max: Int) = ((min + max) / 2).coerceIn(0, 255).toLong()
        // Alpha 0xFF goes in the top byte, with red, green and blue below it; the default ranges
        // give 127 per channel, so 0xFF7F7F7F.
        return 0xFF000000L or (mid(rMin, rMax) shl 16) or (mid(gMin, gMax) shl 8) or mid(bMin, bMax)
    }
}
