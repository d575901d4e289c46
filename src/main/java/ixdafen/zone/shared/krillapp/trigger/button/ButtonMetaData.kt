package ixdafen.zone.shared.krillapp.trigger.button

import ixdafen.zone.shared.node.NodeMetaData
import kotlinx.serialization.Serializable

/** A button: a click on it runs the nodes that list it as a source. */
@Serializable
data class ButtonMetaData(override val name: String = "") : NodeMetaData
