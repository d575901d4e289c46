package ixdafen.zone.shared.krillapp.project.journal

import ixdafen.zone.shared.node.NodeMetaData
import kotlinx.serialization.Serializable

/** One journal entry; times are epoch ms. */
@Serializable
data class JournalEntry(
    val id: String,
    val content: String = "",
    val createdAt: Long = 0L,
    val updatedAt: Long = 0L,
    val photoUrls: List<String> = emptyList(),
)

/** A journal: dated entries; [createdAt] 0 marks one never saved. */
@Serializable
data class JournalMetaData(
    override val name: String = "",
    val description: String = "",
    val entries: List<JournalEntry> = emptyList(),
    val createdAt: Long = 0L,
    val updatedAt: Long = 0L,
) : NodeMetaData
