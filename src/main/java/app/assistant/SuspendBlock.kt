package app.assistant

import app.cashback.model.CashbackState
import app.cashback.routes.CashbackHelpers
import app.navigation.Navigator
import app.state.MarketplaceState
import app.state.StateViewModel
import cashback.tasks.ui.TasksViewModel
import cashback.withdraw.CatalogViewModel
import cashback.withdraw.WithdrawUiState
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Suspend lambda that runs one of several bodies, selected by [kind]; [owner] is the view model
 * that built it. As a settings collector (kinds 14 and 20) the argument is the new cashback state;
 * launched (kind 23) it is the coroutine scope and is not read.
 */
class SuspendBlock(
    private val owner: Any?,
    @Suppress("unused") private val completion: Continuation<*>?,
    private val kind: Int,
) : suspend (Any?) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(value: Any?) {
        when (kind) {
            14 -> {
                // The marketplace list stays as it is; only the account's connections follow the
                // settings.
                val viewModel = owner as StateViewModel
                val settings = value as CashbackState
                (viewModel.state as MutableStateFlow<MarketplaceState>).update {
                    it.copy(connections = settings.marketplaceConnections)
                }
            }
            20 -> {
                val viewModel = owner as CatalogViewModel
                val settings = value as CashbackState
                (viewModel._state as MutableStateFlow<WithdrawUiState>).update { it.copy(data = settings) }
            }
            23 -> {
                // Reloads the tasks; only an unauthorized error leaves the screen, every other
                // failure is dropped (as for the cards and withdraw screens).
                val viewModel = owner as TasksViewModel
                try {
                    viewModel.taskRepository.refresh()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    if (CashbackHelpers.isUnauthorized(e)) (viewModel.navigator.primary as Navigator).back()
                }
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }
}
