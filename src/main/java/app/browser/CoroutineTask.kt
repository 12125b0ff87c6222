/*
 * Implements many unrelated suspend lambdas in one state-machine class: kind picks which body
 * runs, and label records where a suspended body resumes. Each secondary constructor fixes the
 * kind and the slot layout for one body. create copies those slots into a fresh instance bound to
 * a new completion and, for some kinds, stores the lambda's first argument into extra or first;
 * invoke then runs that copy's invokeSuspend. A body keeps state across a suspension by writing it
 * into extra and first before it sets label and suspends, then reads it back in the matching
 * resume branch. Kinds 22 to 25 follow the same label protocol in private helpers.
 */
package app.browser

import analytics.AnalyticsEvent
import analytics.EventName
import analytics.EventParam
import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.ScrollCaptureSession
import android.view.textclassifier.TextClassifier
import androidx.lifecycle.m0_2
import androidx.lifecycle.p_2
import auth.Identity
import backend.BackendApi
import backend.EmptyStreamException
import blocks.ScopeBlock
import bridge.ProgressJsInterface
import callbacks.CancelFuture
import capture.ScrollCaptureHandler
import channels.BufferedQueue
import channels.QueueIterator
import collection.LongObjectMap
import com.google.gson.internal.g_2
import common.BrowserStore
import common.FrameCallback
import concurrency.FutureBuilder
import coroutines.Coroutines
import coroutines.ResumableContinuation
import coroutines.UnreachableException
import database.AppDatabase
import database.ChangeTracker
import database.ContextResolver
import database.SyncTask
import database.TransactionContext
import dispatch.MainDispatcherHolder
import dispatch.ThreadLocalValue
import dragging.DragConfig
import dragging.DragState
import errors.ErrorClassifier
import flows.ChannelSourceFlow
import flows.Emitter
import flows.EventCollector
import flows.FlagCollector
import flows.FlowOps
import flows.FlowSource
import flows.SharingCommand
import flows.SharingStart
import flows.SharingStarts
import flows.StateHolder
import flows.SubscriberCheck
import flows.WrappedFlow
import futures.FutureValues
import futures.InlineExecutor
import futures.ResumeOnDone
import geometry.IntBounds
import graphics.RectConversions
import helpers.AnimationStep
import helpers.ClassifierLoader
import http.HttpClient
import java.math.BigDecimal
import java.net.URLEncoder
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Consumer
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.coroutines.resume
import kotlin.jvm.internal.t_2
import kotlin.jvm.internal.u_2
import kotlin.jvm.internal.w_2
import kotlin.jvm.internal.x_2
import kotlinx.coroutines.CoroutineScope
import launch.TaskBlock
import latest.RunningBlock
import locks.Lockable
import locks.SimpleMutex
import login.LoginManager
import motion.Animatable
import motion.AnimationSpec
import motion.Animations
import motion.IdleCheck
import motion.MutexRunner
import motion.ProgressSource
import motion.ScaleReader
import motion.SeekTask
import motion.SeekableState
import motion.Transition
import payload.Payload
import payments.PaymentMethods
import platform.AnimationPolicy
import platform.ClassifierTask
import platform.PointerScope
import prefs.PreferencesHolder
import prefsstore.MutablePrefs
import primary.PrimaryRoute
import progress.LaunchHandle
import progress.ProgressGate
import progress.ProgressStart
import records.Record
import reports.ReportContext
import repo.Repository
import resolvers.ExecutorResolver
import screens.ActionRequest
import screens.DayKey
import screens.LifecycleRepeater
import screenstate.ScreenState
import scroll.ErrorCallback
import scroll.ScrollController
import scroll.ScrollRequest
import scroll.ScrollSession
import secondary.SecondaryRoute
import selection.AnchorInfo
import selection.ClassifierHolder
import selection.Selectable
import selection.Selection
import selection.SelectionManager
import selection.SelectionUtils
import selection.SmartSelectTask
import settings.SettingsStore
import state.MutableValue
import state.Snapshots
import storage.RecordStore
import store.StoreHolder
import support.ForegroundAwaiter
import support.Results
import tasks.EventParser
import tasks.Priority
import textlayout.LayoutResult
import textlayout.PackedRange
import tracking.TableChangeCollector
import cashback.withdraw.WithdrawUiState
import wallet.WithdrawViewModel
import webview.QueueTask
import webview.ScriptEvaluation
import webview.ScriptQueue
import webview.WebViewEntry
import webview.WebViewRegistry
import worker.BackgroundWorker
import worker.NotificationInfo
import worker.WorkLog
import workspec.JobSpec

/**
 * Suspend-lambda bodies chosen by [kind]; [label] is the resume point.
 * Kind 8 does not suspend and keeps its fallback index in [label].
 */
