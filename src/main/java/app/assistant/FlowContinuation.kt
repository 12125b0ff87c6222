/*
 * Runs the suspending steps behind view models, the main activity and UI nodes. The email sign-in
 * flows call the API, track analytics events, save any rate-limit retry time and write errors into
 * a ui state, clearing their busy flag in a finally block. The store helpers read a start state on
 * the store's own context and then stream later values, or queue a transform message and wait for
 * its acknowledgement. The rest run UI work: queueing bring-into-view requests, forwarding press
 * and drag input, following snapshot state and completing futures.
 */
@file:Suppress("UNCHECKED_CAST")

package app.assistant

import account.Blocked
import analytics.AnalyticsEvent
import analytics.AnalyticsKey
import analytics.Environment
import analytics.TrackedEvent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import app.assistant2.ChatViewModel
import app.auth.email.EmailUiState
import app.auth.email.EmailViewModel
import app.auth.email.NotVerified
import app.auth.email.VerificationFailed
import app.auth.email.Verifying
import app.data.query.CodeViewModel
import profile.ProfileViewModel
import auth.AlreadySent
import auth.AuthError
import auth.AuthFailureMapper
import auth.CodeSent
import auth.FailureReason
import auth.RateLimited
import chat.model.ChatEntry
import chat.model.ChatEntryItem
import com.vffin.browsershell.R
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import lookup.LookupStep
import lookup.LookupViewModel
import permission.PermissionState
import request.LoadRequest
import ru.misaria.android.app.MainActivity
import session.LoggedOut
import sync.UserDataLoader

/**
 * Suspending bodies of the coroutine lambdas used by the view models, the activity and the UI.
 */
object FlowContinuation {

    suspend fun loadLink(viewModel: LinkViewModel, code: String) {
        // Any fetch failure other than cancellation is turned into a null link, and the UI then
        // marks the link unavailable.
        val link = runCatching { viewModel.linkRepository.fetchLink(code) }
            .onFailure { if (it is CancellationException) throw it }
            .getOrNull()
        // Both fields come from the same value in one update, so linkUnavailable is true exactly
        // when link is null.
        viewModel.uiState.update { it.copy(link = link, linkUnavailable = link == null) }
    }

    suspend fun collectStoreData(collector: FlowCollector<Any?>, store: b4.g0_2) {
        // The start state is computed on the store's own context before anything is emitted, and
        // the when below decides whether streaming continues at all.
        val startState = withContext(
            store.c.coroutineContext,
            b4.n_2(store, null, 2) as suspend CoroutineScope.() -> b4.z0_2
        )
        // Only a d_2 start state lets collection go on, with its held value emitted first; an s0
        // rethrows the exception it carries, a q0_2 returns with nothing emitted, and an a1_2
        // throws IllegalStateException.
        when (startState) {
            is b4.d_2 -> collector.emit(startState.b)
            is b4.a1_2 -> throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
            is b4.s0 -> throw startState.b
            is b4.q0_2 -> return
        }
        val cache = store.h.a_4 as ec.e1_2
        val started = ec.p_2(b4.n_2(store, null, 0), cache)
        val untilFinal = ec.w_2(started, b4.o_2(2, 0, null), 0)
        // The start state is passed into SuspendStep here, so the chain after the first emission
        // is built around the value already sent.
        val newer = ec.p_2(untilFinal, SuspendStep(startState, null, 1), 2)
        val values = b4.s_2(0, newer)
        val updates = ec.n_2(values, b4.p_2(store, null))
        // emitAll suspends until the update flow completes, so this call does not return while the
        // store keeps producing values.
        collector.emitAll(updates as Flow<Any?>)
    }

