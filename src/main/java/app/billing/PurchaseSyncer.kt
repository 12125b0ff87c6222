package app.billing

import app.purchase.PurchaseReportSync
import purchases.ScanResult
import purchases.WbOrdersInput

/**
 * Передаёт результат сканирования на синхронизацию покупок,
 * если в нём нет ошибки и есть хоть один признак покупки.
 */
class PurchaseSyncer(private val purchases: PurchaseReportSync) {
    suspend fun syncPurchases(result: ScanResult) {
        // Any single field counts as a purchase signal; all of them must be absent or false for
        // the result to be skipped.
        val hasSignal = result.purchase != null
            || result.paidOrderId != null
            || result.orders.isNotEmpty()
            || result.purchaseAttempt
            || result.trustedLateId != null
            || result.checkoutPage
            || result.scannedAmount != null
        // A scan error suppresses dispatch even when signals are present.
        if (!result.scanError && hasSignal) {
            purchases.dispatchSignal(result)
        }
    }

    /** A scan from the order-status check (OrderStatusChecker's verdict sink). */
    suspend fun submitScan(result: ScanResult) = syncPurchases(result)

    /** An orders payload from the order-status check (OrderStatusChecker's page sink). */
    suspend fun submitInput(input: WbOrdersInput) {
        purchases.deliverEvent(input)
    }
}
