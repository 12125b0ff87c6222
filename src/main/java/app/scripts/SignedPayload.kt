package app.scripts

import kotlinx.serialization.Serializable

/**
 * Decoded from the verified payload bytes; seq and expiresAt are the values ManifestVerifier
 * range-checks.
 */
@Serializable
data class SignedPayload(val seq: Long, val expiresAt: Long, val scripts: Map<String?, CachedScript?> = emptyMap(), val androidScripts: Map<String?, CachedScript?>? = null)
