package ixdafen.zone.shared.io

import co.touchlab.kermit.Logger
import ixdafen.zone.shared.Settings
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.nodeJson
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import java.io.File

private val logger = Logger.withTag("FileOperations")

/**
 * The client's files in the data folder ([Settings.dataDir]): the nodes this install hosts, one
 * JSON file each under `nodes/`; each local data point's values, one line per value under `logs/`;
 * and the answers of the first start under `answers/`.
 */
class FileOperations {
    private val dir get() = Settings.dataDir

    private fun nodeFile(id: String) = File(dir, "nodes/$id.json")
    private fun logFile(id: String) = File(dir, "logs/$id.log")
    private fun answerFile(key: String) = File(dir, "answers/$key")

    fun saveNode(node: Node) {
        nodeFile(node.id).apply { parentFile.mkdirs() }.writeText(nodeJson.encodeToString(Node.serializer(), node))
    }

    fun deleteNode(id: String) {
        nodeFile(id).delete()
        logFile(id).delete()
    }

    /** Every node saved here; a file that no longer reads is logged and skipped. */
    fun readNodes(): List<Node> =
        File(dir, "nodes").listFiles { f -> f.name.endsWith(".json") }.orEmpty().mapNotNull { file ->
            runCatching { nodeJson.decodeFromString(Node.serializer(), file.readText()) }
                .onFailure { logger.w(it) { "skipping unreadable ${file.name}" } }
                .getOrNull()
        }

    /** Appends one value of a data point: its time, a tab, and the value as a JSON string. */
    fun appendDataPointLog(nodeId: String, timestamp: Long, value: String) {
        logFile(nodeId).apply { parentFile.mkdirs() }
            .appendText("$timestamp\t${Json.encodeToString(String.serializer(), value)}\n")
    }

    /** The values logged for a data point, oldest first, as (epoch ms, value). */
    fun readDataPointLog(nodeId: String): List<Pair<Long, String>> {
        val file = logFile(nodeId)
        if (!file.isFile) return emptyList()
        return file.readLines().mapNotNull { line ->
            val (time, value) = line.split('\t', limit = 2).takeIf { it.size == 2 } ?: return@mapNotNull null
            val ts = time.toLongOrNull() ?: return@mapNotNull null
            ts to Json.decodeFromString(String.serializer(), value)
        }
    }

    /** An answer the user gave once (terms, logging consent), kept so a later start skips the question. */
    fun readAnswer(key: String): String? = answerFile(key).takeIf { it.isFile }?.readText()

    fun saveAnswer(key: String, value: String) {
        answerFile(key).apply { parentFile.mkdirs() }.writeText(value)
    }
}
