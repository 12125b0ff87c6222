/*
 * Runs a follow-up step for an AppSession in the given scope. Case 0 cancels the refresh job,
 * launches a reward claim marked as needing auth and clears remote config. Other cases act on an
 * Event.
 */
package app.sync

import assistant.Event
import assistant.Idle
import assistant.Message3
import app.cashback.model.AuthState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object ResultHandlerContinuation {
    internal fun CoroutineScope.run(case: Int, owner: AppSession, value: Any?) {
        when (case) {
            0 -> {
                owner.refreshJob?.cancel()
                launch {
                    owner.featureFlags.repository.claimReward(null, AuthState.NEEDS_AUTH)
                }
                owner.remoteConfig.clear()
            }
            else -> {
                // Event subtypes other than Message3 and Idle take no action.
                when (val event = value as Event) {
                    is Message3 -> owner.noticeBoard.show(event.text)
                    Idle -> owner.startSession()
                }
            }
        }
    }
}
