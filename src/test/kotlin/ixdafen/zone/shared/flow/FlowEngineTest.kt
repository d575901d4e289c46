/*
 * Tests FlowEngine with a fake host that records every side effect as a text line and returns
 * "id-" plus the name for each created node. The engine gets its flows from a lambda keyed by id.
 * The tests check that say and ask steps wait, that the other steps run straight through, that
 * saved names and {variable} text are filled in, and that a node needing a server prompts a
 * connection when none is present. They also check that flows which are missing, coming soon or
 * cancelled leave the engine Idle.
 */
package ixdafen.zone.shared.flow

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

class FlowEngineTest {
    /**
     * servers is a var, so a test can connect a server between two engine runs.
     */
    private class Host(var servers: Int = 0) : FlowEngineHost {
        val calls = mutableListOf<String>()
        override fun connectedServerCount() = servers
        /**
         * Only the kind Test.OnServer needs a server.
         */
        override fun requiresServer(kind: String) = kind == "Test.OnServer"
        override fun createNode(kind: String, name: String, parentRef: String): String? =
            "id-$name".also { calls += "create $kind $name under '$parentRef'" }
        override fun openEditor(nodeRef: String) { calls += "edit $nodeRef" }
        override fun openExternalUrl(url: String) { calls += "url $url" }
        override fun openManualServerConnect() { calls += "connect" }
    }

    /**
     * The flows are handed over as a map keyed by id, and onboarding telemetry is a no-op.
     */
    private fun engine(host: Host, vararg flows: IxdafenFlow) =
        FlowEngine({ flows.associateBy { it.id } }, host, NoOpOnboardingTelemetry)

    @Test
    fun stepsRunInOrderWaitingOnSayAndOnAskUntilAnswered() {
        val flow = flowJson.decodeFromString<IxdafenFlow>(
            """{"id":"f","title":"F","steps":[
              {"type":"say","text":"Hi"},
              {"type":"ask","text":"Name?","variable":"name","options":["A","B"]},
              {"type":"createNode","kind":"Test.Thing","name":"My {name}","saveAs":"thing"},
              {"type":"createNode","kind":"Test.Part","name":"Part","parent":"thing","saveAs":"part"},
              {"type":"openUrl","url":"https://docs.example"},
              {"type":"connectServer"},
              {"type":"openEditor","ref":"part"}]}"""
        )
        val host = Host()
        val engine = engine(host, flow)
        engine.start("f")
        // The first step is a say, so the engine stops on it at index 0.
        assertEquals(0, assertIs<FlowEngineState.Active>(engine.state.value).stepIndex)
        engine.advance()
        // The second advance reaches the ask step, but the engine stays there while name is
        // unanswered, and nothing has run on the host yet.
        engine.advance()
        assertEquals(1, assertIs<FlowEngineState.Active>(engine.state.value).stepIndex)
        assertEquals(emptyList(), host.calls)
        engine.setVariable("name", "B")
        // Once name is set, advancing runs every remaining step in one go, because none of them
        // wait.
        engine.advance()
        assertEquals(FlowEngineState.Finished, engine.state.value)
        assertEquals(
            listOf("create Test.Thing My B under ''", "create Test.Part Part under 'id-My B'", "url https://docs.example", "connect", "edit id-Part"),
            host.calls,
        )
        // lastCreatedKind holds the kind of the last node the flow made.
        assertEquals("Test.Part", engine.lastCreatedKind.value)
    }

    @Test
    fun aNodeThatNeedsAServerIsMadeOnlyWithOneConnected() {
        val flow = IxdafenFlow("s", "S", steps = listOf(FlowStep.CreateNode("Test.OnServer", "P"), FlowStep.Say("Made")))
        val host = Host()
        engine(host, flow).apply { start("s") }.let { assertEquals(FlowEngineState.Finished, it.state.value) }
        // With no server connected, the engine asks the host to connect instead of making the
        // node, and the flow ends without reaching its say step.
        assertEquals(listOf("connect"), host.calls)
        host.servers = 1
        // With one server connected, the node is made and the engine stops on the following say
        // step.
        engine(host, flow).apply { start("s") }.let { assertIs<FlowEngineState.Active>(it.state.value) }
        assertEquals("create Test.OnServer P under ''", host.calls.last())
    }

    @Test
    fun cancelledUnknownAndComingSoonFlowsLeaveTheEngineIdle() {
        val host = Host()
        val engine = engine(
            host,
            IxdafenFlow("a", "A", steps = listOf(FlowStep.Say("Hi"), FlowStep.ConnectServer)),
            IxdafenFlow("soon", "Soon", comingSoon = true, steps = listOf(FlowStep.Say("Hi"))),
        )
        engine.start("missing")
        engine.start("soon")
        // Starting an unknown id or a coming-soon flow leaves the engine Idle.
        assertEquals(FlowEngineState.Idle, engine.state.value)
        engine.start("a")
        engine.cancel()
        // After cancel, advance does nothing, so the ConnectServer step after the say never
        // reaches the host.
        engine.advance()
        assertEquals(FlowEngineState.Idle, engine.state.value)
        assertEquals(emptyList(), host.calls)
    }
}
