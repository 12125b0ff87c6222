/*
 * One signer's key id paired with its Base64 signature text.
 */
package app.scripts

import kotlinx.serialization.Serializable

@Serializable(with = EnvelopeSignatureSerializer::class)
data class EnvelopeSignature(val keyId: String, val sig: String) {

    companion object
}
