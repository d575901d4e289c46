/*
 * Formula pieces: node references, operators with separate stored and shown text, and numbers kept
 * as strings.
 */
package ixdafen.zone.app.krillapp.executor.calculation

sealed class FormulaToken {
    data class NodeRef(val nodeId: String) : FormulaToken()
    data class Operator(val value: String, val displayValue: String) : FormulaToken()
    data class Number(val value: String) : FormulaToken()
}
