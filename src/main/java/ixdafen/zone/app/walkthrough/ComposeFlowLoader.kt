package ixdafen.zone.app.walkthrough

import co.touchlab.kermit.Logger
import ixdafen.composeapp.generated.resources.Res
import ixdafen.zone.shared.flow.IxdafenFlow
import ixdafen.zone.shared.flow.flowJson

private val logger = Logger.withTag("ComposeFlowLoader")

/**
 * Compose Resources flow loader: reads the bundled `files/flows/<id>.json`
 * and decodes it with [flowJson]. Returns null when the flow isn't bundled.
 */
suspend fun composeFlowLoader(id: String): IxdafenFlow? {
    val resourcePath = "files/flows/$id.json"
    // Any read failure, not only a missing file, is treated as not bundled.
    val content = try {
        Res.readBytes(resourcePath).decodeToString()
    } catch (cause: Exception) {
        logger.i { "flow $id not bundled at $resourcePath; skipping (${cause.message})" }
        return null
    }
    // Decode errors are not caught here, so a malformed bundled flow reaches the caller.
    return flowJson.decodeFromString<IxdafenFlow>(content)
}
