/*
 * Serializable button with an optional title and url, each null when absent from the input.
 */
package app.cashback.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ru.misaria.android.shared.cashback.data.dto.CardButtonDto")
data class CardButtonDto(
    val title: String? = null,
    val url: String? = null
)
