/*
 * Checks ManifestVerifier.verify against envelopes signed in the test with a fresh Ed25519 key
 * pair from Tink. Each envelope carries the Base64 payload bytes and one signature tagged k1.
 * Verify takes the trusted map from key id to public key, the last accepted seq and the current
 * time. It either returns the verified payload with its key id or throws a ManifestException whose
 * code names the refusal.
 */
package cashback.scripts

import app.scripts.EnvelopeSignature
import app.scripts.ManifestException
import app.scripts.ManifestVerifier
import app.scripts.SignedEnvelope
import com.google.crypto.tink.subtle.Ed25519Sign
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import java.util.Base64

class ManifestVerifierTest {
    /**
     * Fixed clock in epoch seconds; every seq and expiry below is built relative to it.
     */
    private val now = 1_700_000_000L
    private val keys = Ed25519Sign.KeyPair.newKeyPair()
    private val trusted = mapOf("k1" to Base64.getEncoder().encodeToString(keys.publicKey))

    /**
     * The signer can be swapped while the signature still claims k1, which lets a test sign with a
     * key the trusted map does not hold.
     */
    private fun envelope(seq: Long, expiresAt: Long, signer: Ed25519Sign.KeyPair = keys): SignedEnvelope {
        val bytes = """{"seq":$seq,"expiresAt":$expiresAt,"scripts":{"ozon":{"version":2,"sha256":"ab","size":5}}}""".toByteArray()
        val sig = Ed25519Sign(signer.privateKey).sign(bytes)
        return SignedEnvelope(
            Base64.getEncoder().encodeToString(bytes),
            listOf(EnvelopeSignature("k1", Base64.getEncoder().encodeToString(sig))),
        )
    }

    /**
     * Returns the refusal code; an accepted envelope fails the test instead.
     */
    private fun refusal(envelope: SignedEnvelope, lastSeq: Long): String = try {
        ManifestVerifier.verify(envelope, trusted, lastSeq, now)
        fail("accepted")
        ""
    } catch (e: ManifestException) {
        e.code
    }

    @Test
    fun signedManifestIsAcceptedEvenWithTheSameSeqAgain() {
        // A lastSeq equal to the envelope's seq is still accepted; only a strictly larger lastSeq
        // counts as a replay.
        val verified = ManifestVerifier.verify(envelope(now - 60, now + 3600), trusted, now - 60, now)
        assertEquals("k1", verified.keyId)
        assertEquals(now - 60, verified.payload.seq)
        assertEquals(2, verified.payload.scripts["ozon"]!!.version)
    }

    @Test
    fun badSignatureReplayAndExpiryAreRefused() {
        // signed by a key pair the app does not trust under k1
        assertEquals("bad_signature", refusal(envelope(now - 60, now + 3600, Ed25519Sign.KeyPair.newKeyPair()), 0))
        // a payload changed after signing
        val good = envelope(now - 60, now + 3600)
        // Byte 7 of the payload is the first digit of seq (1699999940), so writing '9' there
        // changes seq while the old signature stays attached.
        val tampered = good.copy(payload = Base64.getEncoder().encodeToString(Base64.getDecoder().decode(good.payload).also { it[7] = '9'.code.toByte() }))
        assertEquals("bad_signature", refusal(tampered, 0))
        assertEquals("replay", refusal(envelope(now - 60, now + 3600), now - 59))
        // An expiry equal to now is already refused.
        assertEquals("expired", refusal(envelope(now - 3600, now), 0))
    }
}
