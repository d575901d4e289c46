package ixdafen.zone.shared

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * The type of a node, and the commands of the node menu ([MenuCommand]).
 *
 * Each type is one object, so types are compared with `==` and used as `when` branches. A group
 * (Client, Server, DataPoint, Filter, Project, Executor, Trigger) is a sealed class whose companion
 * object is the group's own value, so `IxdafenApp.Project` is both a value and a type:
 * `type is IxdafenApp.Project` holds for the project itself and for each of its kinds (a Diagram
 * is a Project). Server is the one exception: its kinds (Pin, SerialDevice, Peer, LLM, Backup) are
 * only named inside it, because `is IxdafenApp.Server` must mean "a hub server", whose meta is
 * [ixdafen.zone.shared.krillapp.server.ServerMetaData].
 *
 * A type travels as its dotted name, e.g. "IxdafenApp.Trigger.Timer" or "MenuCommand.Update";
 * [toString] gives the last part of that name ("Timer").
 */
@Serializable(with = IxdafenAppSerializer::class)
sealed class IxdafenApp {

    override fun toString(): String = dottedName.substringAfterLast('.')

    object Avatar : IxdafenApp()

    object MQTT : IxdafenApp()

    sealed class Client : IxdafenApp() {
        companion object : Client()
        object About : Client()
    }

    sealed class Server : IxdafenApp() {
        companion object : Server()
        object Pin : IxdafenApp()
        object SerialDevice : IxdafenApp()
        object Peer : IxdafenApp()
        object LLM : IxdafenApp()
        object Backup : IxdafenApp()
    }

    sealed class DataPoint : IxdafenApp() {
        companion object : DataPoint()
        object Graph : DataPoint()

        sealed class Filter : DataPoint() {
            companion object : Filter()
            object Debounce : Filter()
            object Deadband : Filter()
            object DiscardAbove : Filter()
            object DiscardBelow : Filter()
        }
    }

    sealed class Project : IxdafenApp() {
        companion object : Project()
        object Diagram : Project()
        object Camera : Project()
        object TaskList : Project()
        object Journal : Project()
    }

    sealed class Executor : IxdafenApp() {
        companion object : Executor()
        object Calculation : Executor()
        object Compute : Executor()
        object Lambda : Executor()
        object LogicGate : Executor()
        object SMTP : Executor()
        object OutgoingWebHook : Executor()
    }

    sealed class Trigger : IxdafenApp() {
        companion object : Trigger()
        object Button : Trigger()
        object CronTimer : Trigger()
        object Timer : Trigger()
        object IncomingWebHook : Trigger()
        object HighThreshold : Trigger()
        object LowThreshold : Trigger()
        object Color : Trigger()
    }
}

/** The commands a node menu offers beside the child types; they are never a node's type. */
sealed class MenuCommand : IxdafenApp() {
    object Update : MenuCommand()
    object Expand : MenuCommand()
    object Focus : MenuCommand()
    object KeepBuildingSwarm : MenuCommand()
}

/** Every node type, groups and kinds alike, in the order of [IxdafenApp]; commands are not types. */
val allIxdafenApps: List<IxdafenApp> = listOf(
    IxdafenApp.Client, IxdafenApp.Client.About,
    IxdafenApp.Server, IxdafenApp.Server.Pin, IxdafenApp.Server.SerialDevice,
    IxdafenApp.Server.Peer, IxdafenApp.Server.LLM, IxdafenApp.Server.Backup,
    IxdafenApp.DataPoint, IxdafenApp.DataPoint.Graph, IxdafenApp.DataPoint.Filter,
    IxdafenApp.DataPoint.Filter.Debounce, IxdafenApp.DataPoint.Filter.Deadband,
    IxdafenApp.DataPoint.Filter.DiscardAbove, IxdafenApp.DataPoint.Filter.DiscardBelow,
    IxdafenApp.Project, IxdafenApp.Project.Diagram, IxdafenApp.Project.Camera,
    IxdafenApp.Project.TaskList, IxdafenApp.Project.Journal,
    IxdafenApp.Executor, IxdafenApp.Executor.Calculation, IxdafenApp.Executor.Compute,
    IxdafenApp.Executor.Lambda, IxdafenApp.Executor.LogicGate, IxdafenApp.Executor.SMTP,
    IxdafenApp.Executor.OutgoingWebHook,
    IxdafenApp.Trigger, IxdafenApp.Trigger.Button, IxdafenApp.Trigger.CronTimer,
    IxdafenApp.Trigger.Timer, IxdafenApp.Trigger.IncomingWebHook, IxdafenApp.Trigger.HighThreshold,
    IxdafenApp.Trigger.LowThreshold, IxdafenApp.Trigger.Color,
    IxdafenApp.MQTT, IxdafenApp.Avatar,
)

