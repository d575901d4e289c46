package ixdafen.zone.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import co.touchlab.kermit.Logger
import ixdafen.zone.app.startup.IxdafenScreen
import ixdafen.zone.app.startup.wasm.WasmAppContent
import ixdafen.zone.shared.Platform
import ixdafen.zone.shared.getInstallId
import ixdafen.zone.shared.getPlatform
import ixdafen.zone.shared.isMobile
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeAction
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.details
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.processor
import org.koin.compose.koinInject

private val logger = Logger.withTag("App")

@Composable
fun App() {
    DarkBlueGrayTheme {
        AppScaffold()
    }
}

@Composable
fun AppScaffold() {
    val nodeManager = koinInject<ClientNodeManager>()
    val ready = remember { mutableStateOf(false) }
    // Only mobile gets top padding; other platforms start flush at the top.
    val padding = if (isMobile()) CommonLayout.PADDING_MOBILE_TOP else 0.dp

    // Keyed on Unit, so init runs once while this composable stays in composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        logger.i { "launching background process ${getPlatform()}" }
        nodeManager.init {
            runCatching {
                // The client node is the one whose id equals this install's id.
                val client: Node = nodeManager.readNodeState(getInstallId().invoke()).value
                logger.i { "${client.details()}: app ready. $client" }
                processor(client.type).process(client, NodeIdentity(client.id, client.host), NodeAction.EXECUTE)
            }.onFailure { e ->
                logger.e(e) { "startup dispatch failed — continuing to UI" }
            }
            // Set after runCatching so a failed lookup or dispatch still opens the UI; otherwise
            // the spinner would stay up forever.
            ready.value = true
        }
    }

    Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
    ) {
        Box(
                modifier = Modifier.weight(1f).fillMaxSize()
                        .background(MaterialTheme.colorScheme.background).padding(top = padding),
                contentAlignment = Alignment.TopStart
        ) {
            // ready only turns true inside the init callback, so the spinner stays until
            // nodeManager.init invokes it.
            if (!ready.value) {
                CircularProgressIndicator(
                    modifier = Modifier.width(CommonLayout.PROGRESS_INDICATOR_SIZE).align(Alignment.Center),
                    color = MaterialTheme.colorScheme.secondary,
                    trackColor = MaterialTheme.colorScheme.surfaceVariant
                )
            } else {
                // WASM shows its own content instead of IxdafenScreen.
                if (getPlatform() == Platform.WASM) {
                    WasmAppContent()
                } else {
                    IxdafenScreen()
                }
            }
        }
    }
}
