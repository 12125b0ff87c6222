/*
 * Card entry in which only offerId and status are required; every other field, including the
 * nested button, defaults to null.
 */
package app.cashback.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.network.IntSerializer

@Serializable
@SerialName("ru.misaria.android.shared.cashback.data.dto.CardDto")
data class CardDto(
    @Serializable(with = IntSerializer::class) val offerId: Int,
    val status: String,
    val title: String? = null,
    val conversionStatus: String? = null,
    val activationTerms: String? = null,
    val declinedAt: String? = null,
    val subtitle: String? = null,
    val imageUrl: String? = null,
    val button: CardButtonDto? = null
)
