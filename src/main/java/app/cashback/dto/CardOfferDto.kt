/*
 * Describes an offer exchanged through CardOfferDtoSerializer: offerId is required and every other
 * field is optional and null when absent. The companion's serializer slots are indexed in the same
 * order as the constructor parameters and the serializer's descriptor elements, so slot 6 belongs
 * to advantages.
 */
package app.cashback.dto

import app.network.IntSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

@Serializable(with = CardOfferDtoSerializer::class)
data class CardOfferDto(
    @Serializable(with = IntSerializer::class)
    val offerId: Int,
    val title: String? = null,
    val appKey: String? = null,
    val androidScheme: String? = null,
    val scheme: String? = null,
    val imageUrl: String? = null,
    val advantages: List<String>? = null,
    val actionButton: CardButtonDto? = null,
    val promotionUrl: String? = null,
) {
    companion object {
        // Element serializers created on first use; only the advantages list needs one.
        val childSerializers: Array<Lazy<KSerializer<*>>?> = arrayOf(
            null, null, null, null, null, null,
            lazy(LazyThreadSafetyMode.PUBLICATION) { ListSerializer(String.serializer()) },
            null, null,
        )
    }
}
