package ixdafen.zone.shared.flow

import ixdafen.zone.shared.Platform
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** A walkthrough: the steps that take a new user through one job. */
@Serializable
data class IxdafenFlow(
    val id: String,
    val title: String,
    val blurb: String = "",
    val hidden: Boolean = false,
    val requiresServer: Boolean = false,
    val comingSoon: Boolean = false,
    /** The platforms it suits; empty for all. */
    val platforms: Collection<Platform> = emptyList(),
    val steps: List<FlowStep> = emptyList(),
)

/** One step of a walkthrough; in the JSON its "type" names the kind. */
@Serializable
sealed class FlowStep {
    /** Shows [text] until the user continues. */
    @Serializable
    @SerialName("say")
    data class Say(val text: String) : FlowStep()

    /** Asks [text]; the answer, one of [options], is kept in [variable]. */
    @Serializable
    @SerialName("ask")
    data class Ask(val text: String, val variable: String, val options: List<String>) : FlowStep()

    /**
     * Creates a node of [kind] (a dotted type name) named [name] (each `{variable}` in it replaced by
     * the variable's value) under [parent] (a variable that holds a node id, or blank for the
     * client), and keeps its id in [saveAs].
     */
    @Serializable
    @SerialName("createNode")
    data class CreateNode(val kind: String, val name: String, val parent: String = "", val saveAs: String = "") : FlowStep()

    /** Opens the editor of the node whose id is kept in [ref]. */
    @Serializable
    @SerialName("openEditor")
    data class OpenEditor(val ref: String) : FlowStep()

    /** Opens [url] in the browser. */
    @Serializable
    @SerialName("openUrl")
    data class OpenUrl(val url: String) : FlowStep()

    /** Opens the form that adds a hub server by host and port. */
    @Serializable
    @SerialName("connectServer")
    data object ConnectServer : FlowStep()
}

/** The JSON form of the bundled walkthroughs. */
val flowJson: Json = Json { ignoreUnknownKeys = true }

/** The ids of the walkthroughs bundled under `files/flows/`. */
val bundledFlowIds = listOf("first-project", "data-point-graph", "connect-server")

/** The walkthroughs, loaded by id through [loader] (null for one that is not there). */
class FlowRegistry(private val loader: suspend (String) -> IxdafenFlow?) {
    private val _flows = MutableStateFlow<Map<String, IxdafenFlow>>(emptyMap())
    val flows: StateFlow<Map<String, IxdafenFlow>> = _flows.asStateFlow()

    suspend fun loadAll() {
        _flows.value = bundledFlowIds.mapNotNull { loader(it) }.associateBy { it.id }
    }

    fun current(): Map<String, IxdafenFlow> = flows.value
}
