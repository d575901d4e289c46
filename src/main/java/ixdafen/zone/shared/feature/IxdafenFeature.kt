package ixdafen.zone.shared.feature

import ixdafen.composeapp.generated.resources.Res
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.dottedName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** What a node type is for, as the About screen, the chips and the Overview tab tell it. */
@Serializable
data class IxdafenFeature(
    val title: String,
    val shortDescription: String,
    val description: String,
    val llmPurpose: String? = null,
    val llmBehavior: List<String>? = null,
    val llmInputs: List<String>? = null,
    val llmOutputs: List<String>? = null,
)

/** The type's dotted name, e.g. "IxdafenApp.Trigger.Timer", which keys its feature card. */
fun IxdafenApp.resourceName(): String = dottedName

private var features: Map<String, IxdafenFeature>? = null

/** The feature card of a type, from `files/features.json`; throws when the type has none. */
suspend fun featureLoader(type: IxdafenApp): IxdafenFeature {
    val all = features ?: Json.decodeFromString<Map<String, IxdafenFeature>>(
        Res.readBytes("files/features.json").decodeToString()
    ).also { features = it }
    return all[type.resourceName()] ?: throw NoSuchElementException("no feature for ${type.resourceName()}")
}
