package app.cashback.dto

import kotlinx.serialization.Serializable

/** Бонусный календарь: список дней и сводка по серии. */
@Serializable(with = BonusDaysDtoSerializer::class)
public data class BonusDaysDto(
    val content: List<BonusDayDto>,
    val streak: BonusStreakDto,
)
