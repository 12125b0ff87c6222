/*
 * The serializable form of one error detail. Each field defaults to null when it is missing from
 * the JSON.
 */
package app.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ru.misaria.android.core.network.ErrorDetailDto")
data class ErrorDetailDto(val target: String? = null, val message: String? = null)
