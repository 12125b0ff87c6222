package app.purchase

import android.content.Context

// The legacy purchase ledger of an account, kept before the purchase-records table: the
// SharedPreferences file "purchases-<accountId>", key "ledger", read through the app context.

private fun CoreModule.ledgerFile(accountId: Int) = context.getSharedPreferences("purchases-$accountId", Context.MODE_PRIVATE)

/** Removes the account's legacy ledger; throws IllegalStateException when the commit fails. */
fun CoreModule.clearForAccount(accountId: Int) {
    check(ledgerFile(accountId).edit().remove("ledger").commit())
}

/** Opens the account's legacy ledger file, so its first read does not wait on the disk. */
fun CoreModule.touchForAccount(accountId: Int) {
    ledgerFile(accountId)
}
