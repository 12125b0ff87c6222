package billing

import model.Account

/** Moves what a guest recorded on this device over to the account that signed in. */
fun interface GuestPurchaseTransfer {
    suspend fun transfer(previous: Account?, account: Account)
}
