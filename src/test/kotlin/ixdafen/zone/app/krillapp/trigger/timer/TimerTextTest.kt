/*
 * Checks that formatTimerDelay shows a delay in milliseconds as whole minutes and seconds, drops
 * leftover milliseconds, and never rolls up into hours.
 */
package ixdafen.zone.app.krillapp.trigger.timer

import kotlin.test.Test
import kotlin.test.assertEquals

class TimerTextTest {
    @Test
    fun delayShowsWholeMinutesAndSeconds() {
        // 90,500 ms is 1 minute, 30 seconds and 500 ms, and the 500 ms are dropped.
        assertEquals("1m 30s", formatTimerDelay(90_500))
        // A zero seconds part is left out.
        assertEquals("2m", formatTimerDelay(120_000))
        // A delay under one second rounds down to "0s" instead of being empty.
        assertEquals("0s", formatTimerDelay(999))
        // One hour is shown as 60m, since no hour unit is produced.
        assertEquals("60m", formatTimerDelay(3_600_000))
    }
}
