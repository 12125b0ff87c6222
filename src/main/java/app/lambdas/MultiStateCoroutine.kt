/*
 * Runs one of twenty-nine suspend bodies behind a single suspend function type; the `caseIndex`
 * given at construction picks the body. Each body casts `receiver` to the type it needs and works
 * on it: animations, view-model refreshes, logout, preference edits and long-running flow
 * collection. `argument` only matters to the bodies that build a step or a preferences file name
 * from it. Most bodies return Unit, but cases 21, 22 and 28 return a computed value. Bodies that
 * catch exceptions rethrow cancellation first, so they catch only real failures.
 */
package app.lambdas

import analytics.AnalyticsEvent
import analytics.AnalyticsEvent2
import analytics.AnalyticsKey
import android.widget.Magnifier
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.animateTo
import androidx.compose.animation.core.spring
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameMillis
import androidx.datastore.preferences.core.edit
import app.assistant.SuspendBlock
import app.browser2.CashbackViewModel
import app.cards.state.CardsViewModel
import app.cashback.routes.CashbackHelpers
import app.assistant2.AssistantChatImporter
import app.assistant2.ChatHistoryRepository
import app.assistant2.ChatViewModel
import app.data.query.CodeViewModel
import app.navigation.SignInRoute
import app.network.ApiFailure
import app.observe.StateObserver
import app.onboarding2.OnboardingStep
import app.onboarding2.OnboardingViewModel
import app.prefs.OnboardingPreferences
import app.prefs.PreferencesReader
import app.purchase.PageSync
import app.screen.Screen
import app.shell.support.DrawParams
import app.ui3.UiNode
import app.webview.PullRefreshState
import app.webview.ToggleContinuation
import auth.AuthErrors
import auth.AuthFailureMapper
import auth.Failure
import auth.RateLimited
import cashback.tasks.ui.TasksViewModel
import cashback.withdraw.CashbackWithdrawViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import notifications.PermissionPromptViewModel
import profile.ProfileViewModel
import session.SessionRepository

/**
 * Coroutine lambda that runs one of several suspend bodies, selected by [caseIndex].
 */
