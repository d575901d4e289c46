/*
 * Checks the calculator's formula rules: parsing a formula into display tokens, keypad actions
 * that build, trim and clear a formula while its inputs follow the references, extracting distinct
 * inputs, and choosing candidate data points. All of these work on plain values apart from the
 * keypad, which updates a Compose state holding CalculationEngineNodeMetaData.
 */
package ixdafen.zone.app.krillapp.executor.calculation

import androidx.compose.runtime.mutableStateOf
import ixdafen.zone.app.krillapp.executor.calculation.CalcAction.ADD
import ixdafen.zone.app.krillapp.executor.calculation.CalcAction.BACKSPACE
import ixdafen.zone.app.krillapp.executor.calculation.CalcAction.CLEAR
import ixdafen.zone.app.krillapp.executor.calculation.CalcAction.MULTIPLY
import ixdafen.zone.app.krillapp.executor.calculation.CalcAction.NUM_2
import ixdafen.zone.app.krillapp.executor.calculation.FormulaToken.NodeRef
import ixdafen.zone.app.krillapp.executor.calculation.FormulaToken.Number
import ixdafen.zone.app.krillapp.executor.calculation.FormulaToken.Operator
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.io.FileOperations
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.datapoint.DataType
import ixdafen.zone.shared.krillapp.executor.calculation.CalculationEngineNodeMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.NodeState
import ixdafen.zone.shared.node.manager.ClientNodeManager
import ixdafen.zone.shared.security.PinProof
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.test.Test
import kotlin.test.assertEquals

class CalcRulesTest {
    /**
     * With host "h", these identities appear in formulas as "[h:a]" and "[h:b]".
     */
    private val a = NodeIdentity("a", "h")
    private val b = NodeIdentity("b", "h")

    @Test
    fun formulaShowsAsTokens() {
        assertEquals(
            listOf(Number("12"), Operator("+", "➕"), NodeRef("h:x"), Operator("*", "✖️"), Number("3.5")),
            parseFormulaTokens("12+[h:x]*3.5")
        )
        // A leading minus becomes an operator token, not part of the number.
        assertEquals(listOf(Operator("-", "➖"), Number("5")), parseFormulaTokens("-5"))
        // An unmatched "[" and unknown characters are skipped.
        assertEquals(listOf(Number("12")), parseFormulaTokens("[12 a"))
    }

    @Test
    fun keypadBuildsRemovesAndClearsWithInputsFollowingTheFormula() {
        val meta = mutableStateOf(CalculationEngineNodeMetaData())
        // The manager is never initialised; it is passed only because handleCalcAction takes one.
        val nodeManager = ClientNodeManager(FileOperations(), NodeHttp(PinProof({ null })), CoroutineScope(Job()))
        // Each action is applied in order to the same state, as successive key presses would be.
        fun press(vararg actions: CalcAction) = actions.forEach { handleCalcAction(it, meta, CoroutineScope(Job()), nodeManager) }

        // Inserting a variable appends its reference to the formula and adds it to the inputs.
        meta.value = meta.value.withVariableInserted(a)
        press(ADD, NUM_2, MULTIPLY)
        meta.value = meta.value.withVariableInserted(b)
        assertEquals("[h:a]+2*[h:b]", meta.value.formula)
        assertEquals(listOf(a, b), meta.value.inputs)

        // One backspace removes the whole "[h:b]" token, and b leaves the inputs too.
        press(BACKSPACE)
        assertEquals("[h:a]+2*", meta.value.formula)
        assertEquals(listOf(a), meta.value.inputs)
        // The next two presses remove "*" and then "2", one token each.
        press(BACKSPACE, BACKSPACE)
        assertEquals("[h:a]+", meta.value.formula)

        press(CLEAR)
        // Clear resets the state to default metadata, with an empty formula and no inputs.
        assertEquals(CalculationEngineNodeMetaData(), meta.value)
    }

    @Test
    fun inputsAreTheDistinctReferencesAndCandidatesTheLiveNumericDataPoints() {
        // Inputs keep their first-appearance order, so b comes before a, and the second b is
        // dropped.
        assertEquals(listOf(b, a), parseFormulaInputs("[h:b]+[h:a]*[h:b]"))
        fun point(id: String, type: DataType, state: NodeState = NodeState.NONE) =
            Node(id, IxdafenApp.DataPoint, DataPointMetaData(dataType = type), state, "h")
        val nodes = listOf(point("n", DataType.DOUBLE), point("d", DataType.DIGITAL), point("x", DataType.DOUBLE, NodeState.DELETING))
        // Of the three nodes only "n" is DOUBLE and not DELETING, so only "n" is a candidate.
        assertEquals(listOf("n"), doubleDataPointCandidates(nodes).map { it.id })
    }
}
