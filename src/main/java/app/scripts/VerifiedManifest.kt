/*
 * A manifest payload that passed ManifestVerifier, with the key id of the signature that verified
 * it.
 */
package app.scripts

data class VerifiedManifest(val payload: SignedPayload, val keyId: String)
