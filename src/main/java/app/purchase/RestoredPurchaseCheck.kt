package app.purchase

import functions.Action

/**
 * Reports whether this account and generation are still current for the repository.
 */
private class RestoredPurchaseCheck(
    private val repository: PurchaseReportSync,
    private val accountId: Long,
    private val generation: Int
) : Action<Boolean> {

    override fun invoke(): Boolean = PurchaseReportSync.isCurrent(repository, accountId, generation)
}
