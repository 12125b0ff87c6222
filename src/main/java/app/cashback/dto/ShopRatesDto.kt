/*
 * Holds shop cashback rates and is encoded by a custom serializer rather than a generated one.
 */
package app.cashback.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/** Cashback rates of the shops. */
@Serializable(with = ShopRatesDtoSerializer::class)
data class ShopRatesDto(val shops: List<ShopRateDto>) {
    companion object {
        /**
         * In PUBLICATION mode, racing threads may each build the list serializer, but only one
         * instance is kept.
         */
        val childSerializers: Array<Lazy<KSerializer<*>>?> = arrayOf(
            lazy(LazyThreadSafetyMode.PUBLICATION) { ListSerializer(ShopRateDto.serializer()) },
        )
    }
}
