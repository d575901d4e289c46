package ixdafen.zone.shared

import java.io.File

/**
 * The settings of the program, read from system properties or, failing those, environment
 * variables. Each value is read when asked for, so a test can point a setting elsewhere first.
 * Every default keeps the program on this machine: beacons on the loopback interface, the hub on
 * the loopback address.
 */
object Settings {
    private fun read(property: String, variable: String): String? = System.getProperty(property) ?: System.getenv(variable)

    /**
     * The data folder: system property `ixdafen.data`, else `IXDAFEN_DATA`, else `.ixdafen` in the
     * user's home folder.
     */
    val dataDir: File
        get() = File(
            read("ixdafen.data", "IXDAFEN_DATA")
                ?: File(System.getProperty("user.home"), ".ixdafen").path
        )

    /** The hub stand-in's HTTP port: `ixdafen.hub.port` / `IXDAFEN_HUB_PORT`, default 8442. */
    val hubPort: Int get() = read("ixdafen.hub.port", "IXDAFEN_HUB_PORT")?.toIntOrNull() ?: 8442

    /** The hub stand-in's cluster PIN: `ixdafen.hub.pin` / `IXDAFEN_HUB_PIN`, default 1234. */
    val hubPin: String get() = read("ixdafen.hub.pin", "IXDAFEN_HUB_PIN") ?: "1234"

    /** The port of the LLM stand-in beside the hub stand-in: `ixdafen.llm.port` / `IXDAFEN_LLM_PORT`, default 11434. */
    val llmPort: Int get() = read("ixdafen.llm.port", "IXDAFEN_LLM_PORT")?.toIntOrNull() ?: 11434

    /** The multicast group of the beacons: `ixdafen.beacon.group` / `IXDAFEN_BEACON_GROUP`. */
    val beaconGroup: String get() = read("ixdafen.beacon.group", "IXDAFEN_BEACON_GROUP") ?: "239.255.42.42"

    /** The beacons' UDP port: `ixdafen.beacon.port` / `IXDAFEN_BEACON_PORT`, default 45454. */
    val beaconPort: Int get() = read("ixdafen.beacon.port", "IXDAFEN_BEACON_PORT")?.toIntOrNull() ?: 45454

    /** The network interface beacons use: `ixdafen.beacon.interface` / `IXDAFEN_BEACON_INTERFACE`, default lo. */
    val beaconInterface: String get() = read("ixdafen.beacon.interface", "IXDAFEN_BEACON_INTERFACE") ?: "lo"
}
