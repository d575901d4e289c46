/*
 * Checks the pure data-point helpers. Retention spans convert between ComputeTimeRange chips and
 * milliseconds and get a label, colour components pack into a decimal RGB string, and logged
 * colour values are read back as decimal numbers.
 */
package ixdafen.zone.app.krillapp.datapoint

import ixdafen.zone.app.krillapp.datapoint.graph.logValueToSnapshotValue
import ixdafen.zone.shared.krillapp.datapoint.DataType
import ixdafen.zone.shared.krillapp.executor.compute.ComputeTimeRange
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class DataPointRulesTest {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), the unit for the retention spans below.
     */
    private val day = 86_400_000L

    @Test
    fun retentionWindowsRoundTripAndLabel() {
        assertEquals(0L, ComputeTimeRange.NONE.toRetentionMillis())
        assertEquals(30 * day, ComputeTimeRange.MONTH.toRetentionMillis())
        assertEquals(365 * day, ComputeTimeRange.YEAR.toRetentionMillis())
        // Every chip's millis lead back to that chip, so the picker shows the kept choice.
        RetentionChips.forEach { assertEquals(it, it.toRetentionMillis().toMatchingRetentionRange()) }
        // Two days matches no chip, so no range is picked.
        assertNull((2 * day).toMatchingRetentionRange())
        assertEquals("7 day retention", retentionLabel(7 * day))
        assertEquals("2 day retention", retentionLabel(2 * day))
        // 5,400,000 ms is 90 minutes, which is not a whole number of days, so the label is given
        // in minutes.
        assertEquals("90 minute retention", retentionLabel(5_400_000L))
        // A zero span means no retention, so there is no label.
        assertNull(retentionLabel(0L))
    }

    @Test
    fun coloursArePackedAsDecimalRgb() {
        // 255 × 65536 + 128 × 256 + 0 = 16711680 + 32768 = 16744448.
        assertEquals("16744448", packColor(255f, 128f, 0f))
        assertEquals("16744448", packedColor(255f, 128f, 0f))
        // 255.9 gives "255", so the fraction is dropped rather than rounded up to 256, which would
        // carry into green.
        assertEquals("255", packColor(0f, 0f, 255.9f))
    }

    @Test
    fun loggedHexColoursAreReadAsDecimal() {
        // "#FF0000" read as hex is 16711680, a decimal value stays as it is, unreadable text gives
        // "0", and a TEXT point keeps its raw value.
        assertEquals("16711680", logValueToSnapshotValue(DataType.COLOR, "#FF0000"))
        assertEquals("65280", logValueToSnapshotValue(DataType.COLOR, "65280"))
        assertEquals("0", logValueToSnapshotValue(DataType.COLOR, "#zz"))
        assertEquals("#FF0000", logValueToSnapshotValue(DataType.TEXT, "#FF0000"))
    }
}
