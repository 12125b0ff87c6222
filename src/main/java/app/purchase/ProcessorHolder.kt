package app.purchase

import purchases.PurchaseProcessor

/** The processor PurchaseReportSync picked for [accountId], with the account's guest flag. */
class ProcessorHolder(
    val accountId: Int,
    val isGuest: Boolean,
    val processor: PurchaseProcessor,
)
