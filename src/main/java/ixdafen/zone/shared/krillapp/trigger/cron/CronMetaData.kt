package ixdafen.zone.shared.krillapp.trigger.cron

import ixdafen.zone.shared.node.NodeMetaData
import kotlinx.serialization.Serializable

/** Fires on the schedule of [expression], a six-field cron expression (seconds first). */
@Serializable
data class CronMetaData(val expression: String = "") : NodeMetaData