/**
 * The child types each type offers, key null being the top level. The client offers a hub server
 * to connect and a project of its own; a server hosts everything else, and a project also keeps
 * data points. No type is its own descendant, so a walk down the map ends.
 */
val ixdafenAppChildren: Map<IxdafenApp?, List<IxdafenApp>> = mapOf(
    null to listOf(IxdafenApp.Client, IxdafenApp.Server),
    IxdafenApp.Client to listOf(IxdafenApp.Server, IxdafenApp.Project),
    IxdafenApp.Server to listOf(
        IxdafenApp.Server.Pin, IxdafenApp.Server.SerialDevice, IxdafenApp.Server.Peer,
        IxdafenApp.Server.LLM, IxdafenApp.Server.Backup, IxdafenApp.MQTT,
        IxdafenApp.DataPoint, IxdafenApp.Executor, IxdafenApp.Trigger, IxdafenApp.Project,
    ),
    IxdafenApp.DataPoint to listOf(IxdafenApp.DataPoint.Graph, IxdafenApp.DataPoint.Filter),
    IxdafenApp.DataPoint.Filter to listOf(
        IxdafenApp.DataPoint.Filter.Debounce, IxdafenApp.DataPoint.Filter.Deadband,
        IxdafenApp.DataPoint.Filter.DiscardAbove, IxdafenApp.DataPoint.Filter.DiscardBelow,
    ),
    // A project also keeps data points of its own, which its graphs and diagrams show.
    IxdafenApp.Project to listOf(
        IxdafenApp.Project.Diagram, IxdafenApp.Project.Camera,
        IxdafenApp.Project.TaskList, IxdafenApp.Project.Journal, IxdafenApp.DataPoint,
        IxdafenApp.DataPoint.Graph,
    ),
    IxdafenApp.Executor to listOf(
        IxdafenApp.Executor.Calculation, IxdafenApp.Executor.Compute, IxdafenApp.Executor.Lambda,
        IxdafenApp.Executor.LogicGate, IxdafenApp.Executor.SMTP, IxdafenApp.Executor.OutgoingWebHook,
    ),
    IxdafenApp.Trigger to listOf(
        IxdafenApp.Trigger.Button, IxdafenApp.Trigger.CronTimer, IxdafenApp.Trigger.Timer,
        IxdafenApp.Trigger.IncomingWebHook, IxdafenApp.Trigger.HighThreshold,
        IxdafenApp.Trigger.LowThreshold, IxdafenApp.Trigger.Color,
    ),
)

/**
 * The dotted name of a type's declaration below this package, e.g. "IxdafenApp.Server" for the
 * Server group (its companion) and "MenuCommand.Update".
 */
internal val IxdafenApp.dottedName: String
    get() = javaClass.name
        .removePrefix("ixdafen.zone.shared.")
        .replace('$', '.')
        .removeSuffix(".Companion")

/** Writes a type as its dotted name and reads it back to the same object. */
internal object IxdafenAppSerializer : KSerializer<IxdafenApp> {
    private val byName: Map<String, IxdafenApp> by lazy {
        val commands = listOf(MenuCommand.Update, MenuCommand.Expand, MenuCommand.Focus, MenuCommand.KeepBuildingSwarm)
        (allIxdafenApps + commands).associateBy { it.dottedName }
    }

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("ixdafen.zone.shared.IxdafenApp", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: IxdafenApp) = encoder.encodeString(value.dottedName)

    override fun deserialize(decoder: Decoder): IxdafenApp {
        val name = decoder.decodeString()
        return byName[name] ?: throw SerializationException("Unknown node type: $name")
    }
}