    /**
     * Packs the transform, a fresh acknowledgement, the current state and the caller's context
     * into one message, queues it without suspending, then waits for the acknowledgement to be
     * completed.
     */
    suspend fun updateStoreData(scope: CoroutineScope, store: b4.g0_2, transform: suspend (Any?) -> Any?): Any? {
        val ack = CompletableDeferred<Any?>()
        val currentState = store.h.k()
        val message = b4.r0(transform, ack, currentState, scope.coroutineContext)
        val actor = store.l
        // trySend never suspends; on a closed channel the close cause is rethrown, or a
        // ClosedSendChannelException when the channel was closed without one.
        val result = (actor.c as SendChannel<Any?>).trySend(message)
        if (result.isClosed) {
            throw result.exceptionOrNull() ?: ClosedSendChannelException("Channel was closed normally")
        }
        // Any other failed send, such as a full buffer, ends here with IllegalStateException
        // before the counter is touched.
        check(!result.isFailure)
        // the first queued message starts the consumer loop
        if (((actor.d as n9.c_2).b as AtomicInteger).getAndIncrement() == 0) {
            (actor.a_4 as CoroutineScope).launch(block = ActorLoop(actor, null, 6) as suspend CoroutineScope.() -> Unit)
        }
        // The caller's result is whatever value completes ack, so it suspends until the queued
        // message has been handled.
        return ack.await()
    }

    /**
     * Suspends until the child's rect is brought into view or the request is cancelled, keeping
     * the responder's request queue ordered by how rects relate to each other.
     */
    suspend fun bringChildIntoView(node: c0.f_2, coordinates: k2.i1_2, boundsProvider: d4.a_2) {
        val responder = node.o
        val localRect = c0.d_2(node, coordinates, boundsProvider)
        // The rect is read once here for the early exit, and again inside the coroutine because it
        // can change before the request is queued.
        val currentRect = localRect.invoke() as r1.c_2?
        // nothing to do when the rect is unknown or already fully visible
        if (currentRect == null || responder.P0(currentRect, responder.w)) return
        suspendCancellableCoroutine<Unit> { continuation ->
            val request = s.f_2(localRect, continuation)
            val queue = responder.s_3
            val requests = queue.a_4 as b1.e_2
            val requestBounds = localRect.invoke() as r1.c_2?
            if (requestBounds == null) {
                // A rect that has disappeared by now resumes at once without queueing anything.
                continuation.resume(Unit)
            } else {
                // The cancellation handler is registered before insertion, so a request cancelled
                // later is taken out of the queue through queue and request.
                continuation.invokeOnCancellation(o.t1_2(13, queue, request) as (Throwable?) -> Unit)
                val indices = 0 until requests.c
                // The scan runs from the newest queued request down to index 0.
                var index = indices.last
                var queued = false
                if (indices.first <= index) {
                    while (true) {
                        val existingBounds = (requests.a[index] as s.f_2).a.invoke() as r1.c_2?
                        if (existingBounds != null) {
                            val overlap = requestBounds.f(existingBounds)
                            if (overlap == requestBounds) {
                                // the new request lies inside an existing one: queue it right after that one
                                requests.a(index + 1, request)
                                queued = true
                                break
                            }
                            if (overlap != existingBounds) {
                                val interrupted = CancellationException("bringIntoView call interrupted by a newer, non-overlapping call")
                                // Every request from the end of the queue down to the current slot
                                // is cancelled.
                                for (position in requests.c - 1 downTo index) {
                                    (requests.a[position] as s.f_2).b.cancel(interrupted)
                                }
                            }
                        }
                        if (index == indices.first) break
                        index--
                    }
                }
                // When no queued rect matched, the request goes to the front at index 0.
                if (!queued) requests.a(0, request)
                if (!responder.x) responder.Q0()
            }
        }
    }

