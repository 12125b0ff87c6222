/*
 * Holds a domain string and a BigDecimal rate percent; both are required when decoded.
 */
package app.cashback.dto

import app.network.BigDecimalSerializer
import kotlinx.serialization.Serializable
import java.math.BigDecimal

@Serializable(with = ShopRateDtoSerializer::class)
data class ShopRateDto(
    val domain: String,
    @Serializable(with = BigDecimalSerializer::class)
    val ratePercent: BigDecimal,
)
