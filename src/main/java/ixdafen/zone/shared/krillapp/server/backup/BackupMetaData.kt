package ixdafen.zone.shared.krillapp.server.backup

import ixdafen.zone.shared.node.NodeMetaData
import kotlinx.serialization.Serializable

/**
 * Backups of the hub into [backupPath] ("" for the hub's default folder), kept [maxAgeDays] days
 * (0 or less: kept for ever), with the kinds of data chosen.
 */
@Serializable
data class BackupMetaData(
    override val name: String = "",
    val backupPath: String = "",
    val maxAgeDays: Int = 0,
    val includeSnapshotData: Boolean = true,
    val includeProjectData: Boolean = true,
    val includeCameraThumbnails: Boolean = false,
) : NodeMetaData
