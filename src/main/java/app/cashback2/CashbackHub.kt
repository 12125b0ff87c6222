package app.cashback2

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.cashback.model.FirstPurchaseBonusMarkers
import app.cashback.routes.ComposeMail
import app.cashback.routes.ErrorMessage
import app.data.Repository
import app.lambdas.SessionStore
import java.math.BigDecimal
import java.util.Collections
import java.util.WeakHashMap
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import model.Account

// The members the cashback hub's files call on its view model and its collaborators.

/** Marks a first-purchase task that was seen pending (the stored "awaiting" flag). */
internal val FirstPurchaseBonusMarkers.pendingSeen: Boolean get() = awaiting

/** The cap-wait congratulation was shown (the stored "capShown" flag). */
internal val FirstPurchaseBonusMarkers.capWaitShown: Boolean get() = capShown

internal fun FirstPurchaseBonusMarkers.copy(
    pendingSeen: Boolean = awaiting,
    capWaitShown: Boolean = capShown,
    creditedShown: Boolean = this.creditedShown,
) = FirstPurchaseBonusMarkers(pendingSeen, capWaitShown, creditedShown)

/** What a guest's purchases brought into the account at sign-in (the account's "absorbed" summary). */
class PendingProgress(val ordersInTransit: Int?, val pendingCashback: BigDecimal?, val creditedCashback: BigDecimal?)

private val shownProgress: MutableSet<Account> = Collections.newSetFromMap(WeakHashMap())

/** The signed-in account's absorbed summary until it was shown once; setting null marks it shown. */
internal var Repository.pendingProgress: PendingProgress?
    get() {
        val account = user.value ?: return null
        if (account in shownProgress) return null
        val summary = account.absorbed as? JsonObject ?: return null
        fun amount(key: String) = summary[key]?.jsonPrimitive?.content?.toBigDecimalOrNull()
        return PendingProgress(summary["ordersInTransit"]?.jsonPrimitive?.intOrNull, amount("pendingCashback"), amount("creditedCashback"))
    }
    set(value) {
        if (value == null) user.value?.let { shownProgress += it }
    }

/** Roubles with non-breaking spaces between digit groups, fraction dropped ("1 234 567 ₽"). */
internal fun BigDecimal.formatRubles(): String {
    val grouped = toBigInteger().toString().reversed().chunked(3).joinToString("\u00a0").reversed()
    return "$grouped\u00a0\u20bd"
}

/** A 401 from the cashback backend: the user signs in again. */
internal fun SessionStore.onUnauthorized() = showLoginError()

internal fun SessionStore.handleUnauthorized() = onUnauthorized()

/** The card-offer eligibility check the card sheet's reapply runs. */
internal val CashbackViewModel.openCardOfferAction get() = cashbackService

internal fun CashbackViewModel.onCalendarTick(tick: CalendarTick) = onEvent(tick)

/** Shows [message] in the hub's banner. */
internal fun CashbackViewModel.showEffect(message: ErrorMessage) = uiState.update { it.copy(message = message) }

/** Reloads the hub's data (first show and each return to the screen). */
fun CashbackViewModel.refreshData() = refresh(pull = false)

/** Runs a one-time effect of the hub: a support mail opens the mail app, or reports that there is none. */
fun CashbackViewModel.handleEffect(context: Context, effect: ComposeMail) {
    try {
        context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(effect.uri)))
    } catch (e: ActivityNotFoundException) {
        onEvent(MailAppMissing)
    }
}
