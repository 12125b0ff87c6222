package app.notify

import android.os.Handler
import app.api.UserApi
import app.notifications.PushTokenStore
import androidx.work.impl.DefaultRunnableScheduler as TaskScheduler
import androidx.work.impl.StartStopToken as WorkToken
import androidx.work.impl.WorkLauncher as TaskLauncher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Serves two roles, chosen by the constructor: a timer that posts a delayed stop runnable
 * per token, or a mutex-guarded push token cache. The untyped fields hold the collaborators
 * of whichever role was built.
 */
class TokenCache {
    /**
     * These four fields hold different objects depending on which constructor ran, and the typed
     * accessors below cast them with as, so each method may only be called on an instance built
     * for its role or the cast throws ClassCastException.
     */
    private val primary: Any
    private val secondary: Any
    private val auxiliary: Any
    /**
     * In the timer role this is the delay before a stop runnable fires (90 minutes, 5,400,000 ms);
     * in the cache role it is how long a sent registration stays fresh (7 days, 604,800,000 ms).
     */
    val refreshTimeoutMs: Long
    private val state: Any

    constructor(runnableScheduler: TaskScheduler, launcher: TaskLauncher) {
        val timeoutMs = TimeUnit.MINUTES.toMillis(90)
        primary = runnableScheduler
        secondary = launcher
        refreshTimeoutMs = timeoutMs
        auxiliary = Any()
        // Each token maps to the exact runnable posted for it, so cancelExpiry can remove that
        // same instance from the handler; put replaces any earlier entry for the token.
        state = LinkedHashMap<WorkToken, Runnable>()
    }

    constructor(api: UserApi, store: PushTokenStore) {
        val wallClock: () -> Long = System::currentTimeMillis
        primary = api
        secondary = store
        auxiliary = wallClock
        refreshTimeoutMs = TimeUnit.DAYS.toMillis(7)
        state = Mutex()
    }

    private val scheduler: TaskScheduler
        get() = primary as TaskScheduler

    private val launcher: TaskLauncher
        get() = secondary as TaskLauncher

    private val lock: Any
        get() = auxiliary

    @Suppress("UNCHECKED_CAST")
    private val tracked: LinkedHashMap<WorkToken, Runnable>
        get() = state as LinkedHashMap<WorkToken, Runnable>

    private val api: UserApi
        get() = primary as UserApi

    private val store: PushTokenStore
        get() = secondary as PushTokenStore

    @Suppress("UNCHECKED_CAST")
    private val clock: () -> Long
        get() = auxiliary as () -> Long

    private val mutex: Mutex
        get() = state as Mutex

    suspend fun deliver(
        reg: PushRegistration,
        gen: Long,
        currentGen: () -> Long,
    ): RegistrationResult =
        mutex.withLock {
            // The generation is checked here and again after each network call, so a newer request
            // that started meanwhile makes this one return STALE before it saves anything.
            if (gen != currentGen()) return@withLock RegistrationResult.STALE
            val snapshot = store.load()
            val now = clock()
            // Sending is skipped only for an identical registration sent within the timeout; abs
            // measures distance either way, e.g. sentAt 1000 and now 500 gives 500, which is under
            // the timeout.
            if (snapshot != null &&
                snapshot.registration == reg &&
                abs(now - snapshot.sentAtMillis) < refreshTimeoutMs
            ) {
                return@withLock RegistrationResult.SKIPPED
            }
            try {
                // A stored token from a different owner is unregistered before the new one is
                // registered.
                if (snapshot != null && snapshot.registration.owner != reg.owner) {
                    api.unregisterPushToken(snapshot.registration.token)
                    if (gen != currentGen()) return@withLock RegistrationResult.STALE
                }
                api.registerPushToken(reg)
                if (gen != currentGen()) return@withLock RegistrationResult.STALE
                // The timestamp is read after the register call, so freshness counts from the
                // moment the server accepted it.
                store.save(StoredRegistration(reg, clock()))
                RegistrationResult.DELIVERED
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                RegistrationResult.FAILED
            }
        }

    suspend fun resolveAll(prevToken: String?): Boolean =
        mutex.withLock {
            val snapshot = store.load()
            // The stored token and a non-blank prevToken are merged and deduplicated, so a token
            // held in both places is unregistered once.
            val tokens = listOfNotNull(snapshot?.registration?.token, prevToken.takeUnless { it.isNullOrBlank() })
                .distinct()
            if (tokens.isEmpty()) {
                store.save(null)
                return@withLock true
            }
            try {
                // The first failure stops the loop and returns false with the stored record kept,
                // though earlier tokens are already unregistered.
                tokens.forEach { api.unregisterPushToken(it) }
                store.save(null)
                true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                false
            }
        }

    fun scheduleExpiry(token: WorkToken) {
        val stopRunnable = Runnable { launcher.stopWork(token) }
        // Only the map update is guarded; posting happens outside the lock.
        synchronized(lock) {
            tracked.put(token, stopRunnable)
        }
        (scheduler.handler as Handler).postDelayed(stopRunnable, refreshTimeoutMs)
    }

    fun cancelExpiry(token: WorkToken) {
        val runnable = synchronized(lock) {
            tracked.remove(token)
        }
        // A null entry means the token was never scheduled or was already cancelled, so there is
        // nothing to remove from the handler.
        if (runnable != null) {
            (scheduler.handler as Handler).removeCallbacks(runnable)
        }
    }
}