    suspend fun confirmEmailCode(viewModel: CodeViewModel, code: String) {
        try {
            // The account is read before confirmation so WAS_ANONYMOUS and PREVIOUS_USER_ID
            // describe the state before sign-in.
            val previousAccount = viewModel.session.current().account.value
            val account = viewModel.api.confirmCode(viewModel.uiState.value.email, code)
            viewModel.identity.tracker.identify(account.id, account.isAnonymous)
            val analytics = viewModel.analytics
            analytics.track(TrackedEvent(AnalyticsEvent.EMAIL_CODE_CONFIRMED, emptyMap()))
            analytics.track(TrackedEvent(AnalyticsEvent.SIGN_IN_SUCCEEDED, mapOf(AnalyticsKey.METHOD to "email")))
            val activation = mapOf(
                AnalyticsKey.METHOD to "email",
                AnalyticsKey.WAS_ANONYMOUS to (previousAccount != null && previousAccount.isAnonymous)
            )
            var previousUser: Map<AnalyticsKey, Any> = emptyMap()
            // A previous user is only reported when the confirmed account has a different id; the
            // prefix depends on whether the fixed base address contains the test marker.
            if (previousAccount != null && previousAccount.id != account.id) {
                val environment = if ("https://api.service.example".contains("api-test.")) Environment.TEST else Environment.PROD
                val prefix = if (environment == Environment.PROD) "user_" else "test_user_"
                previousUser = mapOf(AnalyticsKey.PREVIOUS_USER_ID to prefix + previousAccount.id)
            }
            analytics.track(TrackedEvent(AnalyticsEvent.ACCOUNT_ACTIVATED, activation + previousUser))
            val promoBonus = account.promoBonus
            if (promoBonus != null) {
                analytics.track(TrackedEvent(AnalyticsEvent.PROMO_CODE_REDEEMED, mapOf(AnalyticsKey.AMOUNT to promoBonus.toDouble())))
            }
            // Navigation finishes only after every success event has been tracked.
            viewModel.navigator.finish()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val failure = AuthFailureMapper.map(e, true, System.currentTimeMillis())
            val error = AuthError(failure)
            val reason = FailureReason.of(failure)
            // attempts is incremented before tracking, so the first failure reports ATTEMPT as 1.
            viewModel.attempts++
            viewModel.analytics.track(TrackedEvent(AnalyticsEvent.EMAIL_CODE_CONFIRM_FAILED, mapOf(AnalyticsKey.REASON to reason)))
            viewModel.analytics.track(
                TrackedEvent(
                    AnalyticsEvent.SIGN_IN_FAILED,
                    mapOf(
                        AnalyticsKey.METHOD to "email",
                        AnalyticsKey.REASON to reason,
                        AnalyticsKey.ATTEMPT to viewModel.attempts
                    )
                )
            )
            val retryAt = (failure as? RateLimited)?.retryAt
            if (retryAt != null) {
                viewModel.retryStore.save(retryAt, "retryAt")
            }
            // Without a rate limit the existing retryAt is kept, so an older wait time survives a
            // later non-rate-limit error.
            viewModel.uiState.update { it.copy(retryAt = retryAt ?: it.retryAt, error = error) }
        } finally {
            // Runs on success, failure and cancellation alike, so the submit button is never left
            // disabled.
            viewModel.uiState.update { it.copy(isSubmitting = false) }
        }
    }

    suspend fun sendBlocking(channel: SendChannel<Any?>, element: Any?): dc.l_2 {
        val sent = runCatching { channel.send(element) }
        val failure = sent.exceptionOrNull()
        // Every throwable from send is wrapped in j_2 instead of propagating, and success wraps
        // Unit.
        return dc.l_2(if (failure == null) Unit else dc.j_2(failure))
    }

    suspend fun applyLookup(viewModel: LookupViewModel, request: Pair<*, *>, label: String) {
        val key = request.second
        // valid starts true so a validator that throws leaves the update allowed.
        var valid = true
        try {
            valid = viewModel.checks.validator.isValid(key as String)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // a failed check does not block the update
        }
        // The update applies only while this request is still the pending one, so a lookup that
        // finishes after a newer one was started changes nothing.
        if (valid && viewModel.pendingRequest == request) {
            viewModel.uiState.update { it.copy(label = label, key = key as String) }
        }
    }

