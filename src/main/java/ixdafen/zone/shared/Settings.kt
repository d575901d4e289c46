package ixdafen.zone.shared

import java.io.File

/**
 * The settings of the program, read from system properties or, failing those, environment
 * variables. Each value is read when asked for, so a test can point a setting elsewhere first.
 */
object Settings {
    /**
     * The data folder: system property `ixdafen.data`, else `IXDAFEN_DATA`, else `.ixdafen` in the
     * user's home folder.
     */
    val dataDir: File
        get() = File(
            System.getProperty("ixdafen.data")
                ?: System.getenv("IXDAFEN_DATA")
                ?: File(System.getProperty("user.home"), ".ixdafen").path
        )
}
