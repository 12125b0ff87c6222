package app.bundle

import app.cashback3.PurchaseSyncService
import app.data.Repository
import app.purchase.PurchaseReportSync
import billing.GuestPurchaseTransfer
import model.Account

/**
 * Moves a guest's purchases over when the guest signs in: the purchase records and reports, then
 * the cashback account. The view-model factory fills the three fields after construction.
 */
class PurchaseBundle : GuestPurchaseTransfer {
    lateinit var repository: Repository
    internal lateinit var purchases: PurchaseReportSync
    lateinit var cashback: PurchaseSyncService

    override suspend fun transfer(previous: Account?, account: Account) {
        // Only a guest's data moves, and only to another account.
        if (previous == null || !previous.isAnonymous || previous.id == account.id) return
        purchases.bind(previous.id, account.id)
        cashback.migrateAccount(previous.id, account.id)
    }
}
