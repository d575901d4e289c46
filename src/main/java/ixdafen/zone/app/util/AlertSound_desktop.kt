package ixdafen.zone.app.util

import java.awt.Toolkit

/**
 * Desktop (JVM) alert tone: plays the AWT system beep, best-effort and
 * without throwing.
 */
fun platformAlertBeep() {
    // Headless environments throw here instead of beeping, so catching avoids a crash.
    try {
        Toolkit.getDefaultToolkit().beep()
    } catch (_: Exception) {
        // Best-effort only; never throws.
    }
}
