package app.cashback.dto

import kotlinx.serialization.Serializable

/**
 * Задание пользователя.
 * [kind] — вид задания, [status] — его статус.
 * [title]/[subtitle] — заголовок и пояснение карточки.
 * [reward] — вознаграждение, `null`, если его нет.
 * [id] — идентификатор задания, может быть `null`.
 * [accrualStatus]/[accruedReward] — статус и сумма начисления, `null`, если начисления нет.
 */
@Serializable
public data class TaskDto(
    val kind: String,
    val status: String,
    val title: String? = null,
    val subtitle: String? = null,
    val reward: MoneyDto? = null,
    val id: Int? = null,
    val awaitingCap: Boolean = false,
    val accrualStatus: String? = null,
    val accruedReward: MoneyDto? = null,
)
