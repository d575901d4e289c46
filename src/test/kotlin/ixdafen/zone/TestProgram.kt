package ixdafen.zone

import ixdafen.zone.app.di.composeModule
import ixdafen.zone.shared.di.appModule
import ixdafen.zone.shared.di.clientNodeManagerModule
import ixdafen.zone.shared.di.clientProcessModule
import ixdafen.zone.shared.di.platformModule
import ixdafen.zone.shared.di.sharedModule
import ixdafen.zone.shared.io.FileOperations
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import java.io.File
import java.net.DatagramSocket
import java.nio.file.Files

/**
 * A fresh data folder for one test, with the first start's questions answered unless [fresh], and
 * a beacon port of its own.
 */
fun testDataDir(fresh: Boolean = false): File = Files.createTempDirectory("ixdafen-test").toFile().also { dir ->
    System.setProperty("ixdafen.data", dir.path)
    // Beacons of this test run keep to a port of their own, away from other runs on the machine.
    System.setProperty("ixdafen.beacon.port", "${DatagramSocket(0).use { it.localPort }}")
    if (!fresh) FileOperations().run {
        saveAnswer("terms", "accepted"); saveAnswer("logging", "false"); saveAnswer("pin", "1234")
    }
}

/** Runs [block] with the program's Koin modules started as the program starts them, then stops them. */
fun <T> withProgram(block: Koin.() -> T): T {
    val koin = startKoin {
        modules(sharedModule, appModule, composeModule, platformModule, clientProcessModule, clientNodeManagerModule)
    }.koin
    try {
        return koin.block()
    } finally {
        koin.get<CoroutineScope>(named("IO_SCOPE")).cancel()
        stopKoin()
    }
}
