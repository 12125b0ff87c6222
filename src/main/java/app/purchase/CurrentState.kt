package app.purchase

import purchases.LedgerEntry

data class CurrentState(
    val accountId: Int,
    val anonymous: Boolean,
    val ledger: LedgerEntry,
) {
    /**
     * Prints the same three fields, labelled "Current".
     */
    override fun toString(): String =
        "Current(accountId=$accountId, anonymous=$anonymous, ledger=$ledger)"
}
