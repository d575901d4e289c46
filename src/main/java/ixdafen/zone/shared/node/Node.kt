package ixdafen.zone.shared.node

import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.clientCommands
import ixdafen.zone.shared.MenuCommand
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.datapoint.DataType
import kotlinx.serialization.Serializable

/**
 * One node of the swarm: the client itself, a hub server, or anything a host keeps.
 *
 * [host] is the id of the node that keeps this one: the install id for the client's own nodes,
 * a server node's id for the nodes that server keeps. [parent] is the id of the node it was made
 * under ("" for none).
 */
@Serializable
data class Node(
    val id: String,
    val type: IxdafenApp,
    val meta: NodeMetaData,
    val state: NodeState = NodeState.NONE,
    val host: String = "",
    val parent: String = "",
)

/** Where a node lives: its id and its host's id. The text form is `host:nodeId`. */
@Serializable
data class NodeIdentity(val nodeId: String, val host: String) {
    override fun toString(): String = "$host:$nodeId"
}

/**
 * The settings and last values of a node; each type has its own class (see [node]). Every class
 * is listed in [nodeJson], which is how a node's meta travels.
 */
interface NodeMetaData {
    /** The name the user gave the node; empty for types that have none. */
    val name: String get() = ""
}

/** The meta of types that keep nothing of their own: the client, groups, the avatar. */
@Serializable
data object EmptyMetaData : NodeMetaData

/** A node's condition, shown by its colour. */
enum class NodeState {
    NONE, INFO, WARN, ERROR, SEVERE, PAUSED, PAIRING, PROCESSING, EXECUTED, DELETING,
    CREATE_OR_OVERWRITE, USER_EDIT, SNAPSHOT_UPDATE, USER_SUBMIT, UNAUTHORISED, EDITING, RESET,
}

/** The verb a node applies when it fires: run forward, or go back to its cleared state. */
enum class NodeAction { EXECUTE, RESET }

/** The events that wake a node: one of its sources firing, or a click on it. */
enum class InvocationTrigger { ON_CLICK, SOURCE_INVOKED }

/** The value of a digital signal. */
enum class DigitalState { ON, OFF }

/** ON is 1.0 and OFF is 0.0, the values a digital data point records. */
fun DigitalState.toDouble(): Double = if (this == DigitalState.ON) 1.0 else 0.0

/** The identity of this node. */
fun Node.id(): NodeIdentity = NodeIdentity(id, host)

/** The name to show: the meta's name, or the type's name when that is blank. */
fun Node.name(): String = meta.name.ifBlank { type.toString() }

/** A short text naming the node for the log: type, name, identity and state. */
fun Node.details(): String = "$type '${name()}' [${id()}] $state"

/** A node that gives ON/OFF values: a DIGITAL data point, a GPIO pin or a logic gate. */
fun Node.isDigital(): Boolean = when (type) {
    IxdafenApp.DataPoint -> (meta as? DataPointMetaData)?.dataType == DataType.DIGITAL
    IxdafenApp.Server.Pin, IxdafenApp.Executor.LogicGate -> true
    else -> false
}

/** A node menu command (the client's own among them) rather than a type of child node. */
fun IxdafenApp.isMenuOption(): Boolean = this is MenuCommand || this in clientCommands

/**
 * The node's snapshot as an opaque ARGB colour. The value is the decimal 0xRRGGBB number that
 * COLOR data points keep, or "#RRGGBB"; anything else, or a meta without a snapshot, is black.
 */
fun snapshotColorArgb(node: Node): Long {
    val value = (node.meta as? SourceMetaData)?.snapshot?.value?.trim().orEmpty()
    val rgb = if (value.startsWith("#")) value.drop(1).toLongOrNull(16) else value.toLongOrNull()
    return 0xFF000000L or ((rgb ?: 0L) and 0xFFFFFFL)
}
