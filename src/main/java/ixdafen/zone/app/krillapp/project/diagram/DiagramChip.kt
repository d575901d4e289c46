package ixdafen.zone.app.krillapp.project.diagram

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ixdafen.zone.app.NodeChipScaffold
import ixdafen.zone.shared.node.Node

/**
 * Label is the node's name.
 */
@Composable fun DiagramChip(node: Node) { NodeChipScaffold(node.type) { diagramChipLabel(node) } }