    suspend fun requestEmailCode(state: EmailUiState, viewModel: EmailViewModel) {
        try {
            // The token is null when captcha is disabled or the token is empty, and then no
            // verification is done.
            val token = state.captchaToken.takeIf { state.captchaEnabled && it.isNotEmpty() }
            var verification = state.verification
            if (token == null) {
                // No token forces NotVerified; NotVerified verifies now; Verifying waits for the
                // running job and reads its result; any other state is used as it is.
                verification = NotVerified
            } else if (verification == NotVerified) {
                verification = viewModel.verify(token, "code_request")
            } else if (verification == Verifying) {
                viewModel.verificationJob?.join()
                verification = viewModel.uiState.value.verification
            }
            // a blocked verification ends the request without asking for a code
            if (verification is VerificationFailed && verification.reason is Blocked) return
            // the token may have changed while verifying; only the current one is used
            if (token == null || viewModel.uiState.value.captchaToken == token) {
                val result = viewModel.codeRequester.api.requestCode(state.email.trim(), token)
                viewModel.analytics.track(
                    TrackedEvent(AnalyticsEvent.EMAIL_CODE_REQUESTED, mapOf(AnalyticsKey.IS_REUSED to result.isReused))
                )
                // CodeSent is posted only after requestCode has returned without throwing.
                viewModel.navigator.events.post(CodeSent)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val failure = AuthFailureMapper.map(e, false, System.currentTimeMillis())
            val error = AuthError(failure)
            val retryAt = (failure as? RateLimited)?.retryAt
            if (retryAt != null) {
                viewModel.retryStore.save(retryAt, "retryAt")
            }
            // AlreadySent is tracked as a reused request rather than a failure, but its error is
            // still shown below.
            if (failure is AlreadySent) {
                viewModel.analytics.track(TrackedEvent(AnalyticsEvent.EMAIL_CODE_REQUESTED, mapOf(AnalyticsKey.IS_REUSED to true)))
            } else {
                viewModel.analytics.track(
                    TrackedEvent(
                        AnalyticsEvent.EMAIL_CODE_REQUEST_FAILED,
                        mapOf(AnalyticsKey.REASON to FailureReason.of(failure), AnalyticsKey.IS_RESEND to false)
                    )
                )
            }
            viewModel.uiState.update { it.copy(error = error, retryAt = retryAt ?: it.retryAt) }
        } finally {
            viewModel.uiState.update { it.copy(isLoading = false) }
        }
    }

    suspend fun collectChannelFlow(scope: CoroutineScope, collector: FlowCollector<Any?>, flow: fc.e_2) {
        collector.emitAll(flow.g(scope))
    }

    /**
     * Shows the notification primer only when the screen is ready and permission has not been
     * requested, waiting 1.5 seconds first.
     */
    suspend fun showNotificationPrimer(activity: MainActivity, isReady: State<Boolean>, primerVisible: MutableState<Boolean>) {
        if (!isReady.value) {
            primerVisible.value = false
            return
        }
        if (activity.getNotificationPermission() != PermissionState.NOT_REQUESTED) {
            primerVisible.value = false
            return
        }
        delay(1500L)
        // Permission is checked again after the delay because it can change meanwhile; the
        // visibility check keeps the shown event from being tracked twice.
        if (activity.getNotificationPermission() == PermissionState.NOT_REQUESTED && !primerVisible.value) {
            primerVisible.value = true
            activity.analytics.track(TrackedEvent(AnalyticsEvent.NOTIFICATION_PRIMER_SHOWN, emptyMap()))
        }
    }

    suspend fun startThenHandle(node: l0.e_2, handler: m0.f_2, event: l0.d_2) {
        // The optional q callback runs before the handler sees the event.
        node.q?.invoke()
        handler.a(event)
    }

    suspend fun handleWithCallbacks(node: l0.f_2, handler: m0.f_2) {
        try {
            node.r?.invoke()
            handler.a(node)
        } finally {
            // The s callback runs even when the handler throws or is cancelled, pairing with r
            // above.
            node.s?.invoke()
        }
    }

    suspend fun consumeApplyRequests(channel: ReceiveChannel<Unit>) {
        channel.consumeEach {
            // The flag is reset for each received element before the modified state is inspected.
            l2.s1_2.b.set(false)
            var pending = false
            synchronized(j1.o_2.c) {
                val modified = j1.o_2.j.h
                if (modified != null && modified.h()) {
                    pending = true
                }
            }
            if (pending) {
                // The call is made only after the synchronized block has been left.
                j1.o_2.a()
            }
        }
    }

    suspend fun collectIntoState(context: CoroutineContext, flow: Flow<Any?>, scope: z0.n1_2) {
        // With an empty context the flow is collected in the caller's own context; otherwise
        // collection moves into the given one.
        if (context == EmptyCoroutineContext) {
            flow.collect(m4.a_2(scope, 0))
        } else {
            withContext(context, m4.b_2(flow, scope, null, 0) as suspend CoroutineScope.() -> Unit)
        }
    }

    suspend fun followAnimation(scope: z0.n1_2, animation: o.r1_2, state: MutableState<*>) {
        // snapshotFlow emits again whenever snapshot state read by the lambda changes, and each
        // value goes to the collector built from scope, animation and state.
        snapshotFlow(a3.l_2(13, animation) as () -> Any?).collect(ec.u_2(scope, animation, state, 2))
    }

    suspend fun loadForAccount(loader: UserDataLoader, account: account.Account, request: LoadRequest): Any? {
        return loader.load(account.id, request)
    }

    suspend fun syncAnimatedValue(target: a0.l0_2) {
        val node = target as o.z0_2
        ((o.v1_2.b as Lazy<*>).value as j1.z_2).d(node, o.v1_2.a, node.g)
        // Under the mutex, d takes the current value and a waiting continuation is resumed with it
        // once, then cleared so it is never resumed a second time.
        node.j.withLock {
            node.d = node.b.value
            node.i?.resume(node.b.value)
            node.i = null
        }
    }

    suspend fun deleteAccount(viewModel: ProfileViewModel) {
        val uiState = viewModel.uiState
        val session = viewModel.session
        val analytics = viewModel.analytics
        // The count is null when there is no user id or counting fails, and LOGGED_OUT is then not
        // tracked.
        val undeliveredPurchases: Int? = try {
            viewModel.userId?.let { viewModel.purchases.countUndelivered(it) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        val failure: Exception? = try {
            viewModel.accountService.deleteAccount()
            null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e
        }
        if (failure == null) {
            // Tracking is wrapped in runCatching so an analytics error cannot stop the logout
            // steps that follow.
            runCatching {
                analytics.track(TrackedEvent(AnalyticsEvent.ACCOUNT_DELETED, mapOf(AnalyticsKey.SUCCESS to true)))
            }
            if (undeliveredPurchases != null) {
                runCatching {
                    analytics.track(
                        TrackedEvent(
                            AnalyticsEvent.LOGGED_OUT,
                            mapOf(
                                AnalyticsKey.UNDELIVERED_PURCHASES to undeliveredPurchases,
                                AnalyticsKey.TRIGGER to "account_deleted"
                            )
                        )
                    )
                }
            }
            val store = session.store
            // Tokens are cleared before LoggedOut is posted.
            store.tokens.clear()
            store.scope.launch(block = LookupStep(store, null, 3) as suspend CoroutineScope.() -> Unit)
            session.events.post(LoggedOut)
            // The store is read from the session again after LoggedOut is posted, not reused from
            // before.
            val currentStore = session.store
            currentStore.scope.launch(block = SuspendStep(currentStore, null, 10) as suspend CoroutineScope.() -> Unit)
        } else {
            runCatching {
                analytics.track(
                    TrackedEvent(
                        AnalyticsEvent.ACCOUNT_DELETED,
                        mapOf(AnalyticsKey.SUCCESS to false, AnalyticsKey.REASON to viewModel.failureReason(failure))
                    )
                )
            }
            uiState.update { it.copy(errorMessage = R.string.profile_delete_failed) }
        }
        // Runs after either branch, clearing the deleting flag on success and on failure.
        uiState.update { it.copy(isDeleting = false) }
    }

    suspend fun emitPressAfterDelay(source: u.k_2, press: u.m_2, node: q.t_2) {
        // The press is emitted only after the delay and then stored in B.
        delay(q.u_2.a)
        source.a(press)
        node.B = press
    }

    suspend fun emitAndDispose(source: u.k_2, interaction: u.j_2, handle: DisposableHandle?) {
        source.a(interaction)
        // The handle is disposed only after the interaction has been emitted.
        handle?.dispose()
    }

    suspend fun followState(scope: CoroutineScope, state: State<*>, animatable: o.c_2) {
        snapshotFlow(q0.p0_2(state, 1) as () -> Any?).collect(ec.y_2(4, animatable, scope))
    }

    suspend fun saveEntry(viewModel: ChatViewModel, key: String, entry: ChatEntry) {
        // Waiting for loadJob makes the save come after any running load.
        viewModel.loadJob?.join()
        viewModel.repository.save(key, entry.id)
    }

    suspend fun saveEntryItem(viewModel: ChatViewModel, key: String, item: ChatEntryItem) {
        viewModel.loadJob?.join()
        viewModel.repository.save(key, item.entry.id)
    }

    suspend fun completeFuture(scope: CoroutineScope, block: suspend CoroutineScope.() -> Any?, completer: m3.i_2) {
        try {
            // The block's result is handed to the completer; a cancellation marks it and cancels
            // the backing future, and other throwables go to completer.b.
            completer.a(block(scope))
        } catch (e: CancellationException) {
            // cancel the backing future and drop the completer's references
            completer.d = true
            val future = completer.b
            // References are dropped only when cancelling the future succeeds.
            if (future != null && future.b.cancel(true)) {
                completer.a = null
                completer.b = null
                completer.c = null
            }
        } catch (e: Throwable) {
            completer.b(e)
        }
    }

    suspend fun runTracked(state: s.j_2, block: suspend s.f1_2.() -> Unit, scope: s.f1_2) {
        // The d flag is true for exactly as long as the block runs, and the finally resets it even
        // on failure.
        state.d.value = true
        try {
            block(scope)
        } finally {
            state.d.value = false
        }
    }

    suspend fun mutateWithPriority(state: s.j_2, priority: q.v0_2, block: suspend s.f1_2.() -> Unit) {
        val mutex = state.c
        val scope = state.b
        // Wrapping the block in runTracked makes the tracked flag cover only the time the block
        // runs under the mutex.
        val tracked: suspend (s.f1_2) -> Unit = { receiver -> runTracked(state, block, receiver) }
        coroutineScope(q.y0_2(priority, mutex, tracked, scope, null) as suspend CoroutineScope.() -> Unit)
    }

    suspend fun dragWithScope(scope: w0.m_2, drag: s.e0_2, target: s.k0_2) {
        drag.invoke(o.t1_2(14, scope, target))
    }

    suspend fun scrollWithScope(scope: s.v1_2, scroll: s.e0_2, target: s.x1_2) {
        scroll.invoke(o.t1_2(15, scope, target))
    }

    suspend fun scrollAndInvoke(scope: s.f1_2, state: s.x1_2, block: suspend s.v1_2.() -> Unit) {
        // k is set before the block runs on l, so the block sees the new scope.
        state.k = scope
        block(state.l)
    }

    suspend fun handlePress(onPress: suspend s.c1_2.(r1.b_2) -> Unit, scope: s.c1_2, change: e2.t_2) {
        // The pointer change's c value is wrapped in r1.b_2 before being handed to onPress.
        onPress(scope, r1.b_2(change.c))
    }
}
