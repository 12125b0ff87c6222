package app.network

import kotlinx.serialization.Serializable

/**
 * The error body the backend sends with a non-2xx status; every field may be missing.
 */
@Serializable
data class ErrorEnvelope(
    val type: String? = null,
    val id: String? = null,
    val message: String? = null,
    val details: List<ErrorDetailDto>? = null,
)
