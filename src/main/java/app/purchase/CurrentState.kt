/*
 * An immutable account record whose toString prints it as "Current(...)" rather than by class
 * name.
 */
package app.purchase

import purchases.PurchaseProcessor

data class CurrentState(
    val accountId: Int,
    val anonymous: Boolean,
    val ledger: PurchaseProcessor,
) {
    override fun toString(): String =
        "Current(accountId=$accountId, anonymous=$anonymous, ledger=$ledger)"
}
