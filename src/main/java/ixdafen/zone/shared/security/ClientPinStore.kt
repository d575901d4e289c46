package ixdafen.zone.shared.security

import ixdafen.zone.shared.io.FileOperations

/** The cluster PIN the user entered on the first start, kept in the data folder; null until then. */
class ClientPinStore(private val files: FileOperations) {
    fun pin(): String? = files.readAnswer("pin")

    fun save(pin: String) = files.saveAnswer("pin", pin)
}
