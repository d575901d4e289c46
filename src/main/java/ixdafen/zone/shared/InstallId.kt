package ixdafen.zone.shared

import co.touchlab.kermit.Logger
import java.io.File
import kotlin.uuid.Uuid

private val logger = Logger.withTag("InstallId")

/** The data folder the id below was read from, and the id. */
private var known: Pair<File, String>? = null

/**
 * The id of this install: a random UUID made on first use and kept in the file `install-id` in
 * the data folder ([Settings.dataDir]), so it stays the same from run to run. It is the id and the
 * host of the client's own node.
 */
@Synchronized
fun installId(): String {
    val dir = Settings.dataDir.absoluteFile
    known?.let { (knownDir, id) -> if (knownDir == dir) return id }
    val file = File(dir, "install-id")
    val id = file.takeIf { it.isFile }?.readText()?.trim()?.takeIf { it.isNotEmpty() }
        ?: Uuid.random().toString().also {
            dir.mkdirs()
            file.writeText(it)
            logger.i { "new install id $it in $dir" }
        }
    known = dir to id
    return id
}

/** [installId] as a function, for callers that take the id lazily. */
fun getInstallId(): () -> String = ::installId
