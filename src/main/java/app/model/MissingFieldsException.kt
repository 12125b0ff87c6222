/*
 * Serialization error that carries a list of missing field names.
 */
package app.model

import kotlinx.serialization.SerializationException

internal class MissingFieldsException(
    val missingFields: List<String>,
    message: String?,
    cause: MissingFieldsException?
) : SerializationException(message, cause)
