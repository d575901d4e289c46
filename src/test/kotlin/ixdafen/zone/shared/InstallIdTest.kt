/*
 * Checks that installId creates an id once for each data folder and stores it in a file named
 * install-id there. Switching ixdafen.data to a second folder gives a different id, and switching
 * back reads the first id again. The property's earlier value is restored after each test.
 */
package ixdafen.zone.shared

import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals

class InstallIdTest {
    private val before: String? = System.getProperty("ixdafen.data")

    @AfterTest
    fun restore() {
        if (before == null) System.clearProperty("ixdafen.data") else System.setProperty("ixdafen.data", before)
    }

    @Test
    fun idIsMadeOnceAndKeptInTheDataFolder() {
        val first = Files.createTempDirectory("ixdafen").toFile()
        val second = Files.createTempDirectory("ixdafen").toFile()
        System.setProperty("ixdafen.data", first.path)
        val id = installId()
        // getInstallId returns a function, and calling it must give the same id as installId.
        assertEquals(id, getInstallId().invoke())
        assertEquals(id, File(first, "install-id").readText())
        System.setProperty("ixdafen.data", second.path)
        // The new folder has no install-id file yet, so a new id is created there.
        assertNotEquals(id, installId())
        System.setProperty("ixdafen.data", first.path)
        // Going back to the first folder reads the stored file instead of creating another id.
        assertEquals(id, installId())
    }
}
