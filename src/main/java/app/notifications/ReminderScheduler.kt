/*
 * Keeps the stored reminder set and its WorkManager jobs in step, with one unique job per reminder
 * named by its entry id. run, which replan and rescheduleAll reach, reads a settings snapshot, the
 * push status and the experiment flag. It lets reconcile work out the new stored state and what to
 * cancel and schedule, writes the store, and then changes the jobs. checkAndNotifyExpiredPoints
 * drops reminders more than a day past and re-enqueues ones already due. Both hold one mutex, so
 * their store updates and job changes never interleave, and each job passes id, owner and nonce to
 * ReminderWorker.
 */
package app.notifications

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.await
import analytics.AnalyticsEventType as AnalyticsEvent
import analytics.AnalyticsKey
import analytics.AnalyticsRecord
import analytics.AnalyticsSink
import app.cashback.model.CashbackSection
import app.cashback.model.LoadStatus
import app.notify.NotificationExperiments
import app.notify.NotificationPermission
import app.notify.PushState
import app.notify.ReminderDecision
import app.notify.ScheduledDecision
import app.notify.ScheduledReminder
import app.notify.reconcile
import notifications.NotificationPermission as NotificationPermissions
import rewards.SettingsProvider as SettingsRepository
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import ru.misaria.android.shared.notifications.data.ReminderWorker

/**
 * Координатор push-напоминаний.
 * Под мьютексом пересчитывает набор напоминаний, отменяет устаревшие задачи WorkManager
 * и ставит в очередь новые.
 */
