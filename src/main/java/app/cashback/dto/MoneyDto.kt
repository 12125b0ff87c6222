/*
 * Amount with its currency string; value passes through BigDecimalSerializer rather than the
 * default handling.
 */
package app.cashback.dto

import java.math.BigDecimal
import kotlinx.serialization.Serializable
import app.network.BigDecimalSerializer

@Serializable
data class MoneyDto(
    @Serializable(with = BigDecimalSerializer::class) val value: BigDecimal,
    val currency: String
)
