/*
 * Runs one account reassignment on the DAO, with both account ids fixed at construction.
 */
package app.purchase

class RecordReassignContinuation(
    private val dao: PurchaseRecordDao,
    private val fromAccountId: Int,
    private val toAccountId: Int
) {
    suspend operator fun invoke() {
        dao.reassignAccount(fromAccountId, toAccountId)
    }
}
