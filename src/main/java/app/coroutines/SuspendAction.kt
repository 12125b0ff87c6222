package app.coroutines

import app.cashback.model.CashbackState
import cashback.tasks.ui.TasksViewModel
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.update

/**
 * Suspend lambda that runs one of several bodies, selected by [kind]; [owner] is the view model
 * that built it. Kind 19 is TasksViewModel's settings collector: the argument is the new cashback
 * state, which replaces the screen's data and the route's task.
 */
class SuspendAction(
    private val owner: Any?,
    @Suppress("unused") private val completion: Continuation<*>?,
    private val kind: Int,
) : suspend (Any?) -> Unit {

    override suspend fun invoke(value: Any?) {
        when (kind) {
            19 -> {
                val viewModel = owner as TasksViewModel
                val settings = value as CashbackState
                // The route's task is the one of that kind, once the state lists it.
                viewModel.state.update { state -> state.copy(data = settings, task = settings.tasks.firstOrNull { it.kind == viewModel.kind }) }
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }
}
