package ixdafen.zone.app

import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Severity
import java.time.Instant

/**
 * Kermit writer for the desktop: one line per message on stdout (warnings and worse on stderr),
 * with the time, severity and tag.
 */
class JvmLogWriter : LogWriter() {
    override fun log(severity: Severity, message: String, tag: String, throwable: Throwable?) {
        val out = if (severity >= Severity.Warn) System.err else System.out
        out.println("${Instant.now()} ${severity.name.uppercase()} [$tag] $message")
        throwable?.printStackTrace(out)
    }
}
