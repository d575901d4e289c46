/*
 * Two wizard stages: pick a node, then pick its relationship.
 */
package ixdafen.zone.app.krillapp.connect

import ixdafen.zone.shared.node.Node

private sealed interface WizardStep {
    data object PickNode : WizardStep
    data class PickRelationship(val selected: Node) : WizardStep
}
