/*
 * Builds blank nodes and defines the JSON they travel in. node() fills a new Node with the meta
 * from defaultMeta, which picks the meta class for each type and gives EmptyMetaData to types that
 * have none. nodeJson registers those same meta classes as polymorphic subclasses of NodeMetaData,
 * so a Node's meta field can be written and read back as its concrete class. The two lists go
 * together: a meta class that defaultMeta returns but nodeJson lacks makes encoding that node
 * throw.
 */
package ixdafen.zone.shared.node

import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.datapoint.filter.FilterMetaData
import ixdafen.zone.shared.krillapp.datapoint.graph.GraphMetaData
import ixdafen.zone.shared.krillapp.executor.calculation.CalculationEngineNodeMetaData
import ixdafen.zone.shared.krillapp.executor.compute.ComputeMetaData
import ixdafen.zone.shared.krillapp.executor.lambda.LambdaSourceMetaData
import ixdafen.zone.shared.krillapp.executor.logicgate.LogicGateMetaData
import ixdafen.zone.shared.krillapp.executor.mqtt.MqttMetaData
import ixdafen.zone.shared.krillapp.executor.smtp.SMTPMetaData
import ixdafen.zone.shared.krillapp.executor.webhook.WebHookOutMetaData
import ixdafen.zone.shared.krillapp.project.ProjectMetaData
import ixdafen.zone.shared.krillapp.project.camera.CameraMetaData
import ixdafen.zone.shared.krillapp.project.diagram.DiagramMetaData
import ixdafen.zone.shared.krillapp.project.journal.JournalMetaData
import ixdafen.zone.shared.krillapp.project.tasklist.TaskListMetaData
import ixdafen.zone.shared.krillapp.server.ServerMetaData
import ixdafen.zone.shared.krillapp.server.backup.BackupMetaData
import ixdafen.zone.shared.krillapp.server.llm.LLMMetaData
import ixdafen.zone.shared.krillapp.server.pin.PinMetaData
import ixdafen.zone.shared.krillapp.server.serialdevice.SerialDeviceMetaData
import ixdafen.zone.shared.krillapp.trigger.TriggerMetaData
import ixdafen.zone.shared.krillapp.trigger.button.ButtonMetaData
import ixdafen.zone.shared.krillapp.trigger.color.ColorTriggerMetaData
import ixdafen.zone.shared.krillapp.trigger.cron.CronMetaData
import ixdafen.zone.shared.krillapp.trigger.timer.TimerMetaData
import ixdafen.zone.shared.krillapp.trigger.webhook.IncomingWebHookMetaData
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass

/** A new node of [type], with its type's default meta and no id or host yet. */
fun node(type: IxdafenApp): Node = Node(id = "", type = type, meta = defaultMeta(type))

/** The meta class of each type, with its defaults. */
private fun defaultMeta(type: IxdafenApp): NodeMetaData = when (type) {
    // A peer hub gets the same meta class as the hub server itself, so both carry the same
    // settings.
    IxdafenApp.Server, IxdafenApp.Server.Peer -> ServerMetaData()
    IxdafenApp.Server.Pin -> PinMetaData()
    IxdafenApp.Server.SerialDevice -> SerialDeviceMetaData()
    IxdafenApp.Server.LLM -> LLMMetaData()
    IxdafenApp.Server.Backup -> BackupMetaData()
    // Branches compare by equality, so DataPoint matches only itself and not Graph or Filter under
    // it; Filter is matched by type with is, so every Filter value gets a FilterMetaData.
    IxdafenApp.DataPoint -> DataPointMetaData()
    IxdafenApp.DataPoint.Graph -> GraphMetaData()
    is IxdafenApp.DataPoint.Filter -> FilterMetaData()
    IxdafenApp.Project -> ProjectMetaData()
    IxdafenApp.Project.Diagram -> DiagramMetaData()
    IxdafenApp.Project.Camera -> CameraMetaData()
    IxdafenApp.Project.TaskList -> TaskListMetaData()
    IxdafenApp.Project.Journal -> JournalMetaData()
    IxdafenApp.Executor.Calculation -> CalculationEngineNodeMetaData()
    IxdafenApp.Executor.Compute -> ComputeMetaData()
    IxdafenApp.Executor.Lambda -> LambdaSourceMetaData()
    IxdafenApp.Executor.LogicGate -> LogicGateMetaData()
    IxdafenApp.Executor.SMTP -> SMTPMetaData()
    IxdafenApp.Executor.OutgoingWebHook -> WebHookOutMetaData()
    IxdafenApp.Trigger.Button -> ButtonMetaData()
    IxdafenApp.Trigger.CronTimer -> CronMetaData()
    IxdafenApp.Trigger.Timer -> TimerMetaData()
    IxdafenApp.Trigger.IncomingWebHook -> IncomingWebHookMetaData()
    // Both threshold directions share TriggerMetaData, which has no direction field; whether it
    // fires above or below comes from the node's type.
    IxdafenApp.Trigger.HighThreshold, IxdafenApp.Trigger.LowThreshold -> TriggerMetaData()
    IxdafenApp.Trigger.Color -> ColorTriggerMetaData()
    IxdafenApp.MQTT -> MqttMetaData()
    else -> EmptyMetaData
}

/**
 * The JSON of nodes, on the wire and in the data folder. A meta is written with its class name
 * in `"type"`; unknown keys are skipped, so older readers take newer nodes.
 */
val nodeJson: Json = Json {
    // Only unknown keys are tolerated; a meta whose type name is not registered below still fails
    // to decode.
    ignoreUnknownKeys = true
    serializersModule = SerializersModule {
        // The type written is each class's serial name, by default its fully qualified name, so
        // moving or renaming a meta class breaks reading JSON stored under the old name.
        polymorphic(NodeMetaData::class) {
            // EmptyMetaData is registered so that types falling to defaultMeta's else branch can
            // be written and read too.
            subclass(EmptyMetaData::class)
            subclass(ServerMetaData::class)
            subclass(PinMetaData::class)
            subclass(SerialDeviceMetaData::class)
            subclass(LLMMetaData::class)
            subclass(BackupMetaData::class)
            subclass(DataPointMetaData::class)
            subclass(GraphMetaData::class)
            subclass(FilterMetaData::class)
            subclass(ProjectMetaData::class)
            subclass(DiagramMetaData::class)
            subclass(CameraMetaData::class)
            subclass(TaskListMetaData::class)
            subclass(JournalMetaData::class)
            subclass(CalculationEngineNodeMetaData::class)
            subclass(ComputeMetaData::class)
            subclass(LambdaSourceMetaData::class)
            subclass(LogicGateMetaData::class)
            subclass(SMTPMetaData::class)
            subclass(WebHookOutMetaData::class)
            subclass(ButtonMetaData::class)
            subclass(CronMetaData::class)
            subclass(TimerMetaData::class)
            subclass(IncomingWebHookMetaData::class)
            subclass(TriggerMetaData::class)
            subclass(ColorTriggerMetaData::class)
            // Every class that defaultMeta can return has a line here; a new meta class needs both
            // a branch in defaultMeta and a subclass line.
            subclass(MqttMetaData::class)
        }
    }
}
