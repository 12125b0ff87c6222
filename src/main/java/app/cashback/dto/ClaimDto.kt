package app.cashback.dto

import kotlinx.serialization.Serializable

/** Answer to a reward claim: the credited [reward], if any. */
@Serializable(with = ClaimDtoSerializer::class)
data class ClaimDto(val reward: MoneyDto? = null)
