@file:OptIn(ExperimentalTestApi::class)

package ixdafen.zone.app.krillapp.executor

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import ixdafen.stubs.Hub
import ixdafen.zone.app.ScreenCore
import ixdafen.zone.app.startup.IxdafenScreen
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.io.beacon.ServerConnector
import ixdafen.zone.shared.krillapp.server.ServerMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.NodeMetaData
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.withProgram
import kotlinx.coroutines.runBlocking
import org.koin.mp.KoinPlatform
import java.net.ServerSocket
import kotlin.io.path.createTempDirectory
import kotlin.test.fail

internal val manager get() = KoinPlatform.getKoin().get<ClientNodeManager>()
internal val screen get() = KoinPlatform.getKoin().get<ScreenCore>()

/** A hub stand-in on a free port for [block], stopped after. */
internal fun withHub(block: (Hub) -> Unit) {
    val hub = Hub(ServerSocket(0).use { it.localPort }, "1234", createTempDirectory("hub").toFile()).start()
    try { block(hub) } finally { hub.stop() }
}

/** The program on the current data folder joined to [hub], its screen driven by [steps]. */
internal fun session(hub: Hub, steps: ComposeUiTest.() -> Unit) = withProgram {
    get<ClientNodeManager>().init {}
    runBlocking { get<ServerConnector>().connectMeta(ServerMetaData("127.0.0.1", hub.port)) }
    runComposeUiTest { setContent { IxdafenScreen() }; steps() }
}

/** A node this client puts on [hub]. */
internal fun put(hub: Hub, id: String, meta: NodeMetaData) =
    manager.edited(Node(id, IxdafenApp.DataPoint, meta, host = hub.id, parent = hub.id))

/** The hub's copy of node [id]. */
internal fun hubCopy(id: String): Node? = runBlocking {
    KoinPlatform.getKoin().get<NodeHttp>().readNodes(manager.readNodeState(manager.readNodeState(id).value.host).value)
}?.firstOrNull { it.id == id }

/** Waits until the hub keeps node [id] so that [check] holds. */
internal fun ComposeUiTest.onHub(id: String, check: (Node) -> Boolean) {
    runCatching { waitUntil(timeoutMillis = 5000) { hubCopy(id)?.let(check) == true } }.onFailure { fail("on the hub: ${hubCopy(id)}") }
}

/** Waits until the hub keeps the open node as this client shows it. */
internal fun ComposeUiTest.synced() = waitUntil(timeoutMillis = 5000) {
    manager.selectedNodeId.value.let { it == null || hubCopy(it) == manager.readNodeStateOrNull(it).value }
}

/** A node of [type] made under [hub] from its menu, its editor open; its id. */
internal fun ComposeUiTest.create(hub: Hub, type: IxdafenApp): String {
    val id = runOnIdle { screen.selectNode(hub.id, true); screen.createChildAndEdit(type); manager.selectedNodeId.value!! }
    waitUntil(timeoutMillis = 5000) { hubCopy(id) != null }
    return id
}

internal fun ComposeUiTest.press(node: SemanticsNodeInteraction) {
    runCatching { node.performScrollTo() }
    node.performClick()
    synced()
}

internal fun ComposeUiTest.press(text: String) = press(onNode(hasText(text) and hasClickAction()))

internal fun ComposeUiTest.type(label: String, text: String) {
    val field = onNode(hasSetTextAction() and hasText(label))
    runCatching { field.performScrollTo() }
    field.performTextReplacement(text)
    synced()
}
