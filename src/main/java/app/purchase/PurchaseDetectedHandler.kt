/*
 * Handles a detected purchase for one account: it sends analytics events, reports an order for
 * known shops, may start a first-purchase cashback sync, and queues a congratulation entry. The
 * single suspend method collect runs these steps in a fixed order. It returns early if the session
 * is busy, there is no user, or the user is not the account given to this handler. The congrats
 * list is the shared state, and it is changed only while holding a lock on it.
 */
package app.purchase

import model.Account
import analytics.AnalyticsEvent
import analytics.AnalyticsEvent2
import analytics.AnalyticsKey
import analytics.Purchase
import app.cashback.model.Constants
import app.purchase.report.PurchaseReports
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import params.AnalyticsParams
import purchases.PurchaseCongrats
import purchases.PurchasePayload
import analytics.ShopInfo

internal class PurchaseDetectedHandler(
    private val repository: PurchaseReportSync,
    private val account: Account
) {

    suspend fun collect(
        payload: PurchasePayload,
        isFirstPurchase: Boolean
    ) {
        // A busy session drops the purchase entirely; no event, order or congratulation is
        // recorded.
        if (repository.session.busy) {
            return
        }
        // A missing user, or a user whose id differs from the handler's account, also ends the
        // call silently.
        val currentUser = repository.session.user.value ?: return
        if (currentUser.id != account.id) {
            return
        }
        repository.analytics.trackEvent(
            event = AnalyticsEvent(
                name = AnalyticsEvent2.PURCHASE_DETECTED,
                parameters = AnalyticsParams()
                    .put(AnalyticsKey.ORDER_REF, payload.orderRef)
                    .put(AnalyticsKey.DETECTOR, PurchaseReports.normalizePageType(payload.source))
                    .put(AnalyticsKey.PAYMENT_STATE, PurchaseReports.normalizePaymentMethod(payload.paymentState))
                    .also { params ->
                        val shop = PurchaseReports.findShopName(payload)
                        // The shop parameter is added only when a shop name is found, so events
                        // can lack it.
                        if (shop != null) {
                            params.put(AnalyticsKey.SHOP, shop)
                        }
                    }
                    .build()
            )
        )
        // HAS_AMOUNT is true only if the amount parses to a finite double, and AMOUNT is then sent
        // too; "NaN" or "Infinity" parse but are rejected, giving false and no AMOUNT.
        if (isFirstPurchase) {
            repository.analytics.trackEvent(
                event = AnalyticsEvent(
                    name = AnalyticsEvent2.FIRST_PURCHASE_DETECTED,
                    parameters = AnalyticsParams()
                        .put(
                            AnalyticsKey.HAS_AMOUNT,
                            payload.amount.toDoubleOrNull()
                                ?.takeIf { value -> value.toDouble().isFinite() } != null
                        )
                        .also { params ->
                            val amount = payload.amount.toDoubleOrNull()
                                ?.takeIf { value -> value.toDouble().isFinite() }
                            if (amount != null) {
                                params.put(AnalyticsKey.AMOUNT, amount.toDouble())
                            }
                        }
                        .put(AnalyticsKey.DETECTOR, PurchaseReports.normalizePageType(payload.source))
                        .also { params ->
                            val shop = PurchaseReports.findShopName(payload)
                            if (shop != null) {
                                params.put(AnalyticsKey.SHOP, shop)
                            }
                        }
                        .build()
                )
            )
        }
        // Only domains that ShopInfo.lookup recognises produce an order report.
        val shopInfo = ShopInfo.lookup(payload.domain)
        if (shopInfo != null) {
            // Negative or unparseable amounts become 0.00; otherwise two decimals, rounded half
            // up, so "12.345" becomes 12.35.
            val amount = payload.amount.toBigDecimalOrNull()
                ?.takeIf { value -> value.signum() >= 0 }
                ?.setScale(2, RoundingMode.HALF_UP)
                ?: BigDecimal.ZERO.setScale(2)
            // Anything but a three-letter code (or the legacy "RUR") falls back to roubles
            val currency = payload.currency.orEmpty()
                .toString()
                .uppercase(Locale.ROOT)
                .takeIf { value -> value.length == 3 && value.all { it.isLetter() } && value != "RUR" }
                ?: "RUB"
            // The currency sent is uppercased, so "eur" is sent as "EUR", while "rur", "us" or
            // "12$" are sent as "RUB".
            repository.analytics.trackOrder(
                order = Purchase(
                    analyticsOrderId = payload.orderRef,
                    shop = shopInfo,
                    amount = amount,
                    currency = currency,
                    source = PurchaseReports.normalizePageType(payload.source),
                    paymentState = PurchaseReports.normalizePaymentMethod(payload.paymentState)
                )
            )
        }
        if (isFirstPurchase) {
            val amount = payload.amount.toBigDecimalOrNull()
            // An unparseable amount still triggers the sync; a parsed one must be at least
            // Constants.MAX_AMOUNT.
            if (amount == null || amount.compareTo(Constants.MAX_AMOUNT) >= 0) {
                // The sync is keyed by the current user's id, which equals account.id here.
                repository.cashback.syncFirstPurchase(currentUser.id)
            }
        }
        val currentCashbackState = repository.cashback.state.value
        // A hint is set only for a guest account with guest reporting off, on a first purchase of
        // at least 200; an unparseable amount counts as 0. BigDecimal >= uses compareTo, so
        // "200.00" qualifies.
        val serverCashbackHint = if (
            account.isGuest &&
            !currentCashbackState.guestPurchaseReportingEnabled &&
            isFirstPurchase &&
            (payload.amount.toBigDecimalOrNull() ?: BigDecimal.ZERO) >= BigDecimal.valueOf(200)
        ) {
            // The reward comes from the first FIRST_PURCHASE task; it falls back to 200 when no
            // such task exists or its rewardRub is null.
            currentCashbackState.tasks
                .firstOrNull { setting ->
                    setting.kind == "FIRST_PURCHASE"
                }
                ?.rewardRub ?: BigDecimal.valueOf(200)
        } else {
            null
        }
        // Holding the lock makes the duplicate check and the append one step for callers locking
        // the same object.
        synchronized(repository.congrats) {
            if (
                repository.congrats.items.any { congrats ->
                    congrats.accountId == currentUser.id &&
                        congrats.orderKey == payload.dedupKey
                }
            ) {
                // The same account and dedupKey seen again adds nothing and skips updateState.
                return@synchronized
            }
            // The estimate takes the raw amount text and a URL built from the domain; serverBonus
            // always starts null.
            repository.congrats.items += PurchaseCongrats(
                accountId = currentUser.id,
                orderKey = payload.dedupKey,
                domain = payload.domain,
                estimate = repository.ledger.calculateReward(
                    priceText = payload.amount,
                    purchaseUrl = "https://" + payload.domain
                ),
                serverBonus = null,
                guestBonus = serverCashbackHint
            )
            // State is refreshed only after an entry was added.
            repository.congrats.updateState()
        }
    }
}