@Suppress("UNCHECKED_CAST")
class CoroutineTask private constructor(
    val kind: Int,
    var extra: Any?,
    var first: Any?,
    val second: Any?,
    val third: Any?,
    var label: Int,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Kind 2 layout: first holds the lifecycle, second the state and third the block. create later
     * puts the scope argument into extra, which the body reads as the CoroutineScope handed to the
     * repeater.
     */
    constructor(
        lifecycle: m0_2,
        state: p_2,
        block: (Any?, Any?) -> Any?,
        completion: Continuation<Any?>?,
    ) : this(2, null, lifecycle, state, block, 0, completion)

    /**
     * Leaves first and extra null. Kinds 6, 10 and 15 are built through this constructor, and
     * create then places the lambda argument in first.
     */
    constructor(second: Any?, third: Any?, completion: Continuation<Any?>?, kind: Int) :
        this(kind, null, null, second, third, 0, completion)

    /**
     * Keeps first as given. After create, kinds 4, 11, 17, 18, 24 and 25 receive the lambda
     * argument in extra, while kinds 3, 19 and 21 ignore the argument.
     */
    constructor(first: Any?, second: Any?, third: Any?, completion: Continuation<Any?>?, kind: Int) :
        this(kind, null, first, second, third, 0, completion)

    /**
     * Copies all four slots. Kinds 0, 5, 9, 13, 14, 16, 20, 23 and the default case use it, so
     * their extra is fixed when the template is built rather than taken from the lambda argument.
     */
    constructor(extra: Any?, first: Any?, second: Any?, third: Any?, completion: Continuation<Any?>?, kind: Int) :
        this(kind, extra, first, second, third, 0, completion)

    /**
     * Kind 1 keeps the mutex in second and the block in third, so first and extra stay free for
     * saving them across the lock suspension.
     */
    constructor(mutex: SimpleMutex, block: (Any?, Any?) -> Any?, completion: Continuation<Any?>?) :
        this(1, null, null, mutex, block, 0, completion)

    /**
     * Kind 8 reuses label as storage for the fallback index. This works only because that body
     * never reads label as a resume point or changes it.
     */
    constructor(store: RecordStore, index: Int?, fallbackIndex: Int, record: Record, completion: Continuation<Any?>?) :
        this(8, null, store, index, record, fallbackIndex, completion)

    /**
     * Kind 12 keeps the holder in second and the block in third; first and extra serve as scratch
     * slots for the holder and the held lock while the body is suspended.
     */
    constructor(holder: ClassifierHolder, block: (Any?, Any?) -> Any?, completion: Continuation<Any?>?) :
        this(12, null, null, holder, block, 0, completion)

    /**
     * Kind 7 keeps the factory in first, the shared reference in second and the block in third;
     * create stores the scope argument in extra.
     */
    constructor(
        factory: (Any?) -> Any?,
        reference: AtomicReference<Any?>,
        block: (Any?, Any?) -> Any?,
        completion: Continuation<Any?>?,
    ) : this(7, null, factory, reference, block, 0, completion)

    /**
     * The launcher is stored in second and the context in third, the reverse of the parameter
     * order. The kind 22 branch of create swaps them back when copying.
     */
    constructor(
        hub: ProgressJsInterface,
        context: Context,
        launcher: LaunchHandle,
        completion: Continuation<Any?>?,
    ) : this(22, null, hub, launcher, context, 0, completion)

    /**
     * Builds a fresh instance with the same kind and slots, bound to the new completion, so one
     * template can be invoked many times. value is the lambda's first argument. Depending on the
     * kind it is placed in extra, placed in first, or dropped.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        val task = when (kind) {
            0 -> CoroutineTask(extra, first, second, third, continuation, 0)
            1 -> CoroutineTask(second as SimpleMutex, third as (Any?, Any?) -> Any?, continuation)
            2 -> {
                // The scope passed as value becomes extra, which the kind 2 body reads as the
                // CoroutineScope for the LifecycleRepeater.
                val created = CoroutineTask(first as m0_2, second as p_2, third as (Any?, Any?) -> Any?, continuation)
                created.extra = value
                created
            }
            3 -> CoroutineTask(first, second, third, continuation, 3)
            4 -> {
                val created = CoroutineTask(first, second, third, continuation, 4)
                created.extra = value
                created
            }
            5 -> CoroutineTask(extra, first, second, third, continuation, 5)
            6 -> {
                val created = CoroutineTask(second, third, continuation, 6)
                created.first = value
                created
            }
            7 -> {
                val created = CoroutineTask(
                    first as (Any?) -> Any?,
                    second as AtomicReference<Any?>,
                    third as (Any?, Any?) -> Any?,
                    continuation,
                )
                created.extra = value
                created
            }
            8 -> {
                // label carries the fallback index into the copy. The value becomes the
                // preferences object that the kind 8 body reads from extra.
                val created = CoroutineTask(first as RecordStore, second as Int?, label, third as Record, continuation)
                created.extra = value
                created
            }
            9 -> CoroutineTask(extra, first, second, third, continuation, 9)
            10 -> {
                val created = CoroutineTask(second, third, continuation, 10)
                created.first = value
                created
            }
            11 -> {
                val created = CoroutineTask(first, second, third, continuation, 11)
                created.extra = value
                created
            }
            12 -> CoroutineTask(second as ClassifierHolder, third as (Any?, Any?) -> Any?, continuation)
            13 -> CoroutineTask(extra, first, second, third, continuation, 13)
            14 -> CoroutineTask(extra, first, second, third, continuation, 14)
            15 -> {
                val created = CoroutineTask(second, third, continuation, 15)
                created.first = value
                created
            }
            16 -> CoroutineTask(extra, first, second, third, continuation, 16)
            17 -> {
                val created = CoroutineTask(first, second, third, continuation, 17)
                created.extra = value
                created
            }
            18 -> {
                val created = CoroutineTask(first, second, third, continuation, 18)
                created.extra = value
                created
            }
            19 -> CoroutineTask(first, second, third, continuation, 19)
            20 -> CoroutineTask(extra, first, second, third, continuation, 20)
            21 -> CoroutineTask(first, second, third, continuation, 21)
            22 -> {
                // The constructor takes the context before the launcher but stores the launcher in
                // second, so the slots are passed in swapped order to rebuild the same layout.
                val created = CoroutineTask(
                    first as ProgressJsInterface,
                    third as Context,
                    second as LaunchHandle,
                    continuation,
                )
                created.extra = value
                created
            }
            23 -> CoroutineTask(extra, first, second, third, continuation, 23)
            24 -> {
                val created = CoroutineTask(first, second, third, continuation, 24)
                created.extra = value
                created
            }
            25 -> {
                val created = CoroutineTask(first, second, third, continuation, 25)
                created.extra = value
                created
            }
            else -> CoroutineTask(extra, first, second, third, continuation, 26)
        }
        return task as Continuation<Unit>
    }

    /**
     * Creates a per-call copy and runs its first step with Unit as the initial result. For kind 8
     * the step's return is discarded and Unit is returned. Kinds 10, 11, 21 and 25 have bodies
     * that only suspend or throw, so they return COROUTINE_SUSPENDED whatever the first step
     * produced. Every other kind passes the step's result through.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val task = create(p1, p2 as Continuation<*>) as CoroutineTask
        return when (kind) {
            8 -> {
                task.invokeSuspend(Unit)
                Unit
            }
            10, 11, 21, 25 -> {
                task.invokeSuspend(Unit)
                COROUTINE_SUSPENDED
            }
            else -> task.invokeSuspend(Unit)
        }
    }

    /**
     * Within each body, label 0 is the first entry and higher labels are the resume points set
     * just before a suspending call. Every resume branch first rethrows a failure carried in
     * result. An unknown label raises the standard resume-before-invoke error.
     */
    override fun invokeSuspend(result: Any?): Any? {
        when (kind) {
            0 -> {
                // Kind 0 fetches the worker's foreground info, fails if it is null, posts a
                // notification update on the updater's serial executor, and then waits for that
                // update's future.
                val workerClassName = (first as JobSpec).workerClassName
                val worker = extra as BackgroundWorker
                val outcome: Any?
                when (label) {
                    0 -> {
                        Results.throwOnFailure(result)
                        // If the await suspends, the body resumes at label 1 with the awaited info
                        // as result.
                        val infoFuture = worker.foregroundInfoAsync()
                        label = 1
                        outcome = ForegroundAwaiter.await(infoFuture, worker, this)
                        if (outcome === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        Results.throwOnFailure(result)
                        outcome = result
                    }
                    2 -> {
                        Results.throwOnFailure(result)
                        return result
                    }
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
                // A null info stops the body with an error naming the worker class; nothing is
                // posted in that case.
                val info = outcome as NotificationInfo?
                    ?: throw IllegalStateException(
                        "Worker was marked important ($workerClassName) but did not provide ForegroundInfo"
                    )
                WorkLog.get().debug(ForegroundLog.TAG, "Updating notification for $workerClassName")
                val updater = second as ForegroundUpdater
                val context = third as Context
                val id = worker.params.id
                val executor = updater.taskExecutor.serialExecutor
                val update = ForegroundUpdate(updater, id, info, context, 0)
                // The update is wrapped in a future run on the updater's serial executor. label is
                // set to 2 first, so a resume after suspension simply returns the future's value.
                val future = FutureBuilder.build(ExecutorResolver(8, executor, update))
                label = 2
                // Await the update future, returning directly when it has already completed.
                try {
                    if (future.isDone) {
                        return FutureValues.getUninterruptibly(future)
                    }
                } catch (e: ExecutionException) {
                    // An ExecutionException is unwrapped so the caller sees the update's own
                    // failure instead of the wrapper.
                    throw e.cause ?: KotlinNothingValueException()
                }
                // If the future is not done, the coroutine suspends on a continuation that a
                // listener, run inline, resumes when the future completes. A CancelFuture handler
                // built around the same future is registered for cancellation of this
                // continuation.
                val continuation = ResumableContinuation(1, intercepted())
                future.addListener(ResumeOnDone(future, continuation, 0), InlineExecutor.INSTANCE)
                continuation.onCancel(CancelFuture(16, future))
                // awaitResult yields either the value at once or COROUTINE_SUSPENDED; a later
                // resume arrives in the label 2 branch.
                return continuation.awaitResult()
            }
            1 -> {
                // Kind 1 runs the block inside coroutineScope while holding the mutex. The lock is
                // released on every exit: a normal return, a failure thrown while starting the
                // scope, or a failed resume at label 2.
                val lock: Lockable
                val block: Any?
                when (label) {
                    0 -> {
                        Results.throwOnFailure(result)
                        val mutex = second as SimpleMutex
                        block = third as (Any?, Any?) -> Any?
                        extra = mutex
                        // The mutex and block are saved in extra and first because the lock call
                        // may suspend, and this frame's locals do not survive it.
                        first = block
                        label = 1
                        // lock receives this as its continuation. If it suspends, the resume lands
                        // in label 1 with the lock already held.
                        if (mutex.lock(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        lock = mutex
                    }
                    1 -> {
                        block = first as (Any?, Any?) -> Any?
                        lock = extra as Lockable
                        Results.throwOnFailure(result)
                    }
                    2 -> {
                        lock = extra as Lockable
                        try {
                            Results.throwOnFailure(result)
                        } catch (e: Throwable) {
                            // A failure from the scoped block still releases the lock before it
                            // propagates.
                            lock.unlock(null)
                            throw e
                        }
                        lock.unlock(null)
                        return Unit
                    }
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
                val outcome: Any?
                try {
                    val scoped = ScopeBlock(block, null, 1)
                    extra = lock
                    // first is cleared so this frame no longer references the block once it has
                    // started; only the lock is needed to finish.
                    first = null
                    label = 2
                    outcome = Coroutines.coroutineScope(scoped, this)
                } catch (e: Throwable) {
                    lock.unlock(null)
                    throw e
                }
                // If the scope suspended, the unlock happens later in the label 2 branch instead
                // of here.
                if (outcome === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                lock.unlock(null)
                return Unit
            }
            2 -> {
                // Kind 2 hands the lifecycle, state, scope and block to a LifecycleRepeater and
                // runs it through withContext on the main dispatcher's immediate variant. The body
                // finishes when that call returns.
                when (label) {
                    0 -> {
                        Results.throwOnFailure(result)
                        val scope = extra as CoroutineScope
                        val dispatcher = MainDispatcherHolder.dispatcher.immediate
                        val repeater = LifecycleRepeater(
                            first as m0_2,
                            second as p_2,
                            scope,
                            third as (Any?, Any?) -> Any?,
                            null,
                        )
                        label = 1
                        if (Coroutines.withContext(dispatcher, repeater, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> Results.throwOnFailure(result)
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            3 -> {
                // Kind 3 does nothing when the gate is disabled. Otherwise it gives the block a
                // flow over the channel. After the block returns, it throws the collect-the-flow
                // error when field a of the object shared with ProgressStart is false.
                val collected: t_2
                when (label) {
                    0 -> {
                        Results.throwOnFailure(result)
                        if (!(first as ProgressGate).enabled) return Unit
                        // A fresh object is created on each run, so the result of an earlier run
                        // cannot satisfy this run's check.
                        collected = t_2(0)
                        val block = second as (Any?, Any?) -> Any?
                        val channel = (third as g_2).c as BufferedQueue
                        val source = ChannelSourceFlow(channel, true)
                        val start = ProgressStart(collected, null, 0)
                        val flow = WrappedFlow(source, start)
                        // The shared object is kept in extra so that, after a resume, the check
                        // reads the same instance that ProgressStart received.
                        extra = collected
                        label = 1
                        if (block.invoke(flow, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        collected = extra as t_2
                        Results.throwOnFailure(result)
                    }
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
                if (!collected.a) {
                    throw IllegalStateException("You must collect the progress flow")
                }
                return Unit
            }
            4 -> {
                // Kind 4 reacts to one sharing command. Ordinal 0 collects the upstream into the
                // state, ordinal 1 does nothing, and ordinal 2 replaces the state's value with the
                // initial value in third. Any other ordinal is unreachable. Kind 5 builds these
                // bodies and passes them to collectLatest along with its command flow.
                val state = second as StateHolder
                when (label) {
                    0 -> {
                        Results.throwOnFailure(result)
                        when ((extra as SharingCommand).ordinal) {
                            0 -> {
                                val upstream = first as FlowSource
                                label = 1
                                if (upstream.collect(state, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                            }
                            1 -> {}
                            2 -> {
                                // NO_VALUE as the initial value leaves nothing to reset to, so the
                                // reset command is rejected with an exception instead of writing a
                                // sentinel into the state.
                                if (third === FlowOps.NO_VALUE) {
                                    throw UnsupportedOperationException("MutableStateFlow.resetReplayCache is not supported")
                                }
                                state.replaceValue(third)
                            }
                            else -> throw UnreachableException()
                        }
                    }
                    1 -> Results.throwOnFailure(result)
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            5 -> {
                // Kind 5 starts sharing according to the strategy. EAGERLY collects the upstream
                // at once. LAZILY waits until the subscription-count flow yields a value accepted
                // by SubscriberCheck, then collects. Any other strategy turns its command flow
                // over subscription counts into kind 4 bodies.
                val upstream = first as FlowSource
                val state = second as StateHolder
                when (label) {
                    0 -> {
                        Results.throwOnFailure(result)
                        val started = extra as SharingStart
                        // The strategy is compared by identity against the EAGERLY and LAZILY
                        // objects, so any other instance falls through to the command-flow path.
                        if (started === SharingStarts.EAGERLY) {
                            label = 1
                            if (upstream.collect(state, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                            return Unit
                        }
                        if (started !== SharingStarts.LAZILY) {
                            val commands = FlowOps.distinctUntilChanged(started.commandFlow(state.subscriptionCount()))
                            // The kind 4 template gets the upstream, state and initial value but
                            // no completion of its own. Each call through invoke makes a bound
                            // copy with the command as extra.
                            val task = CoroutineTask(upstream, state, third, null, 4)
                            label = 4
                            if (FlowOps.collectLatest(commands, task, this) === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                            return Unit
                        }
                        val counts = state.subscriptionCount()
                        val check = SubscriberCheck(2, 0, null)
                        label = 2
                        if (FlowOps.firstMatching(counts, check, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    // Labels 1, 3 and 4 resume after a final collect, so the body ends there.
                    // Label 2 resumes after the subscriber wait and falls through to the collect
                    // below.
                    1, 3, 4 -> {
                        Results.throwOnFailure(result)
                        return Unit
                    }
                    2 -> Results.throwOnFailure(result)
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
                label = 3
                if (upstream.collect(state, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                return Unit
            }
            6 -> {
                val collector: Emitter
                val flag: Any?
                if (label == 2) {
                    collector = extra as Emitter
                    Results.throwOnFailure(result)
                    flag = result
                } else {
                    when (label) {
                        0 -> {
                            Results.throwOnFailure(result)
                            try {
                                val store = second as BrowserStore
                                label = 1
                                if (store.restore(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: Exception) {
                                // Only the exception's simple class name is logged, not its
                                // message. The body then continues to the route emission as if the
                                // restore had succeeded.
                                Log.w("BrowserData", "Restore failed: " + e.javaClass.simpleName)
                            }
                        }
                        1 -> {
                            try {
                                Results.throwOnFailure(result)
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: Exception) {
                                Log.w("BrowserData", "Restore failed: " + e.javaClass.simpleName)
                            }
                        }
                        3 -> {
                            Results.throwOnFailure(result)
                            return Unit
                        }
                        else -> error("call to 'resume' before 'invoke' with coroutine")
                    }
                    // first held the collector passed as the lambda argument. It moves to extra,
                    // and first is cleared before suspending on the flag.
                    collector = first as Emitter
                    val enabled = ((third as PreferencesHolder).store as SettingsStore).flag
                    first = null
                    extra = collector
                    label = 2
                    flag = FlowOps.firstValue(enabled, this)
                    if (flag === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                // Kind 6 ends by emitting the primary route when the flag's first value is true,
                // and the secondary route otherwise.
                val route = if (flag as Boolean) PrimaryRoute.INSTANCE else SecondaryRoute.INSTANCE
                // Both slots are cleared before the final emit because nothing is read from them
                // after label 3.
                first = null
                extra = null
                label = 3
                if (collector.emit(route, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                return Unit
            }
            7 -> {
                // Kind 7 builds a RunningBlock from the scope's job and the factory's value,
                // installs it in the shared reference, and waits for any previously installed
                // entry's job. It then runs the block on the value and returns the block's output.
                // On every exit it clears the reference only while the reference still holds its
                // own entry, so a newer entry installed meanwhile is left in place.
                val reference = second as AtomicReference<Any?>
                val running: RunningBlock
                val output: Any?
                if (label == 2) {
                    running = extra as RunningBlock
                    try {
                        Results.throwOnFailure(result)
                    } catch (e: Throwable) {
                        // Retries the compare-and-set until it either clears this entry or finds a
                        // different entry installed, which it leaves untouched.
                        while (!reference.compareAndSet(running, null) && reference.get() === running) {
                        }
                        throw e
                    }
                    output = result
                } else {
                    when (label) {
                        0 -> {
                            Results.throwOnFailure(result)
                            val scope = extra as CoroutineScope
                            running = RunningBlock(
                                Coroutines.jobOf(scope.coroutineContext),
                                (first as (Any?) -> Any?).invoke(scope),
                            )
                            // getAndSet publishes the new entry before the wait, so a later caller
                            // joins this entry's job even while this one is still waiting for the
                            // previous job.
                            val previous = reference.getAndSet(running) as RunningBlock?
                            if (previous != null) {
                                val job = previous.job
                                extra = running
                                label = 1
                                // The new entry is saved in extra before joining because the join
                                // may suspend.
                                if (Coroutines.join(job, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                            }
                        }
                        1 -> {
                            running = extra as RunningBlock
                            Results.throwOnFailure(result)
                        }
                        else -> error("call to 'resume' before 'invoke' with coroutine")
                    }
                    try {
                        val block = third as (Any?, Any?) -> Any?
                        val value = running.value
                        extra = running
                        label = 2
                        output = block.invoke(value, this)
                        if (output === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    } catch (e: Throwable) {
                        // A failure thrown by the block clears this entry under the same condition
                        // before it is rethrown.
                        while (!reference.compareAndSet(running, null) && reference.get() === running) {
                        }
                        throw e
                    }
                }
                // A normal completion also clears the entry before returning the block's output.
                while (!reference.compareAndSet(running, null) && reference.get() === running) {
                }
                return output
            }
            8 -> {
                // Kind 8 loads the stored record for the key, merges the incoming record into it
                // when an index was given (otherwise it uses the incoming record as is), and
                // writes the result back as JSON under the same key.
                val incoming = third as Record
                val fallbackIndex = label
                val prefs = extra as MutablePrefs
                Results.throwOnFailure(result)
                val store = first as RecordStore
                val index = second as Int?
                val stored = store.decode(prefs.get(RecordStore.keyFor(index ?: fallbackIndex)) as String)
                val merged = if (index != null) stored.merge(incoming) else incoming
                val mergedUpdatedAt = merged.updatedAt
                val storedUpdatedAt = stored.updatedAt
                // When the merged record's updatedAt is older than the stored one, the merged
                // record is copied with the stored createdAt and updatedAt. For merged 100 and
                // stored 150, the saved record carries 150. Otherwise the merged record is saved
                // unchanged.
                val latest = if (mergedUpdatedAt < storedUpdatedAt) {
                    Record.copyWith(merged, null, stored.createdAt, storedUpdatedAt, null, 39)
                } else {
                    merged
                }
                prefs.set(
                    RecordStore.keyFor(index ?: fallbackIndex),
                    store.json.encodeToString(Record.serializer(), latest),
                )
                return Unit
            }
            9 -> {
                // Kind 9 animates the animatable to the target held in extra, using the spec's
                // current value. It skips the animation when that target already equals the target
                // state. After an animation it calls the optional listener with the current value;
                // the early return calls no listener.
                val animatable = first as Animatable
                when (label) {
                    0 -> {
                        Results.throwOnFailure(result)
                        if (extra == animatable.targetState.value) return Unit
                        val target = extra
                        val spec = (second as MutableValue).value as AnimationSpec
                        label = 1
                        if (Animatable.animateTo(animatable, target, spec, null, this, 12) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> Results.throwOnFailure(result)
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
                // The listener is read after the animation ends, so the listener current at that
                // moment is the one that gets called.
                val listener = (third as MutableValue).value as ((Any?) -> Any?)?
                listener?.invoke(animatable.currentValue())
                return Unit
            }
            10 -> {
                // Kind 10 loops forever. It awaits a frame with a FrameCallback. After each frame,
                // if scale.a is not 0f it awaits another frame; if scale.a is 0f it first waits
                // for a value from a snapshot flow that IdleCheck accepts. The holder starts at
                // 1f, so the first pass awaits a frame.
                val scale: u_2
                val scope: CoroutineScope
                var waiting: Boolean
                when (label) {
                    0 -> {
                        Results.throwOnFailure(result)
                        scope = first as CoroutineScope
                        scale = u_2()
                        scale.a = 1.0f
                        waiting = false
                    }
                    // A resume at label 1 follows a frame, so the loop continues with the scale
                    // check; a resume at label 2 follows the idle wait, so the loop continues with
                    // another frame.
                    1 -> {
                        scale = extra as u_2
                        scope = first as CoroutineScope
                        Results.throwOnFailure(result)
                        waiting = true
                    }
                    2 -> {
                        scale = extra as u_2
                        scope = first as CoroutineScope
                        Results.throwOnFailure(result)
                        waiting = false
                    }
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
                while (true) {
                    if (waiting) {
                        if (scale.a != 0.0f) {
                            waiting = false
                            continue
                        }
                        val scaleFlow = Snapshots.flowOf(ScaleReader(0, scope))
                        val check = IdleCheck(2, null)
                        // Scope and holder are stored before each suspending call because the loop
                        // state must survive the resume.
                        first = scope
                        extra = scale
                        label = 2
                        if (FlowOps.firstMatching(scaleFlow, check, this) !== COROUTINE_SUSPENDED) {
                            waiting = false
                            continue
                        }
                    } else {
                        val frame = FrameCallback(second as MutableValue, third as ProgressSource, scale, scope, 3)
                        first = scope
                        extra = scale
                        label = 1
                        if (context[AnimationPolicy.KEY] != null) {
                            throw ClassCastException()
                        }
                        if (Snapshots.frameClock(context).awaitFrame(frame, this) !== COROUTINE_SUSPENDED) {
                            waiting = true
                            continue
                        }
                    }
                    // This is reached only when a call suspended; the loop continues through a
                    // resume at label 1 or 2.
                    return COROUTINE_SUSPENDED
                }
            }
            11 -> {
                // Kind 11 runs a TaskBlock built from the pointer scope, callback, drag state and
                // config inside coroutineScope. Since this body has no result of its own, a normal
                // return from that scope throws UnreachableException.
                when (label) {
                    0 -> {
                        Results.throwOnFailure(result)
                        val pointerScope = extra as PointerScope
                        val block = TaskBlock(
                            pointerScope,
                            first as (Any?) -> Any?,
                            second as DragState,
                            third as DragConfig,
                            null,
                            5,
                        )
                        label = 1
                        if (Coroutines.coroutineScope(block, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> Results.throwOnFailure(result)
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
                throw UnreachableException()
            }
            12 -> {
                // Kind 12 takes the holder's mutex and reuses the holder's classifier, or runs a
                // loader under a 300 ms limit when the classifier is null or destroyed. It then
                // releases the lock and runs the block with that classifier under a 200 ms limit,
                // returning the block's result.
                val lock: Lockable
                var classifier: TextClassifier?
                when (label) {
                    0, 1 -> {
                        val holder: ClassifierHolder
                        if (label == 0) {
                            Results.throwOnFailure(result)
                            holder = second as ClassifierHolder
                            val mutex = holder.mutex
                            lock = mutex
                            extra = lock
                            first = holder
                            label = 1
                            // If locking suspends, the resume at label 1 reads the holder and lock
                            // back from first and extra.
                            if (mutex.lock(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        } else {
                            holder = first as ClassifierHolder
                            lock = extra as Lockable
                            Results.throwOnFailure(result)
                        }
                        try {
                            classifier = holder.classifier
                            if (classifier == null || classifier.isDestroyed) {
                                val loader = ClassifierLoader(holder, null, 7)
                                extra = lock
                                first = null
                                label = 2
                                val loaded = Coroutines.withTimeLimit(300L, loader, this)
                                if (loaded === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                                // Whatever the loader call returns, including null, is passed on
                                // to ClassifierTask as is.
                                classifier = loaded as TextClassifier?
                            }
                        } catch (e: Throwable) {
                            lock.unlock(null)
                            throw e
                        }
                    }
                    2 -> {
                        lock = extra as Lockable
                        try {
                            Results.throwOnFailure(result)
                            classifier = result as TextClassifier?
                        } catch (e: Throwable) {
                            lock.unlock(null)
                            throw e
                        }
                    }
                    // Label 3 resumes after the time-limited task and returns its value; the lock
                    // was already released before that task started.
                    3 -> {
                        Results.throwOnFailure(result)
                        return result
                    }
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
                // The lock is released before the 200 ms task, so the mutex serializes only the
                // lookup and loading, not the use of the classifier.
                lock.unlock(null)
                val task = ClassifierTask(classifier, third as (Any?, Any?) -> Any?, null)
                extra = null
                first = null
                label = 3
                return Coroutines.withTimeLimit(200L, task, this)
            }
            13 -> {
                // Kind 13 asks for a smart-selection range when the manager has a classifier
                // holder, the text is not empty and the range is not collapsed. If a range comes
                // back, differs from the current one, and the selectable with the stored id still
                // shows the same text object and has a layout, the body replaces the subselections
                // with a single selection for that range and reports it.
                val rangeRef = second as x_2
                val textRef = first as x_2
                val idRef = third as w_2
                val manager = extra as SelectionManager
                val registrar = manager.registrar
                val range: PackedRange?
                when (label) {
                    0 -> {
                        Results.throwOnFailure(result)
                        val holder = manager.classifierHolder
                        if (holder == null) {
                            range = null
                        } else {
                            val text = textRef.a as CharSequence
                            val packed = (rangeRef.a as PackedRange).packed
                            label = 1
                            // label is set to 1 even when no call is made; a null outcome then
                            // goes straight to the range check with no range to apply.
                            val outcome: Any? = if (text.length == 0 || PackedRange.isCollapsed(packed)) {
                                null
                            } else {
                                val smartSelect = SmartSelectTask(text, packed, holder, null)
                                // The nested kind 12 task runs on the holder's context, so the
                                // smart-select block is subject to that body's mutex and time
                                // limits.
                                Coroutines.withContext(holder.context, CoroutineTask(holder, smartSelect, null), this)
                            }
                            if (outcome === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                            range = outcome as PackedRange?
                        }
                    }
                    1 -> {
                        Results.throwOnFailure(result)
                        range = result as PackedRange?
                    }
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
                if (range != null) {
                    val packed = range.packed
                    if (!PackedRange.matches(packed, rangeRef.a)) {
                        val selectable = registrar.selectables.get(idRef.a) as Selectable?
                        if (selectable != null && selectable.currentText() === textRef.a) {
                            val layout = selectable.layoutProvider.invoke() as LayoutResult?
                            if (layout != null) {
                                // The packed long holds the start in the high 32 bits and the end
                                // in the low 32 bits. For 0x0000000500000009, start is 5 and end
                                // is 9.
                                val start = (packed shr 32).toInt()
                                val end = (packed and 0xffffffffL).toInt()
                                val selectableId = idRef.a
                                val selection = Selection(
                                    AnchorInfo(SelectionUtils.direction(layout, start), start, idRef.a),
                                    AnchorInfo(SelectionUtils.direction(layout, end), end, selectableId),
                                    false,
                                )
                                val selections = LongObjectMap()
                                selections.set(selectableId, selection)
                                // A new map holding only this selection replaces the whole
                                // subselection value instead of being merged into it.
                                registrar.subselections.value = selections
                                manager.onSelectionChange.invoke(selection)
                                // pendingSelection is cleared only on this path, where a new
                                // selection was actually applied.
                                manager.pendingSelection = null
                            }
                        }
                    }
                }
                return Unit
            }
            14 -> {
                // Kind 14 submits the payload under the key through the repository's api. It
                // passes the identity's token and name, or nulls when there is no identity, and
                // returns whatever the api returns.
                when (label) {
                    0 -> {
                        Results.throwOnFailure(result)
                        val service = (extra as Repository).api
                        val key = first as String
                        val payload = second as Payload
                        val identity = third as Identity?
                        val token = identity?.token
                        val name = identity?.name
                        label = 1
                        // The submit result is returned directly. If the call suspends, the label
                        // 1 branch returns the resumed value.
                        return service.submit(key, payload, token, name, this)
                    }
                    1 -> {
                        Results.throwOnFailure(result)
                        return result
                    }
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
            }
            15 -> {
                // Kind 15 ensures a login session, opens a streamed GET for the product report
                // with a 90 second read timeout, and forwards parsed events to the emitter through
                // FlagCollector. It throws EmptyStreamException when field a of the object handed
                // to FlagCollector is still false after collection.
                val reportContext = second as ReportContext
                val api = reportContext.api as BackendApi
                val received: t_2
                when (label) {
                    0, 1 -> {
                        if (label == 0) {
                            Results.throwOnFailure(result)
                            val session = reportContext.session
                            label = 1
                            if ((session as LoginManager).ensureSession(this) === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        } else {
                            Results.throwOnFailure(result)
                        }
                        // The product id is URL-encoded as UTF-8 before it is placed in the path,
                        // so characters such as slashes or spaces cannot split the path segment.
                        val builder = api.request(
                            "/v1/products/" + URLEncoder.encode(third as String, "UTF-8") + "/report?stream=true",
                            "GET",
                            null,
                        ).toBuilder()
                        builder.v("Accept", "text/event-stream")
                        val request = builder.n()
                        // The 90 second read timeout is set on a builder taken from the api's
                        // client, and that builder backs the client used for this stream.
                        val clientBuilder = api.client.newBuilder()
                        clientBuilder.readTimeout(90L, TimeUnit.SECONDS)
                        val client = HttpClient(clientBuilder)
                        received = t_2(0)
                        val parser = EventParser(12)
                        val events = FlowOps.fromBlock(TaskBlock(client, request, api, parser, null, 15))
                        val collector = FlagCollector(first as Emitter, received)
                        // first is cleared once its emitter has been handed to the collector; only
                        // the shared object is needed after the resume.
                        first = null
                        extra = received
                        label = 2
                        if (events.collect(collector, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    2 -> {
                        received = extra as t_2
                        Results.throwOnFailure(result)
                    }
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
                if (!received.a) {
                    throw EmptyStreamException()
                }
                return Unit
            }
            16 -> {
                // Kind 16 converts the requested Rect into IntBounds, captures an image for the
                // session through the handler, converts the returned bounds back to a Rect, and
                // passes that Rect to the consumer.
                val bounds: Any?
                when (label) {
                    0 -> {
                        Results.throwOnFailure(result)
                        val handler = extra as ScrollCaptureHandler
                        val session = first as ScrollCaptureSession
                        val rect = second as Rect
                        // IntBounds takes left, top, right and bottom from the Rect unchanged.
                        val requested = IntBounds(rect.left, rect.top, rect.right, rect.bottom)
                        label = 1
                        bounds = ScrollCaptureHandler.captureImage(handler, session, requested, this)
                        if (bounds === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        Results.throwOnFailure(result)
                        bounds = result
                    }
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
                (third as Consumer<Rect>).accept(RectConversions.toAndroidRect(bounds as IntBounds))
                return Unit
            }
            17 -> {
                // Kind 17 marks the controller as running, runs a TaskBlock through its mutator at
                // default priority, and settles the signal on success. On every outcome it clears
                // isRunning and isPending and finishes the signal, passing the cause only when the
                // failure is a CancellationException.
                val controller = first as ScrollController
                val signal = controller.settleSignal
                when (label) {
                    0 -> Results.throwOnFailure(result)
                    1 -> {}
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
                // The job is looked up only on first entry, where it is passed into the block; on
                // resume it is not needed.
                val job = if (label == 0) Coroutines.jobOf((extra as CoroutineScope).coroutineContext) else null
                try {
                    if (label == 0) {
                        controller.isRunning = true
                        val mutator = controller.mutator
                        val priority = Priority.Default
                        val block = TaskBlock(second as ScrollSession, controller, third as ScrollRequest, job, null, 11)
                        label = 1
                        if (mutator.mutate(priority, block, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    } else {
                        Results.throwOnFailure(result)
                    }
                    signal.settle()
                } catch (e: Throwable) {
                    controller.isRunning = false
                    // A failure that is not a CancellationException finishes the signal with null,
                    // the same as a normal end, before it is rethrown.
                    signal.finish(e as? CancellationException)
                    controller.isPending = false
                    throw e
                }
                controller.isRunning = false
                signal.finish(null)
                controller.isPending = false
                return Unit
            }
            18 -> {
                // Kind 18 moves the seekable state toward the target. When the current state
                // differs, it seeks through the transition under the mutator mutex, returning at
                // once if there is no transition. When the current state already equals the
                // target, it animates the fraction from its current value down to 0.
                val target = second as ScreenState
                val seekable = first as SeekableState
                when (label) {
                    0 -> {
                        Results.throwOnFailure(result)
                        val scope = extra as CoroutineScope
                        val current = seekable.currentState
                        val fraction = seekable.fraction
                        if (current.value != target) {
                            label = 1
                            val transition = seekable.transition
                            // label is set to 1 before the check; a null transition returns Unit
                            // without suspending.
                            if (transition == null ||
                                MutexRunner.mutate(
                                    seekable.mutatorMutex,
                                    SeekTask(transition, seekable, target, null),
                                    this,
                                ) !== COROUTINE_SUSPENDED
                            ) {
                                return Unit
                            }
                        } else {
                            // The duration is converted from nanoseconds to milliseconds and then
                            // scaled by the fraction. For a 400 ms transition and a fraction of
                            // 0.25, the tween lasts 100 ms.
                            val durationMillis = ((third as Transition).totalDurationNanos.value as Number).toLong() / 1000000
                            val from = fraction.floatValue()
                            val spec = Animations.tween((fraction.floatValue() * durationMillis).toInt(), 6, null)
                            val step = AnimationStep(scope, seekable, target, 6)
                            label = 2
                            if (Animations.animate(from, 0.0f, spec, step, this, 4) !== COROUTINE_SUSPENDED) {
                                return Unit
                            }
                        }
                        return COROUTINE_SUSPENDED
                    }
                    1, 2 -> {
                        Results.throwOnFailure(result)
                        return Unit
                    }
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
            }
            19 -> {
                // Kind 19 drains the script queue's channel. It runs the queue task once per
                // element and passes any exception other than cancellation to the error callback
                // before moving on. The body ends only when the iterator reports no more elements.
                val iterator: QueueIterator
                var hasNext: Any? = null
                var failure: Exception? = null
                // step 0 asks for the next element, step 1 handles the answer, and step 2 reports
                // the saved failure. A resume at label 1 maps to step 1; a resume at label 2 maps
                // to step 0, or to step 2 when the task failed.
                var step: Int
                when (label) {
                    0 -> {
                        Results.throwOnFailure(result)
                        val channel = (first as ScriptQueue).channel
                        iterator = QueueIterator(channel)
                        step = 0
                    }
                    1 -> {
                        iterator = extra as QueueIterator
                        Results.throwOnFailure(result)
                        hasNext = result
                        step = 1
                    }
                    2 -> {
                        iterator = extra as QueueIterator
                        step = try {
                            Results.throwOnFailure(result)
                            0
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            failure = e
                            2
                        }
                    }
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
                while (true) {
                    when (step) {
                        0 -> {
                            extra = iterator
                            label = 1
                            hasNext = iterator.hasNext(this)
                            if (hasNext === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                            step = 1
                        }
                        1 -> {
                            if (!(hasNext as Boolean)) return Unit
                            // The element itself is discarded; the task is invoked with only the
                            // continuation.
                            iterator.next()
                            try {
                                val task = second as QueueTask
                                extra = iterator
                                label = 2
                                if (task.invoke(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                                step = 0
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: Exception) {
                                failure = e
                                step = 2
                            }
                        }
                        else -> {
                            (third as ErrorCallback).invoke(failure)
                            // After the callback, the loop goes back to asking for the next
                            // element, so one failing task does not stop the queue.
                            step = 0
                        }
                    }
                }
            }
            20 -> {
                // Kind 20 looks up a registered WebView by name. If the matcher accepts its
                // current URL (a null URL is passed as empty text), the body evaluates the script
                // under an 8000 ms limit and returns the result. Otherwise it returns null.
                when (label) {
                    0 -> {
                        Results.throwOnFailure(result)
                        // A missing entry or a rejected URL returns null without evaluating
                        // anything.
                        val entry = (extra as WebViewRegistry).views.get(first as String) as WebViewEntry?
                        if (entry != null) {
                            val webView = entry.webView
                            val matcher = second as (Any?) -> Any?
                            val url = webView.url
                            if (matcher.invoke(url ?: "") as Boolean) {
                                val evaluation = ScriptEvaluation(webView, third as String, null, 1)
                                label = 1
                                return Coroutines.withTimeLimit(8000L, evaluation, this)
                            }
                        }
                        return null
                    }
                    1 -> {
                        Results.throwOnFailure(result)
                        return result
                    }
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
            }
            21 -> {
                // Kind 21 ticks once per second forever, refreshing the now and zone states and
                // moving the deadline. The deadline moves to the current instant when the local
                // date has changed since the last tick, or to the next local midnight when only
                // the zone has changed.
                val deadline = third as MutableValue
                val zoneState = second as MutableValue
                val nowState = first as MutableValue
                var lastDay: DayKey
                when (label) {
                    0 -> {
                        Results.throwOnFailure(result)
                        val now = nowState.value as Instant
                        val zone = zoneState.value as ZoneId
                        val date = now.atZone(zone).toLocalDate()
                        // The first entry seeds the last day from the states' existing values, so
                        // the first tick compares against those values rather than against itself.
                        lastDay = DayKey(date, zone)
                    }
                    1 -> {
                        lastDay = extra as DayKey
                        Results.throwOnFailure(result)
                    }
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
                while (true) {
                    // Both states are overwritten on every tick, so they lag the clock by at most
                    // about one delay period.
                    nowState.value = Instant.now()
                    zoneState.value = ZoneId.systemDefault()
                    val now = nowState.value as Instant
                    val zone = zoneState.value as ZoneId
                    val date = now.atZone(zone).toLocalDate()
                    val day = DayKey(date, zone)
                    // The date check comes first. When both the date and the zone change in the
                    // same tick, the deadline becomes the current instant, not the next midnight.
                    if (date != lastDay.date) {
                        deadline.value = nowState.value as Instant
                    } else if (zone != lastDay.zone) {
                        val current = nowState.value as Instant
                        val currentZone = zoneState.value as ZoneId
                        // For example, at 22:30 local time in the new zone, the deadline becomes
                        // 00:00 of the following day in that zone.
                        deadline.value = current.atZone(currentZone).toLocalDate().plusDays(1L)
                            .atStartOfDay(currentZone).toInstant()
                    }
                    // The new day is saved in extra before the delay, so a resume at label 1
                    // compares the next tick against it.
                    extra = day
                    label = 1
                    if (Coroutines.delay(1000L, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    lastDay = day
                }
            }
            22 -> return collectEvents(result)
            23 -> return requestWithdraw(result)
            24 -> return runInTransaction(result)
            25 -> return observeTables(result)
            else -> {
                // Any kind above 25, which create builds as 26, submits the action request with
                // its success and failure callbacks through the store holder's repository and
                // returns that call's result.
                when (label) {
                    0 -> {
                        Results.throwOnFailure(result)
                        val repository = (extra as StoreHolder).repository()
                        val request = first as ActionRequest
                        val onSuccess = second as (Any?) -> Any?
                        val onFailure = third as (Any?) -> Any?
                        label = 1
                        return repository.submit(request, onSuccess, onFailure, this)
                    }
                    1 -> {
                        Results.throwOnFailure(result)
                        return result
                    }
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
            }
        }
    }

    /**
     * Collects the hub's events with an EventCollector built from the context, the scope passed as
     * the lambda argument, the hub and the launcher. The body finishes when that collection ends.
     */
    private fun collectEvents(result: Any?): Any? {
        val scope = extra as CoroutineScope?
        when (label) {
            0 -> {
                Results.throwOnFailure(result)
                val hub = first as ProgressJsInterface
                val events = hub.events
                val collector = EventCollector(third as Context, scope, hub, second as LaunchHandle)
                // extra is cleared once the scope has been handed to the collector, since the
                // resume branch does not read it.
                extra = null
                label = 1
                if (events.collect(collector, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            }
            1 -> Results.throwOnFailure(result)
            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }

    /**
     * Waits for the view model's pending job if there is one, tracks the request, and asks the
     * repository for the withdrawal with an express flag taken from the current payout method.
     * Success is tracked, updates the ui state and refreshes the balance. A false result is only
     * tracked. A thrown exception is tracked as auth or server, may trigger a login request, and
     * puts a message into the state. Every path ends with the same final state update.
     */
    private fun requestWithdraw(result: Any?): Any? {
        val amount = first as BigDecimal
        val viewModel = extra as WithdrawViewModel
        when (label) {
            0 -> Results.throwOnFailure(result)
            1, 2 -> {}
            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        try {
            val succeeded: Any?
            if (label == 2) {
                Results.throwOnFailure(result)
                succeeded = result
            } else {
                if (label == 0) {
                    val pending = viewModel.pendingJob
                    // If the view model has a pending job, this request waits for that job to
                    // finish before tracking or submitting anything.
                    if (pending != null) {
                        label = 1
                        if (Coroutines.join(pending, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                } else {
                    Results.throwOnFailure(result)
                }
                viewModel.analytics.track(
                    AnalyticsEvent(EventName.WITHDRAW_REQUESTED, mapOf(EventParam.AMOUNT to amount.toDouble()))
                )
                val repository = viewModel.repository
                val requested = first as BigDecimal
                val destination = second as String
                val reference = third as String
                val express = PaymentMethods.isExpress((viewModel.uiState.value as WithdrawUiState).payoutMethod)
                label = 2
                succeeded = repository.requestWithdraw(requested, destination, reference, express, this)
                if (succeeded === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            }
            if (succeeded as Boolean) {
                viewModel.analytics.track(
                    AnalyticsEvent(EventName.WITHDRAW_SUCCEEDED, mapOf(EventParam.AMOUNT to amount.toDouble()))
                )
                val state = viewModel.uiState
                // Each state change is a compare-and-set retry loop. A concurrent update between
                // the read and the write causes a retry instead of being overwritten.
                while (true) {
                    val value = state.value
                    if (state.compareAndSet(value, WithdrawUiState.copyWith(value as WithdrawUiState, null, false, true, null, 11))) break
                }
                viewModel.refreshBalance()
            } else {
                // A false result is tracked with the no_amount reason; no error message is put
                // into the state.
                viewModel.analytics.track(
                    AnalyticsEvent(EventName.WITHDRAW_FAILED, mapOf(EventParam.REASON to "no_amount"))
                )
            }
        } catch (e: CancellationException) {
            // Cancellation is caught before the generic Exception handler, so it gets only the
            // final state update and is rethrown without being tracked as a failure.
            val state = viewModel.uiState
            while (true) {
                val value = state.value
                if (state.compareAndSet(value, WithdrawUiState.copyWith(value as WithdrawUiState, null, false, false, null, 13))) break
            }
            throw e
        } catch (e: Exception) {
            try {
                // Auth errors are tracked as needs_auth and also start a login request; all other
                // exceptions are tracked as server.
                val reason = if (ErrorClassifier.isAuthError(e)) "needs_auth" else "server"
                viewModel.analytics.track(
                    AnalyticsEvent(EventName.WITHDRAW_FAILED, mapOf(EventParam.REASON to reason))
                )
                if (ErrorClassifier.isAuthError(e)) {
                    viewModel.authManager.requestLogin()
                }
                val state = viewModel.uiState
                while (true) {
                    val value = state.value
                    if (state.compareAndSet(
                            value,
                            WithdrawUiState.copyWith(value as WithdrawUiState, null, false, false, ErrorClassifier.toMessage(e), 7),
                        )
                    ) break
                }
            } catch (t: Throwable) {
                // If reporting the failure itself throws, the state still gets the final update
                // before that throwable propagates.
                val state = viewModel.uiState
                while (true) {
                    val value = state.value
                    if (state.compareAndSet(value, WithdrawUiState.copyWith(value as WithdrawUiState, null, false, false, null, 13))) break
                }
                throw t
            }
        } catch (e: Throwable) {
            // Throwables that are not Exceptions get the same final state update before being
            // rethrown.
            val state = viewModel.uiState
            while (true) {
                val value = state.value
                if (state.compareAndSet(value, WithdrawUiState.copyWith(value as WithdrawUiState, null, false, false, null, 13))) break
            }
            throw e
        }
        // Every handled path ends here with the same final update, including after a success or
        // after an exception has been reported.
        val state = viewModel.uiState
        while (true) {
            val value = state.value
            if (state.compareAndSet(value, WithdrawUiState.copyWith(value as WithdrawUiState, null, false, false, null, 13))) break
        }
        return Unit
    }

    /**
     * Runs the block in a context made of the scope's interceptor, a TransactionContext, and a
     * thread-local element keyed by the database's suspending transaction id. It then resumes the
     * continuation held in second with the block's result.
     */
    private fun runInTransaction(result: Any?): Any? {
        val continuation: Continuation<Any?>
        val outcome: Any?
        when (label) {
            0 -> {
                Results.throwOnFailure(result)
                // The scope must carry a ContinuationInterceptor; without one, the non-null
                // assertion throws before anything else runs.
                val interceptor = (extra as CoroutineScope).coroutineContext[ContinuationInterceptor]!!
                val database = first as AppDatabase
                val transaction = TransactionContext(interceptor)
                val context = interceptor + transaction
                val transactionId = database.suspendingTransactionId
                val transactionContext = context + ThreadLocalValue(context, transactionId)
                continuation = second as Continuation<Any?>
                val block = third as (Any?, Any?) -> Any?
                extra = continuation
                // The outer continuation is saved in extra because withContext may suspend and the
                // resume branch needs it.
                label = 1
                outcome = Coroutines.withContext(transactionContext, block, this)
                if (outcome === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            }
            1 -> {
                continuation = extra as Continuation<Any?>
                Results.throwOnFailure(result)
                outcome = result
            }
            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        // Only a successful result reaches the outer continuation; a failure propagates out of
        // this body through throwOnFailure or withContext instead.
        continuation.resume(outcome)
        return Unit
    }

    /**
     * Raises the observer counts for the given tables under the lock. If anything needs syncing,
     * it syncs the tracker on a context resolved from its database. It then collects the tracker's
     * notifier into a TableChangeCollector that emits to the collector. The collection never
     * returns normally; on any failure or cancellation the counts are lowered again under the lock
     * before the throwable propagates.
     */
    private fun observeTables(result: Any?): Any? {
        val tableIds = second as IntArray
        val tracker = first as ChangeTracker
        val collector: Emitter?
        var syncContext: Any? = null
        var syncing = false
        when (label) {
            0 -> {
                Results.throwOnFailure(result)
                collector = extra as Emitter?
                val observerCounts = tracker.observerCounts
                val lock = observerCounts.lock
                lock.lock()
                val shouldSync: Boolean
                try {
                    var changed = false
                    for (id in tableIds) {
                        // A count moving from 0 to 1 marks the tracker as needing a sync. For
                        // counts [0, 2] and ids [0, 1], only table 0 sets the flag, and the counts
                        // become [1, 3].
                        if (observerCounts.counts[id]++ == 0L) {
                            observerCounts.needsSync = true
                            changed = true
                        }
                    }
                    // A sync also happens when an earlier needsSync flag or a pending sync is
                    // still set, even if no count started from zero.
                    shouldSync = changed || observerCounts.needsSync || observerCounts.syncPending
                } finally {
                    lock.unlock()
                }
                if (shouldSync) {
                    extra = collector
                    label = 1
                    // resolve may suspend; a resume at label 1 receives the context as result and
                    // sets syncing.
                    syncContext = ContextResolver.resolve(tracker.database, false, this)
                    if (syncContext === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    syncing = true
                }
            }
            1 -> {
                collector = extra as Emitter?
                Results.throwOnFailure(result)
                syncContext = result
                syncing = true
            }
            2 -> {
                collector = extra as Emitter?
                Results.throwOnFailure(result)
            }
            // Label 3 is the resume after the notifier collection. It goes straight into the try
            // below, where throwOnFailure rethrows and any normal value is unreachable.
            3 -> collector = null
            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        // A resume at label 2 arrives after the sync and skips this step because syncing stays
        // false.
        if (syncing) {
            val task = SyncTask(tracker, null, 1)
            extra = collector
            label = 2
            if (Coroutines.withContext(syncContext as CoroutineContext, task, this) === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
        }
        try {
            if (label == 3) {
                Results.throwOnFailure(result)
                throw UnreachableException()
            }
            val changeRef = x_2(0)
            val notifier = tracker.notifier
            val changes = TableChangeCollector(changeRef, collector, third as Array<String>, tableIds, 3)
            extra = null
            label = 3
            // The body returns COROUTINE_SUSPENDED after starting the collection and ends only
            // through a resume at label 3 or a thrown exception.
            notifier.collect(changes, this)
            return COROUTINE_SUSPENDED
        } catch (e: Throwable) {
            // Release the observer counts taken for these tables.
            val observerCounts = tracker.observerCounts
            val lock = observerCounts.lock
            lock.lock()
            try {
                var changed = false
                for (id in tableIds) {
                    // A count dropping from 1 to 0 marks the tracker as needing a sync. For counts
                    // [1, 3] and ids [0, 1], only table 0 sets the flag, and the counts return to
                    // [0, 2].
                    if (observerCounts.counts[id]-- == 1L) {
                        changed = true
                        observerCounts.needsSync = true
                    }
                }
                if (!changed && !observerCounts.needsSync) {
                    observerCounts.syncPending
                }
            } finally {
                lock.unlock()
            }
            throw e
        }
    }
}
