/*
 * Each invocation asks the repository whether the stored account id and generation remain current.
 */
package app.purchase

private class RestoredPurchaseCheck(
    private val repository: PurchaseReportSync,
    private val accountId: Long,
    private val generation: Int
) : Function0<Boolean> {

    override fun invoke(): Boolean = repository.isCurrent(accountId, generation)
}
