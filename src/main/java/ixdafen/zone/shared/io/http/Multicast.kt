package ixdafen.zone.shared.io.http

import ixdafen.zone.shared.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.MulticastSocket
import java.net.NetworkInterface
import java.net.SocketTimeoutException
import kotlin.coroutines.coroutineContext

/**
 * The multicast channel beacons travel on: the group, port and interface of [Settings], with a
 * TTL of 0 so that nothing leaves this machine.
 */
class Multicast {
    private val group get() = InetSocketAddress(InetAddress.getByName(Settings.beaconGroup), Settings.beaconPort)
    private val nic get() = NetworkInterface.getByName(Settings.beaconInterface)

    private fun socket(port: Int) = MulticastSocket(port).apply {
        timeToLive = 0
        networkInterface = nic
    }

    fun send(text: String) {
        val bytes = text.encodeToByteArray()
        socket(0).use { it.send(DatagramPacket(bytes, bytes.size, group)) }
    }

    /** Hands every message on the group to [onMessage] until the calling coroutine is cancelled. */
    suspend fun receive(onMessage: suspend (String) -> Unit) {
        val socket = withContext(Dispatchers.IO) {
            socket(Settings.beaconPort).apply {
                joinGroup(group, nic)
                soTimeout = 500
            }
        }
        socket.use {
            val buffer = ByteArray(4096)
            while (coroutineContext.isActive) {
                val packet = DatagramPacket(buffer, buffer.size)
                val received = withContext(Dispatchers.IO) {
                    try { it.receive(packet); true } catch (_: SocketTimeoutException) { false }
                }
                if (received) onMessage(packet.data.decodeToString(0, packet.length))
            }
        }
    }
}
