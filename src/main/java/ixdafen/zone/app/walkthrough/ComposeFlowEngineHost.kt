/*
 * Adapts six caller-supplied lambdas into a FlowEngineHost: each interface method forwards its
 * arguments to the matching lambda and returns that lambda's result unchanged.
 */
package ixdafen.zone.app.walkthrough

import ixdafen.zone.shared.flow.FlowEngineHost

/**
 * Composable-side [FlowEngineHost]. Thin passthrough to the lambdas
 * supplied by the host.
 */
internal class ComposeFlowEngineHost(
    private val connectedServerCountProvider: () -> Int,
    private val requiresServerProvider: (String) -> Boolean,
    private val createNodeImpl: (String, String, String) -> String?,
    private val openEditorImpl: (String) -> Unit,
    private val openExternalUrlImpl: (String) -> Unit,
    private val openManualServerConnectImpl: () -> Unit,
) : FlowEngineHost {
    /**
     * The count comes from the provider on every call and is never cached, so each call sees
     * whatever the provider reports at that moment.
     */
    override fun connectedServerCount(): Int = connectedServerCountProvider()
    override fun requiresServer(kind: String): Boolean = requiresServerProvider(kind)
    /**
     * A null from createNodeImpl is passed straight back to the caller.
     */
    override fun createNode(kind: String, name: String, parentRef: String): String? =
        createNodeImpl(kind, name, parentRef)
    override fun openEditor(nodeRef: String) = openEditorImpl(nodeRef)
    override fun openExternalUrl(url: String) = openExternalUrlImpl(url)
    override fun openManualServerConnect() = openManualServerConnectImpl()
}