class MultiStateCoroutine(
    private val receiver: Any?,
    private val argument: Int,
    private val caseIndex: Int,
) : suspend (Any?) -> Any? {

    /**
     * Sets `argument` to 0, for the bodies that never read it; only cases 9 and 11 use it.
     */
    constructor(receiver: Any?, caseIndex: Int) : this(receiver, 0, caseIndex)

    @OptIn(ExperimentalCoroutinesApi::class)
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: Any?): Any? {
        // Each branch casts `receiver` without checking it, so a receiver of the wrong type for
        // its `caseIndex` throws ClassCastException. Any index outside 0..28, negatives included,
        // goes to the final `else`.
        when (caseIndex) {
            0 -> {
                val state = (receiver as ToggleContinuation).animationState as AnimationState<Float, AnimationVector1D>
                // Springs the float state back to 0 with stiffness 400. It settles once within the
                // 0.5 visibility threshold, and `true` is passed as the sequentialAnimation flag.
                state.animateTo(0f, spring(stiffness = 400f, visibilityThreshold = 0.5f), true, md.e0_2(3))
                return Unit
            }
            1 -> {
                val l = receiver as CodeViewModel
                try {
                    try {
                        val emailResult = l.codeRepository.sendCode(l.uiState.value.email)
                        // When the repository reports `resent`, this counts as a failed request
                        // with reason "resend_cooldown" and returns early. `rateLimited` is left
                        // as is, but the `finally` below still clears `isLoading`.
                        if (emailResult.resent) {
                            l.navigator.send(AnalyticsEvent(AnalyticsEvent2.EMAIL_CODE_REQUEST_FAILED, mapOf(AnalyticsKey.REASON to "resend_cooldown", AnalyticsKey.IS_RESEND to true)))
                            return Unit
                        }

                        l.navigator.send(AnalyticsEvent(AnalyticsEvent2.EMAIL_CODE_RESENT, emptyMap()))
                        // Compare-and-set loop: it rereads the state and retries whenever another
                        // writer changed it between the read and the write, so a concurrent update
                        // is never overwritten.
                        while (true) {
                            val value = l.uiState.value
                            if (l.uiState.compareAndSet(value, value.copy(rateLimited = false))) break
                        }
                        return Unit
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so the generic handler below doesn't report a
                        // cancelled job as a code-request failure.
                        throw e
                    } catch (e: Exception) {
                        // The exception is mapped to a failure reason, with the current wall-clock
                        // milliseconds passed along to the mapper.
                        val reason = AuthFailureMapper.fromException(e, false, System.currentTimeMillis())
                        val failure = Failure(reason)
                        l.navigator.send(AnalyticsEvent(AnalyticsEvent2.EMAIL_CODE_REQUEST_FAILED, mapOf(AnalyticsKey.REASON to AuthErrors.reasonKey(reason), AnalyticsKey.IS_RESEND to true)))
                        // Only a RateLimited reason has a `retryAt`; when present it is also saved
                        // in the state handle under the key "retryAt".
                        val retryAt = (reason as? RateLimited)?.retryAt
                        if (retryAt != null) {
                            l.stateHandle.store(retryAt, "retryAt")
                        }
                        while (true) {
                            val value = l.uiState.value
                            // `failure` is always set, but `resendAt` changes only when the
                            // failure carried a retry time. For a non-rate-limit error, the
                            // earlier `resendAt` stays.
                            val next = value.copy(resendAt = retryAt ?: value.resendAt, failure = failure)
                            if (l.uiState.compareAndSet(value, next)) break
                        }
                        return Unit
                    }
                } finally {
                    // The `finally` runs on every exit path, including the early returns and
                    // cancellation, so loading is never left on.
                    while (true) {
                        val s2 = l.uiState.value
                        if (l.uiState.compareAndSet(s2, s2.copy(isLoading = false))) break
                    }
                }
            }
            2 -> {
                // Waits 15000 ms (15 s) and then closes the tooltip with reason "timeout". If the
                // coroutine is cancelled during the delay, the tooltip is not closed here.
                delay(15000L)
                (receiver as CashbackViewModel).closeTooltip("timeout")
                return Unit
            }
            3 -> {
                val node = receiver as e2.k0_2
                with(node.q) { node.invoke() }
                return Unit
            }
            4 -> {
                val observer = receiver as StateObserver
                val changes = snapshotFlow(androidx.lifecycle.n0_2(9, observer))
                // `mapLatest` cancels the work on the previous snapshot value as soon as a new one
                // is emitted, so only the newest value is fully processed.
                changes.mapLatest(af.w_2(observer, null, 14)).collect(e6.j_2(0, observer))
                return Unit
            }
            5 -> {
                (receiver as Flow<*>).collect()
                return Unit
            }
            6 -> {
                val params = receiver as DrawParams
                // `coroutineScope` returns only after the block and every child it launches have
                // finished.
                coroutineScope(af.t_2(params, null, 13))
                return Unit
            }
            7 -> {
                val screen = receiver as Screen
                val seen = l.e0_2()
                screen.interactionSource.interactions.collect(ec.y_2(3, seen, screen))
            }
            8 -> {
                val k = receiver as PermissionPromptViewModel
                k.statusStore.refreshStatus()
                return Unit
            }
            9 -> {
                (receiver as (OnboardingStep) -> Unit).invoke(OnboardingStep(argument))
                return Unit
            }
            10 -> {
                val onboarding = receiver as OnboardingViewModel
                (onboarding.statusStore.source as OnboardingPreferences).dataStore.edit(b4.o_2(2, 2, null))
                onboarding.navigation.navigator.navigate(SignInRoute)
                return Unit
            }
            11 -> {
                val store = (receiver as PageSync).ledgerStore
                // The file name is built from `argument`, e.g. 7 gives "purchases-7", opened with
                // mode 0 (private). `commit` writes synchronously and returns false on failure,
                // which `check` turns into an IllegalStateException.
                check(store.context.getSharedPreferences("purchases-" + argument, 0).edit().remove("ledger").commit())
                return Unit
            }
            12 -> {
                o.z0_2.l(receiver as o.z0_2)
                return Unit
            }
            13 -> {
                val scrollState = receiver as ScrollState
                // Animates the scroll position to `maxValue`, the end of the content.
                scrollState.animateScrollTo(scrollState.maxValue)
                return Unit
            }
            14 -> {
                val s = receiver as CardsViewModel
                try {
                    s.repository.refresh()
                    return Unit
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Only unauthorized errors react, by navigating back; every other failure is
                    // swallowed and the body returns normally.
                    if (CashbackHelpers.isUnauthorized(e)) s.navigator.back()
                    return Unit
                }
            }
            15 -> {
                val v = receiver as ProfileViewModel
                // Stays null when logout succeeds. Otherwise it holds the ApiFailure's user
                // message, falling back to the exception's own message.
                val errorMessage: String? = try {
                    // A failed lookup still logs out, only without the analytics event
                    val undelivered: Int? = try {
                        val userId = v.userId
                        // A missing user id counts as 0 undelivered purchases, so the LOGGED_OUT
                        // event is still sent.
                        if (userId != null) v.purchaseStore.countUndelivered(userId) else 0
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        null
                    }
                    if (undelivered != null) {
                        v.analytics.send(AnalyticsEvent(AnalyticsEvent2.LOGGED_OUT, mapOf(AnalyticsKey.UNDELIVERED_PURCHASES to undelivered, AnalyticsKey.TRIGGER to "user")))
                    }
                    // Logout is attempted whether or not the analytics event went out; its failure
                    // is caught by the outer handler.
                    v.session.logout()
                    null
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    (e as? ApiFailure)?.userMessage ?: e.message
                }
                val navigation = v.navigation
                // The back stack resets to sign-in whatever the logout outcome, and the message is
                // then launched in the messages' own scope instead of this coroutine.
                navigation.navigator.resetTo(SignInRoute)
                val messages = navigation.messages
                messages.scope.launch(block = af.t_2(messages, errorMessage, null, 10))
                return Unit
            }
            16 -> {
                val firstRef = kotlin.jvm.internal.v_2()
                val secondRef = kotlin.jvm.internal.v_2()
                val thirdRef = kotlin.jvm.internal.v_2()
                val node = receiver as q.a0_2
                node.o.a.collect(f0.b0_2(firstRef, secondRef, thirdRef, node, 2))
            }
            17 -> {
                q8.b_2.g(receiver as q.f0_2, null)
                return Unit
            }
            18 -> {
                val t = receiver as q.t0
                // Loops with no exit condition, so it ends only through cancellation or an
                // exception. Each pass suspends in `receive`, then, when `t.t` is set, waits for
                // the next frame before calling `update` on the Magnifier.
                while (true) {
                    t.y?.receive()
                    if (t.t != null) {
                        withFrameMillis(md.e0_2(29))
                        t.t?.let { (it.magnifier as Magnifier).update() }
                    }
                }
            }
            19 -> {
                val s = receiver as ChatViewModel
                (s.history as ChatHistoryRepository).dataStore.edit(b4.o_2(2, 3, null))
                return Unit
            }
            20 -> {
                (receiver as AssistantChatImporter).importHistory()
                return Unit
            }
            21 -> {
                val channel = (receiver as s.y0_2).f as Channel<*>
                // Returns whatever the scoped block produces, after all of its children have
                // completed.
                return coroutineScope(l2.u2_2(channel, null, 14))
            }
            22 -> {
                val state = receiver as PullRefreshState
                // Suspends until the snapshot flow emits a value that the predicate accepts, then
                // returns that first match.
                return snapshotFlow(dg.e_2(state, 2)).first(sd.e_2(2, null))
            }
            23 -> {
                val r = receiver as TasksViewModel
                try {
                    r.repository.refresh()
                    return Unit
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Same pattern as the cards refresh: unauthorized goes back, other failures
                    // are ignored.
                    if (CashbackHelpers.isUnauthorized(e)) r.navigator.back()
                    return Unit
                }
            }
            24 -> {
                val m = receiver as CashbackWithdrawViewModel
                try {
                    m.repository.refresh()
                    return Unit
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Same handling for the withdraw screen's repository.
                    if (CashbackHelpers.isUnauthorized(e)) m.navigator.back()
                    return Unit
                }
            }
            25 -> {
                (receiver as UiNode).animatable.animateTo(0f)
                return Unit
            }
            26 -> {
                (receiver as Animatable<Float, AnimationVector1D>).animateTo(0f)
                return Unit
            }
            27 -> {
                (receiver as SuspendBlock).invoke()
                return Unit
            }
            28 -> {
                val data = (receiver as PreferencesReader).storage.dataStore.data
                val preferences = data.firstOrNull()
                // Returns every stored preference as a map. If the data flow completes without
                // emitting, `firstOrNull` yields null and an empty map is returned.
                return preferences?.asMap() ?: emptyMap<Any, Any>()
            }
            else -> {
                (receiver as SessionRepository).refreshSession()
                return Unit
            }
        }
    }
}
