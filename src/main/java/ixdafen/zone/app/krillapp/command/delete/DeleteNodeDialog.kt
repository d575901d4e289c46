/*
 * Shows a modal card that asks the user to confirm deleting one node, with Cancel and Delete
 * buttons. Both buttons end by clearing the node selected in ScreenCore. Delete first hands the
 * node manager a copy of the node marked DELETING, inside a coroutine. The manager and ScreenCore
 * come from Koin, and the only state the dialog keeps is its coroutine scope.
 */
package ixdafen.zone.app.krillapp.command.delete

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch
import ixdafen.composeapp.generated.resources.Res
import ixdafen.composeapp.generated.resources.node_comfirm_delete_message
import ixdafen.composeapp.generated.resources.node_comfirm_delete_title
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.ScreenCore
import ixdafen.zone.app.title
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeState
import ixdafen.zone.shared.node.manager.ClientNodeManager
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

/**
 * The given node supplies only the type shown in the title and the data that Delete sends to the
 * manager.
 */
@Composable
fun DeleteNodeDialog(node: Node) {

    // This scope is tied to the composition, so a delete launched in it is cancelled if the dialog
    // leaves composition before the call returns.
    val scope = rememberCoroutineScope()
    // Both dependencies are resolved from the Koin container, so they are the same instances that
    // other screens inject.
    val nodeManager = koinInject<ClientNodeManager>()
    val screenCore = koinInject<ScreenCore>()

    // The card's height is fixed by CommonLayout, so its size does not grow with its text.
    BasicAlertDialog(
        // dismissing the dialog from outside does nothing
        onDismissRequest = { },
        content = {
            Card(
                modifier =
                Modifier.fillMaxWidth()
                    .height(CommonLayout.DELETE_DIALOG_HEIGHT)
                    .padding(CommonLayout.PADDING_LARGE),
                shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_EXTRA_LARGE),
                content = {

                    Text(
                        text = stringResource(
                            Res.string.node_comfirm_delete_title,
                            node.type.title()
                        ),
                        modifier = Modifier.padding(CommonLayout.PADDING_LARGE)
                    )

                    Text(
                        text = stringResource(Res.string.node_comfirm_delete_message),
                        modifier = Modifier.padding(CommonLayout.PADDING_LARGE)
                    )

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center
                    ) {

                        // Cancel only clears the selection and never calls the node manager, so
                        // the node is left unchanged.
                        Button(
                            content = { Text("Cancel") },
                            modifier = Modifier.padding(CommonLayout.PADDING_FORM_MEDIUM),
                            onClick = {
                                screenCore.selectNode(null)
                            },
                        )


                        // The selection is cleared only after delete returns in the same
                        // coroutine, so if delete throws, the node stays selected. The button uses
                        // the theme's error colour to mark the action as destructive.
                        Button(
                            content = { Text("Delete") },
                            modifier = Modifier.padding(CommonLayout.PADDING_FORM_MEDIUM),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.error,
                            ),
                            onClick = {
                                scope.launch {

                                    // set node in deleting state
                                    nodeManager.delete(
                                        node.copy(state = NodeState.DELETING)
                                    )

                                    // clear the selected node
                                    screenCore.selectNode(null)
                                }

                            }
                        )
                    }
                }
            )
        }
    )
}
