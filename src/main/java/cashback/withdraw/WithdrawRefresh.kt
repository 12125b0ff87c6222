package cashback.withdraw

import app.cashback.routes.CashbackHelpers
import app.navigation.Navigator
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation

/**
 * The kind-24 branch of app/lambdas/MultiStateCoroutine (which stays out of the build: see README):
 * reloads the withdraw screen's data.
 */
class WithdrawRefresh(
    private val viewModel: CatalogViewModel,
    @Suppress("unused") private val completion: Continuation<*>?,
) : suspend (Any?) -> Unit {

    override suspend fun invoke(scope: Any?) {
        try {
            viewModel.navigation.refresh()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Same handling as for the cards screen: back on unauthorized, other errors ignored.
            if (CashbackHelpers.isUnauthorized(e)) (viewModel.storage.primary as Navigator).back()
        }
    }
}
