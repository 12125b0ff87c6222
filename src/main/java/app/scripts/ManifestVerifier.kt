/*
 * Checks a signed manifest envelope and returns its parsed payload only if every check passes;
 * otherwise it throws ManifestException with a short reason code. The raw bytes decoded from
 * Base64 are what a trusted Ed25519 signature must cover, and only then are they parsed as UTF-8
 * JSON. The sequence and expiry rules run last.
 */
package app.scripts

import com.google.crypto.tink.subtle.Ed25519Verify
import kotlinx.serialization.json.Json
import java.util.Base64

class ManifestVerifier private constructor() {

    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        fun verify(envelope: SignedEnvelope, trusted: Map<String, String>, lastSeq: Long, now: Long): VerifiedManifest {
            val signatures = envelope.signatures
            val decode = runCatching({ Base64.getDecoder().decode(envelope.payload) }).getOrNull()
                ?: throw ManifestException("malformed")
            if (signatures.isEmpty()) throw ManifestException("malformed")
            val filter = signatures.filter { it.keyId in trusted }
            if (filter.isEmpty()) throw ManifestException("untrusted_key")
            // the first trusted signature that verifies against the raw payload wins
            val found = filter.find { e: EnvelopeSignature ->
                runCatching({
                    // Any failure here, such as bad Base64 in the key or signature or a rejected
                    // signature, only marks this signature as failed, so the search moves on to
                    // the next trusted one.
                    val publicKey = Ed25519Verify(Base64.getDecoder().decode(trusted.getValue(e.keyId)))
                    publicKey.verify(Base64.getDecoder().decode(e.sig), decode)
                }).isSuccess
            } ?: throw ManifestException("bad_signature")
            val entry = runCatching({
                json.decodeFromString(SignedPayload.serializer(), String(decode, Charsets.UTF_8))
            }).getOrNull() ?: throw ManifestException("malformed")
            // expiry must follow seq and lie at most 200 days after it
            if (entry.seq < 0 || entry.expiresAt <= entry.seq || entry.seq > 9223372036837495807L || entry.expiresAt > entry.seq + 17280000L) throw ManifestException("malformed")
            // An equal seq passes: with lastSeq 100, seq 100 is accepted and 99 is a replay.
            if (entry.seq < lastSeq) throw ManifestException("replay")
            // seq may lead now by at most 86400 before it counts as from the future.
            if (entry.seq > now + 86400) throw ManifestException("from_future")
            if (entry.expiresAt <= now) throw ManifestException("expired")
            return VerifiedManifest(entry, found.keyId)
        }
    }
}