class ReminderScheduler internal constructor(
    context: Context,
    private val repository: ReminderScheduleStore,
    private val prefs: SettingsRepository,
    private val permissions: NotificationPermissions,
    private val experiments: NotificationExperiments,
    private val analytics: AnalyticsSink,
) {
    // WorkManager требует Context; получаем лениво.
    private val scheduler by lazy { WorkManager.getInstance(context) }

    /**
     * Shared by run and checkAndNotifyExpiredPoints. kotlinx Mutex is not reentrant, so calling
     * either from inside the locked block would suspend forever.
     */
    private val mutex = Mutex()

    /** The forms the receiver and the start call: a full re-plan. */
    suspend fun replan() = run()

    /**
     * Same full re-plan as replan; both only delegate to run and so wait on the same lock.
     */
    suspend fun rescheduleAll() = run()

    /**
     * The start's expiry pass: reminders whose time is more than a day past can no longer be
     * shown (the worker drops them), so they leave the schedule and their jobs are cancelled;
     * reminders already due get an immediate job unless one is still pending (a lost job).
     */
    suspend fun checkAndNotifyExpiredPoints() {
        mutex.withLock {
            val now = Instant.now()
            // One day back. With now at 12:00, a reminder at 11:59 the day before is dropped,
            // while one at 12:01 the day before stays and, being due, gets a job below.
            val limit = now.minusSeconds(86_400)
            var expired: List<ScheduledReminder> = emptyList()
            // expired is captured inside the update so the cancelled jobs are exactly the items
            // removed; update returns the new state that the loop below reads.
            val stored = repository.update { state ->
                expired = state.items.filter { it.entry.at.isBefore(limit) }
                state.copy(items = state.items - expired.toSet())
            }
            for (reminder in expired) {
                scheduler.cancelUniqueWork(reminder.entry.id).await()
            }
            // Due means not after now, so a reminder set exactly for now counts.
            for (reminder in stored.items.filter { !it.entry.at.isAfter(now) }) {
                val request = OneTimeWorkRequest.Builder(ReminderWorker::class.java)
                    .setInputData(
                        Data.Builder()
                            .putString("id", reminder.entry.id)
                            .putString("owner", reminder.owner)
                            .putString("nonce", reminder.nonce)
                            .build()
                    )
                    .build()
                // KEEP leaves a still-pending job of the same name alone, so only lost jobs are
                // recreated. With no initial delay, each new job may run at once.
                scheduler.enqueueUniqueWork(reminder.entry.id, ExistingWorkPolicy.KEEP, request).await()
            }
        }
    }

    /**
     * Returns Unit when an analytics event was sent and null when reconcile gave no decision,
     * because withLock yields the value of the final let.
     */
    suspend fun run(): Unit? {
        // Сериализуем пересборки, чтобы последовательные обновления не перезатирали друг друга.
        return mutex.withLock {
            val now = Instant.now()
            val zone = ZoneId.systemDefault()
            // A single snapshot read, so the whole pass decides on one consistent settings state.
            val state = prefs.settings.value
            val account = state.account
            // For account id 42 that is anonymous this gives "42:anonymous"; with no account it is
            // null.
            val accountKey = account?.let { "${it.id}:${if (it.isAnonymous) "anonymous" else "real"}" }
            val pushOn = permissions.currentStatus() == PushState.ENABLED
            // Напоминание о бонусе — только при разрешённых пушах, для неанонимного аккаунта
            // со свежими данными бонуса.
            val bonusFresh = pushOn &&
                account != null &&
                !account.isAnonymous &&
                state.bonus != null &&
                state.loads[CashbackSection.BONUS]?.status == LoadStatus.FRESH
            val reminderEnabled: Boolean? =
                if (bonusFresh) {
                    // Requires the injected experiments to be a VarioqubExperiments; the cast
                    // throws otherwise.
                    when ((experiments as VarioqubExperiments).reminder()) {
                        NotificationPermission.ON -> true
                        NotificationPermission.OFF -> false
                        NotificationPermission.UNKNOWN -> null
                    }
                } else {
                    // null means undecided, both for an UNKNOWN flag and when the bonus conditions
                    // fail, and is passed to reconcile as such.
                    null
                }
            // Filled inside the update so the job changes below match exactly the state that was
            // stored.
            var toCancel: List<ScheduledReminder> = emptyList()
            var toSchedule: List<ScheduledReminder> = emptyList()
            var decision: ReminderDecision? = null
            repository.update { stored ->
                val result = stored.reconcile(accountKey, now, pushOn, state, zone, reminderEnabled)
                toCancel = result.toCancel
                toSchedule = result.toSchedule
                decision = result.decision
                result.stored
            }
            try {
                for (reminder in toCancel) {
                    scheduler.cancelUniqueWork(reminder.entry.id).await()
                }
                for (reminder in toSchedule) {
                    val info = reminder.entry
                    // Просроченные напоминания ставятся без задержки.
                    val delay = (info.at.toEpochMilli() - System.currentTimeMillis()).coerceAtLeast(0L)
                    val request = OneTimeWorkRequest.Builder(ReminderWorker::class.java)
                        .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                        .setInputData(
                            Data.Builder()
                                .putString("id", info.id)
                                .putString("owner", reminder.owner)
                                .putString("nonce", reminder.nonce)
                                .build()
                        )
                        .build()
                    // REPLACE swaps out any pending job of the same name, unlike KEEP in the
                    // expiry pass, so a changed time takes effect.
                    scheduler.enqueueUniqueWork(info.id, ExistingWorkPolicy.REPLACE, request).await()
                }
            } catch (t: Throwable) {
                // Откат выполняется даже при отмене корутины.
                withContext(NonCancellable) {
                    // Cancels every job in toSchedule, including ones the loop never reached; jobs
                    // already cancelled above stay cancelled.
                    for (reminder in toSchedule) {
                        scheduler.cancelUniqueWork(reminder.entry.id).await()
                    }
                }
                // Rethrown so the caller sees the failure and no analytics event is sent.
                throw t
            }
            decision?.let {
                analytics.trackEvent(
                    AnalyticsRecord(
                        AnalyticsEvent.NOTIFICATION_SCHEDULE_FINISHED,
                        mapOf(
                            AnalyticsKey.KIND to "daily_bonus",
                            AnalyticsKey.OUTCOME to if (it is ScheduledDecision) "scheduled" else "held_out",
                        ),
                    )
                )
            }
        }
    }
}
