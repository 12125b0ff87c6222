package app.scripts

import kotlinx.serialization.Serializable

/** A manifest as served: the Base64 [payload] (a SignedPayload) and its [signatures]. */
@Serializable
data class SignedEnvelope(val payload: String, val signatures: List<EnvelopeSignature>)
