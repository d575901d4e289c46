/*
 * Calculator keys, each pairing a display label with an optional formula string; TEST, BACKSPACE
 * and CLEAR have none.
 */
package ixdafen.zone.app.krillapp.executor.calculation

enum class CalcAction(val displayLabel: String, val formulaValue: String? = null) {
    TEST("▶\uFE0F"),
    BACKSPACE("⌫"),
    CLEAR("\uD83D\uDDD1\uFE0F"),
    /**
     * MULTIPLY shows "x" but appends "*" to the formula.
     */
    ADD("+", "+"), SUBTRACT("-", "-"), MULTIPLY("x", "*"), DIVIDE("/", "/"), POWER("^", "^"),
    OPEN_PAREN("(", "("), CLOSE_PAREN(")", ")"), DECIMAL(".", "."),
    NUM_0("0", "0"), NUM_1("1", "1"), NUM_2("2", "2"), NUM_3("3", "3"), NUM_4("4", "4"),
    NUM_5("5", "5"), NUM_6("6", "6"), NUM_7("7", "7"), NUM_8("8", "8"), NUM_9("9", "9")
}
