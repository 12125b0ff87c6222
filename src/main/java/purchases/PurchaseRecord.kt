package purchases

/**
 * Запись в журнале покупок: данные покупки, когда её заметили, и что с ней сделали.
 *
 * @property payload данные покупки
 * @property observedAt когда покупку заметили
 * @property sentState отправленное состояние; null — если ещё не отправлялось
 */
data class PurchaseRecord(
    val payload: PurchasePayload,
    val observedAt: Long,
    val sentState: String? = null,
    val queue: List<String> = emptyList(),
)
