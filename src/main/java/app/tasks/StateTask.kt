package app.tasks

import app.data.query.CodeViewModel
import kotlinx.coroutines.flow.update
import model.PendingVerification

/**
 * One collector body standing for several screens' state updates, chosen by [kind]; [owner] is the
 * view model the chosen branch updates.
 */
class StateTask(
    private val owner: Any?,
    private val kind: Int,
) : suspend (Any?) -> Unit {

    override suspend fun invoke(value: Any?) {
        when (kind) {
            3 -> {
                // The code screen follows the pending verification: its email, code length and
                // when a new code may be asked for. With none pending the state stays as it is.
                val pending = value as PendingVerification? ?: return
                (owner as CodeViewModel).uiState.update {
                    it.copy(
                        email = pending.email,
                        length = pending.codeLength,
                        resendAt = maxOf(it.resendAt, pending.newCodeCanBeRequestedAt),
                    )
                }
            }
        }
    }
}
