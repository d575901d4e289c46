package ixdafen.zone.app.krillapp.executor.calculation

import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.datapoint.DataType
import ixdafen.zone.shared.krillapp.executor.calculation.CalculationEngineNodeMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.NodeState

/**
 * Matches [a:b] tokens, splitting at the first colon, e.g. [x:y:z] captures x and y:z.
 */
private val TOKEN_REGEX = Regex("\\[([^:\\]]+):([^\\]]+)]")

/**
 * [nodes] these are all valid Double input suggestions — every
 * [DataPointMetaData] whose [DataPointMetaData.dataType] is [DataType.DOUBLE].
 */
fun doubleDataPointCandidates(nodes: List<Node>): List<Node> =
    nodes.filter {
        // Nodes being deleted are excluded, so they never appear as candidates.
        it.type == IxdafenApp.DataPoint &&
                it.state != NodeState.DELETING &&
                (it.meta as? DataPointMetaData)?.dataType == DataType.DOUBLE
    }

/**
 * Parses the [formula] and pulls out all it's
 * source [NodeIdentity] elements.  Returns a distinct list in formula order.
 */
fun parseFormulaInputs(formula: String): List<NodeIdentity> =
    TOKEN_REGEX.findAll(formula)
        .map { NodeIdentity(it.groupValues[2], it.groupValues[1]) }
        .distinct()
        .toList()

/**
 * ensures that the [CalculationEngineNodeMetaData.inputs]
 * stay in line with the [CalculationEngineNodeMetaData.formula].
 */
fun CalculationEngineNodeMetaData.withInputsSyncedFromFormula(): CalculationEngineNodeMetaData =
    copy(inputs = parseFormulaInputs(formula))

/*--------Calculation-Builder Operation-------*/

fun CalculationEngineNodeMetaData.withVariableInserted(id: NodeIdentity): CalculationEngineNodeMetaData =
    copy(formula = formula + "[" + id + "]").withInputsSyncedFromFormula()

/** appends a plain token ( literal number or operator ) to the [formula]. */
fun CalculationEngineNodeMetaData.withLiteralAppended(value: String): CalculationEngineNodeMetaData =
    copy(formula = formula + value)

/**
 * removes the last token ( bracketed [NodeIdentity] or single char )
 * from the [formula] and re-syncs [inputs].
 */
fun CalculationEngineNodeMetaData.withLastTokenRemoved(): CalculationEngineNodeMetaData {
    // An empty formula returns this same instance without re-syncing inputs.
    if (formula.isEmpty()) return this
    val newFormula =
        if (formula.endsWith("]")) {
            // A trailing ] removes back to the last [, e.g. 2+[a:b] becomes 2+.
            val open = formula.lastIndexOf('[')
            // With no [ present, only the final ] is dropped.
            if (open >= 0) formula.substring(0, open) else formula.dropLast(1)
        } else {
            formula.dropLast(1)
        }

    // Removing a reference may drop an input, so inputs are rebuilt.
    return copy(formula = newFormula).withInputsSyncedFromFormula()
}
