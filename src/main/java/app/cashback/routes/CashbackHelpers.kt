/*
 * Builds analytics events for card offer taps and reapply answers, and maps exceptions to
 * ErrorMessage values. Errors pass from toTrackConflictError, which singles out HTTP 409, to
 * toCashbackError, and the Composable toText renders the result.
 */
package app.cashback.routes

import analytics.AnalyticsEvent
import analytics.AnalyticsEventType
import analytics.AnalyticsKey
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.cashback.model.CardKind
import app.network.ApiException
import app.network.ApiFailure
import com.vffin.browsershell.R

// Событие нажатия на оффер карточки; позиция и поверхность «button»
// добавляются, только если позиция передана.
fun cardOfferTapEvent(
    offerId: Int,
    kind: CardKind?,
    tracked: Boolean,
    reason: String?,
    position: Int?,
): AnalyticsEvent =
    AnalyticsEvent(
        name = AnalyticsEventType.CARD_OFFER_TAPPED,
        parameters = buildMap<AnalyticsKey, Any> {
            // A null kind is reported as "server" rather than left out, so KIND is always present.
            put(AnalyticsKey.KIND, kind?.value ?: "server")
            put(AnalyticsKey.TRACKED, tracked)
            put(AnalyticsKey.OFFER_ID, offerId)
            // POSITION and SURFACE are added together or not at all; position 3 gives POSITION=3
            // and SURFACE="button".
            position?.let {
                put(AnalyticsKey.POSITION, it)
                put(AnalyticsKey.SURFACE, "button")
            }
            reason?.let { put(AnalyticsKey.REASON, it) }
        }
    )

/**
 * Always sends exactly four parameters; confirmed true gives OUTCOME "confirmed", false gives
 * "cancelled".
 */
fun cardReapplyEvent(
    offerId: Int,
    kind: CardKind,
    confirmed: Boolean,
    entryPoint: EntryPoint,
): AnalyticsEvent =
    AnalyticsEvent(
        name = AnalyticsEventType.CARD_REAPPLY_ANSWERED,
        parameters = mapOf(
            AnalyticsKey.OFFER_ID to offerId,
            AnalyticsKey.KIND to kind.value,
            AnalyticsKey.OUTCOME to if (confirmed) "confirmed" else "cancelled",
            AnalyticsKey.ENTRY_POINT to entryPoint.value,
        ),
    )

/**
 * True only for an ApiException whose status is 401; anything else gives false.
 */
fun Exception.isUnauthorized(): Boolean = this is ApiException && statusCode == 401

// Текст ошибки для UI: серверный — как есть, локальный — из строковых ресурсов.
@Composable
fun ErrorMessage.toText(): String = when (this) {
    is Server -> text
    is LocalRoute -> stringResource(textResId)
    else -> toString()
}

/**
 * An ApiException with status 409 gets the track-conflict text; every other exception, including
 * other statuses, goes through toCashbackError.
 */
fun Exception.toTrackConflictError(): ErrorMessage = if (this is ApiException && statusCode == 409) {
    LocalRoute(R.string.cashback_card_track_conflict)
} else {
    toCashbackError()
}

// Текст ApiFailure показываем как есть, всё прочее — общая ошибка связи.
fun Exception.toCashbackError(): ErrorMessage = when (this) {
    is ApiFailure -> Server(message.orEmpty())
    else -> LocalRoute(R.string.cashback_connection_error)
}

/** The helpers above under the qualified name their callers use. */
object CashbackHelpers {
    fun isUnauthorized(error: Exception): Boolean = error.isUnauthorized()

    @Composable
    fun toText(message: ErrorMessage): String = message.toText()
}
