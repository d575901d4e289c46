/*
 * Shows a button node either as a titled chip or as a form for editing its name. EditButton keeps
 * the metadata in local Compose state, and each change to it reruns an effect that sends the
 * latest node state, carrying that metadata, to the node manager.
 */
package ixdafen.zone.app.krillapp.trigger.button

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.TitledChip
import ixdafen.zone.shared.krillapp.trigger.button.ButtonMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.koin.compose.koinInject

@Composable
fun ButtonChip(node: Node) {
  // A safe cast, so metadata of another type also yields no title.
  val meta = node.meta as? ButtonMetaData
  // A blank or missing name is passed on as no title.
  val title = meta?.name?.takeIf { it.isNotBlank() }
  TitledChip(node, title)
}

@Composable
fun EditButton(node: Node, asRow: Boolean) {
  val nodeManager = koinInject<ClientNodeManager>()
  // The cast throws if the metadata is not ButtonMetaData, and remember keeps the first value even
  // if a different node is passed later.
  val meta = remember { mutableStateOf(node.meta as ButtonMetaData) }
  // Push every metadata change into the current node state.
  LaunchedEffect(meta.value) {
    // Reading the current state keeps other fields up to date.
    val node: Node = nodeManager.readNodeState(node.id).value
    nodeManager.edited(node.copy(meta = meta.value))
  }
  if (asRow) {
    ButtonChip(node)
  } else {
    Column(verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM)) {
      OutlinedTextField(
        value = meta.value.name,
        onValueChange = { meta.value = meta.value.copy(name = it) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Name") }
      )
    }
  }
}
