package ixdafen.zone.shared.security

import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Proof that the sender knows the cluster PIN without sending it: an HMAC-SHA256, keyed with the
 * PIN, of the current 30-second window of the clock. A proof holds for its window and the two
 * beside it, so the two ends' clocks may differ by up to half a minute.
 */
class PinProof(private val pin: () -> String?, private val clock: () -> Long = System::currentTimeMillis) {
    /** This end's proof for now. */
    fun current(): String = of(pin().orEmpty(), window(clock()))

    /** Whether [proof] was made with [expectedPin] near now. */
    fun verify(proof: String?, expectedPin: String): Boolean {
        val now = window(clock())
        return proof != null && (now - 1..now + 1).any { of(expectedPin, it) == proof }
    }

    companion object {
        const val HEADER = "X-Ixdafen-Proof"

        private fun window(ms: Long) = ms / 30_000

        private fun of(pin: String, window: Long): String {
            val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec("ixdafen-pin:$pin".toByteArray(), "HmacSHA256")) }
            return Base64.getEncoder().encodeToString(mac.doFinal("window:$window".toByteArray()))
        }
    }
}
