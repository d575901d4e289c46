package ixdafen.zone.shared.flow

import co.touchlab.kermit.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

private val logger = Logger.withTag("FlowEngine")

/** What the engine asks of the app: server state, creating nodes and moving the screen. */
interface FlowEngineHost {
    fun connectedServerCount(): Int

    /** True when a node of [kind] (a dotted type name) needs a connected hub server. */
    fun requiresServer(kind: String): Boolean

    /** Creates a node of [kind] named [name] under [parentRef]; returns its id, or null. */
    fun createNode(kind: String, name: String, parentRef: String): String?
    fun openEditor(nodeRef: String)
    fun openExternalUrl(url: String)
    fun openManualServerConnect()
}

/** Where the walkthrough reports what new users pick. */
interface OnboardingTelemetry {
    fun onFlowChooserTap(id: String)
}

/** Reports nothing. */
object NoOpOnboardingTelemetry : OnboardingTelemetry {
    override fun onFlowChooserTap(id: String) = Unit
}

sealed interface FlowEngineState {
    /** No flow runs: the chooser shows. */
    data object Idle : FlowEngineState

    /** [flow] waits on the user at step [stepIndex]; [variables] holds answers and created ids. */
    data class Active(val flow: IxdafenFlow, val stepIndex: Int, val variables: Map<String, String>) : FlowEngineState {
        val step: FlowStep get() = flow.steps[stepIndex]
    }

    /** The last step is done. */
    data object Finished : FlowEngineState
}

/**
 * Runs one walkthrough of [currentFlows] at a time. Say and Ask steps wait for [advance] (an Ask
 * only once its variable is set); the other steps are done through [host] as they are reached.
 */
class FlowEngine(
    private val currentFlows: () -> Map<String, IxdafenFlow>,
    private val host: FlowEngineHost,
    telemetry: OnboardingTelemetry,
) {
    private val _state = MutableStateFlow<FlowEngineState>(FlowEngineState.Idle)
    val state: StateFlow<FlowEngineState> = _state.asStateFlow()

    /** The kind of the node a walkthrough last created; kept while the program runs, as engines come and go. */
    val lastCreatedKind: StateFlow<String?> = lastCreated.asStateFlow()

    /** Starts flow [id]; an unknown or coming-soon flow leaves the engine as it is. */
    fun start(id: String) {
        val flow = currentFlows()[id]?.takeUnless { it.comingSoon } ?: return logger.w { "no flow $id to start" }
        run(flow, 0, emptyMap())
    }

    /** Moves past the waiting step. */
    fun advance() {
        val active = _state.value as? FlowEngineState.Active ?: return
        val step = active.step
        if (step is FlowStep.Ask && step.variable !in active.variables) return
        run(active.flow, active.stepIndex + 1, active.variables)
    }

    fun setVariable(name: String, value: String) {
        val active = _state.value as? FlowEngineState.Active ?: return
        _state.value = active.copy(variables = active.variables + (name to value))
    }

    fun cancel() {
        _state.value = FlowEngineState.Idle
    }

    /** Does the steps from [from] on until one waits for the user or the flow ends. */
    private fun run(flow: IxdafenFlow, from: Int, variables: Map<String, String>) {
        val vars = variables.toMutableMap()
        for (index in from until flow.steps.size) {
            when (val step = flow.steps[index]) {
                is FlowStep.Say, is FlowStep.Ask -> {
                    _state.value = FlowEngineState.Active(flow, index, vars)
                    return
                }
                is FlowStep.CreateNode -> {
                    if (host.requiresServer(step.kind) && host.connectedServerCount() == 0) {
                        // Without a server the node cannot be made: the user is taken to connect one.
                        host.openManualServerConnect()
                        break
                    }
                    val name = vars.entries.fold(step.name) { text, (key, value) -> text.replace("{$key}", value) }
                    // A node that could not be made ends the flow, back at the chooser.
                    val id = host.createNode(step.kind, name, vars[step.parent].orEmpty())
                        ?: return cancel().also { logger.w { "could not create ${step.kind}" } }
                    if (step.saveAs.isNotBlank()) vars[step.saveAs] = id
                    lastCreated.value = step.kind
                }
                is FlowStep.OpenEditor -> vars[step.ref]?.let(host::openEditor)
                is FlowStep.OpenUrl -> host.openExternalUrl(step.url)
                FlowStep.ConnectServer -> host.openManualServerConnect()
            }
        }
        _state.value = FlowEngineState.Finished
    }

    private companion object {
        val lastCreated = MutableStateFlow<String?>(null)
    }
}
