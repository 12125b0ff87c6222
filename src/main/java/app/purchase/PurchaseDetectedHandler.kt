/*
 * Handles a detected purchase for this handler's account. It stops early when the session is busy
 * or the signed-in user is another account. Otherwise it logs a purchase event, an extra event on
 * a first purchase, and an order record when the domain maps to a known shop. A first purchase can
 * then trigger a cashback sync and an optional server cashback hint. Last, it adds one
 * congratulation entry per user and dedup key to the shared congrats store, under its lock.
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
import shops.ShopLookup
import text.DecimalParser
import text.StringUtils

private class PurchaseDetectedHandler(
    private val repository: PurchaseReportSync,
    private val account: Account
) {

    suspend fun collect(
        payload: PurchasePayload,
        isFirstPurchase: Boolean
    ) {
        // A busy session drops the purchase entirely: no analytics, cashback sync or
        // congratulation entry is produced.
        if (repository.session.getBusy()) {
            return
        }
        val currentUser = repository.session.getUser().getValue() ?: return
        // Purchases seen while another user is signed in are ignored, so this handler only reports
        // for its own account.
        if (currentUser.getId() != account.getId()) {
            return
        }
        repository.analytics.trackEvent(
            event = AnalyticsEvent(
                name = AnalyticsEvent2.PURCHASE_DETECTED,
                params = AnalyticsParams()
                    .put(AnalyticsKey.ORDER_REF, payload.getOrderRef())
                    .put(AnalyticsKey.DETECTOR, PurchaseReports.normalizePageType(payload.getSource()))
                    .put(AnalyticsKey.PAYMENT_STATE, PurchaseReports.normalizePaymentMethod(payload.getPaymentState()))
                    .also { params ->
                        val shop = PurchaseReports.findShopName(payload)
                        // SHOP is added only when a name is found, so unknown shops leave the key
                        // out.
                        if (shop != null) {
                            params.put(AnalyticsKey.SHOP, shop)
                        }
                    }
                    .build()
            )
        )
        if (isFirstPurchase) {
            // HAS_AMOUNT is true only when the amount parses to a finite number, and AMOUNT is
            // added under the same rule just below, so the two keys agree.
            repository.analytics.trackEvent(
                event = AnalyticsEvent(
                    name = AnalyticsEvent2.FIRST_PURCHASE_DETECTED,
                    params = AnalyticsParams()
                        .put(
                            AnalyticsKey.HAS_AMOUNT,
                            DecimalParser.parseNumber(payload.getAmount())
                                ?.takeIf { value -> value.toDouble().isFinite() } != null
                        )
                        .also { params ->
                            val amount = DecimalParser.parseNumber(payload.getAmount())
                                ?.takeIf { value -> value.toDouble().isFinite() }
                            if (amount != null) {
                                params.put(AnalyticsKey.AMOUNT, amount.toDouble())
                            }
                        }
                        .put(AnalyticsKey.DETECTOR, PurchaseReports.normalizePageType(payload.getSource()))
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
        // Only domains that ShopLookup recognises get an order record; other purchases still get
        // the analytics events above.
        val shopInfo = ShopLookup.lookup(payload.getDomain())
        if (shopInfo != null) {
            // Negative or unparsable amounts become 0.00, and others are rounded half-up to two
            // decimals, e.g. 12.345 gives 12.35 and -5 gives 0.00.
            val amount = DecimalParser.parseBigDecimal(payload.getAmount())
                ?.takeIf { value -> value.signum() >= 0 }
                ?.setScale(2, RoundingMode.HALF_UP)
                ?: BigDecimal.ZERO.setScale(2)
            // Anything but a three-letter code (or the legacy "RUR") falls back to roubles
            val currency = StringUtils.orEmpty(payload.getCurrency())
                .toString()
                .uppercase(Locale.ROOT)
                .takeIf { value -> value.length == 3 && value.all { it.isLetter() } && value != "RUR" }
                ?: "RUB"
            repository.analytics.trackOrder(
                order = Purchase(
                    orderId = payload.getOrderRef(),
                    shop = shopInfo,
                    totalAmount = amount,
                    currency = currency,
                    utmMedium = PurchaseReports.normalizePageType(payload.getSource()),
                    utmContent = PurchaseReports.normalizePaymentMethod(payload.getPaymentState())
                )
            )
        }
        if (isFirstPurchase) {
            val amount = DecimalParser.parseBigDecimal(payload.getAmount())
            // The sync is skipped only for a parsed amount below Constants.MIN_AMOUNT; an
            // unparsable amount still syncs.
            if (amount == null || amount.compareTo(Constants.MIN_AMOUNT) >= 0) {
                repository.cashback.syncFirstPurchase(currentUser.getId())
            }
        }
        val currentCashbackState = repository.cashback.getState().getValue()
        // A hint is set only for a guest whose state has guest purchase reporting off, on a first
        // purchase of at least 200, where an unparsable amount counts as zero. It then takes the
        // FIRST_PURCHASE task value, or 200 when there is no such task or no value.
        val serverCashbackHint = if (
            account.isGuest() &&
            !currentCashbackState.getGuestPurchaseReportingEnabled() &&
            isFirstPurchase &&
            (DecimalParser.parseBigDecimal(payload.getAmount()) ?: BigDecimal.ZERO) >= BigDecimal.valueOf(200)
        ) {
            currentCashbackState.getTasks()
                .firstOrNull { setting ->
                    setting.getKey() == "FIRST_PURCHASE"
                }
                ?.getValue() ?: BigDecimal.valueOf(200)
        } else {
            null
        }
        // The duplicate check and the append run under one lock, so concurrent callers that take
        // the same lock cannot both add an entry for one user and dedup key.
        synchronized(repository.congrats) {
            if (
                repository.congrats.items.any { congrats ->
                    congrats.accountId == currentUser.getId() &&
                        congrats.orderKey == payload.getDedupKey()
                }
            ) {
                return@synchronized
            }
            // The server amount starts as null; only the local estimate, built from the amount
            // text and an https URL of the domain, and the optional hint are filled in here.
            repository.congrats.items += PurchaseCongrats(
                accountId = currentUser.getId(),
                orderKey = payload.getDedupKey(),
                domain = payload.getDomain(),
                estimatedCashbackAmount = repository.ledger.estimate(
                    amountText = payload.getAmount(),
                    url = "https://" + payload.getDomain()
                ),
                serverCashbackAmount = null,
                serverCashbackHintAmount = serverCashbackHint
            )
            // updateState runs only after a new entry is added; a duplicate returns early without
            // it.
            repository.congrats.updateState()
        }
    }
}
