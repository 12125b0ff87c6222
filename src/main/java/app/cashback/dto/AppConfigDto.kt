package app.cashback.dto

import kotlinx.serialization.Serializable

/**
 * Флаги доступности функций приложения.
 * [cardIssueEnabled] — доступен ли выпуск карты.
 * [guestPurchaseReportingEnabled] — разрешён ли отчёт о покупке гостем.
 * [finalCheckEnabled] — включена ли финальная проверка.
 * Необязательные флаги равны null, если сервер их не прислал.
 */
@Serializable
public data class AppConfigDto(
    val cardIssueEnabled: Boolean,
    val guestPurchaseReportingEnabled: Boolean? = null,
    val finalCheckEnabled: Boolean? = null,
)
