package app.orchestration

import app.data.Repository
import app.sync.AccountDataCleaner
import java.util.concurrent.CancellationException

/**
 * The profile's account deletion (ServiceFactory2 index 17): the account is deleted on the server,
 * then the deleted user's local data is wiped by [cleaner] (purchase records, purchase flows, order
 * refresh marks, cashback markers, card applications, push registration, chats).
 */
class PurchaseOrchestrator(
    private val repository: Repository,
    private val cleaner: AccountDataCleaner,
) {
    /** A failure other than cancellation is returned, not thrown, so the screen can show it. */
    suspend fun deleteAccount(): Result<Unit> = try {
        val userId = repository.currentUser().id
        repository.deleteAccount()
        cleaner.runCleanup(userId)
        Result.success(Unit)
    } catch (exception: CancellationException) {
        throw exception
    } catch (exception: Exception) {
        Result.failure(exception)
    }
}
