package app.cashback.model

import java.util.Locale

/**
 * Unrecognised statuses map to UNKNOWN. The key tells apart repeated declines of one offer, e.g.
 * offerId 42 gives "42|" with no decline.
 */
data class CashbackCard(
    val offerId: Int,
    val status: String,
    val title: String?,
    val conversionStatus: String?,
    val activationTerms: String?,
    val declinedAt: String?,
    val subtitle: String? = null,
    val imageUrl: String? = null,
    val buttonTitle: String? = null,
    val buttonUrl: String? = null,
) {
    // Ключ карты: offerId и время отказа (пустое, если отказа не было).
    fun key(): String = "$offerId|${declinedAt ?: ""}"

    // Статус карты по строковому статусу оффера; "ordered" с конверсией "Hold" считается холдом.
    fun cardStatus(): CardStatus = when (status.lowercase(Locale.ROOT)) {
        "ordered" -> if (conversionStatus.equals("Hold", ignoreCase = true)) CardStatus.HOLD else CardStatus.PENDING
        "issued" -> CardStatus.ACTIVE
        "awaitingbank" -> CardStatus.AWAITING_BANK
        "declined" -> CardStatus.DECLINED
        else -> CardStatus.UNKNOWN
    }
}
