package app.bundle

import app.cashback3.PurchaseSyncService
import app.data.Repository
import app.purchase.PurchaseReportSync
import billing.GuestPurchaseTransfer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import model.Account

/**
 * Moves a guest's purchases over when the guest signs in: the purchase records and reports, then
 * the cashback account. The view-model factory fills the fields after construction.
 */
class PurchaseBundle : GuestPurchaseTransfer {
    lateinit var repository: Repository
    internal lateinit var purchases: PurchaseReportSync
    lateinit var cashback: PurchaseSyncService
    /** The app scope, where the cashback data is reloaded once the sign-in has let go of the session. */
    lateinit var scope: CoroutineScope

    override suspend fun transfer(previous: Account?, account: Account) {
        // The cashback data follows the signed-in account (the account cache drops the previous
        // one's); it waits for the session, which the sign-in holds while this runs.
        scope.launch { cashback.refresh(force = false) }
        // Only a guest's data moves, and only to another account.
        if (previous == null || !previous.isAnonymous || previous.id == account.id) return
        purchases.bind(previous.id, account.id)
        cashback.migrateAccount(previous.id, account.id)
    }
}
