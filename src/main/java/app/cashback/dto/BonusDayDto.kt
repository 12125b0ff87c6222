package app.cashback.dto

import java.math.BigDecimal
import kotlinx.serialization.Serializable

/** Один день бонусного календаря: номер дня, размер бонуса и состояние. */
@Serializable(with = BonusDayDtoSerializer::class)
public data class BonusDayDto(
    val dayNumber: Int,
    val amount: BigDecimal,
    val state: String,
)
