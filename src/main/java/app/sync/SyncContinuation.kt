/*
 * Runs one of five follow-up actions on an AppSession, chosen by case. Cases 0 and 2 claim a
 * reward with no account. Case 1 syncs settings. Case 3 resets chat and refresh for the current
 * account. Any other value reloads the profile cache and relaunches refresh.
 */
package app.sync

import app.cashback.model.AuthState
import app.network.ApiException
import kotlinx.coroutines.CancellationException

object SyncContinuation {
    internal suspend fun run(case: Int, owner: AppSession) {
        when (case) {
            0 -> {
                owner.featureFlags.repository.claimReward(null, null)
            }
            1 -> {
                try {
                    owner.settingsStore.sync()
                } catch (error: Exception) {
                    // Cancellation is rethrown so coroutine cancellation still propagates. Any
                    // other failure is swallowed.
                    if (error is CancellationException) {
                        throw error
                    }
                    // The session restarts only on a 401 for which expireIfCurrent accepts the
                    // error's cookie expiry.
                    if (error is ApiException && error.statusCode == 401 && owner.tokenStore.client.expireIfCurrent(error.cookieExpiry)) {
                        owner.startSession()
                    }
                }
            }
            2 -> {
                owner.featureFlags.repository.claimReward(null, AuthState.NEEDS_AUTH)
            }
            3 -> {
                owner.assistant.chat.replyJob?.cancel()
                owner.assistant.chat.stop()
                // The previous refresh is awaited first, so launchRefresh below never overlaps it.
                owner.refreshJob?.join()
                val account = owner.sessionStore.get().account.value
                // Without an account, nothing is claimed, cleared or relaunched.
                if (account != null) {
                    owner.featureFlags.repository.claimReward(account, null)
                    owner.remoteConfig.clear()
                    owner.launchRefresh()
                }
            }
            else -> {
                try {
                    owner.profileCache.store.reload()
                } catch (error: Exception) {
                    if (error is CancellationException) {
                        throw error
                    }
                }
                // Runs even when the reload failed.
                owner.launchRefresh()
            }
        }
    }
}
