/*
 * Decides whether a scheduled local reminder should still be shown; if so, it posts the reminder
 * and records that it fired. The input names the entry by id, owner key and nonce. A chain of
 * gates checks permission, a matching schedule entry, the current owner, a time window and
 * kind-specific bonus targets. The worker returns success without showing as soon as any gate
 * fails. After posting, it advances the schedule through RecordFiredReminder inside
 * schedule.update. Unexpected exceptions lead to a retry, while cancellation propagates.
 */
package ru.misaria.android.shared.notifications.data

import app.cashback.model.CashbackSection
import app.cashback.model.LoadStatus
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.utils.CommonUtils
import rewards.ConfigHolder
import rewards.SettingsProvider
import rewards.TaskRefresher
import app.notifications.NotificationDisplayer
import app.notify.ListItemSource
import app.notify.ListItemSourceKind
import app.notify.ListState
import app.notifications.ReminderScheduleStore as ReminderSchedule
import notifications.NotificationPermission
import model.Account
import app.data.Repository
import java.time.Instant
import java.time.ZoneId

/**
 * Воркер напоминания.
 */
class ReminderWorker internal constructor(
    context: Context,
    params: WorkerParameters,
    val schedule: ReminderSchedule,
    val session: Repository,
    val restoreCashback: ConfigHolder,
    val refreshCashback: TaskRefresher,
    val cashback: SettingsProvider,
    val permission: NotificationPermission,
    val displayer: NotificationDisplayer,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // Missing input returns success rather than failure, so WorkManager drops the request
        // without retrying.
        val entryId = inputData.getString("id") ?: return Result.success()
        val storedOwner = inputData.getString("owner") ?: return Result.success()
        val storedNonce = inputData.getString("nonce") ?: return Result.success()

        return try {
            // ── Пре-гейты ────────────────────────────────────────────
            if (permission.currentStatus() != ListItemSourceKind.ENABLED) {
                return Result.success()
            }

            session.currentUser()
            restoreCashback()

            val listState = schedule.load()
            // All three keys must match. An entry rescheduled with a new nonce, or for another
            // owner, no longer triggers this request.
            val entrySlot = listState.items.find {
                it.entry.id == entryId &&
                    it.owner == storedOwner &&
                    it.nonce == storedNonce
            } ?: return Result.success()

            // ── Обновление данных (только для DAILY_BONUS) ───────────
            if (entrySlot.entry.kind == ListItemSource.DAILY_BONUS) {
                refreshCashback.refresh()
            }

            // ── Защита owner ─────────────────────────────────────────
            val state = cashback.settings.value
            val sessionOk = state.account ?: return Result.success()
            // The owner key is the account id plus its kind; for example, id 42 when anonymous
            // gives "42:anonymous". The stored owner only matches if it was built the same way.
            val currentOwnerKey = "${sessionOk.id}:${if (sessionOk.isAnonymous) "anonymous" else "real"}"

            if (!storedOwner.equals(currentOwnerKey)) {
                return Result.success()
            }

            val now = Instant.now()

            // ── Проверка даты: время ещё не наступило? ───────────────
            if (entrySlot.entry.at.isAfter(now)) {
                return Result.success()
            }

            // ── Проверка: не протух на сутки? ────────────────────────
            if (entrySlot.entry.at.isBefore(now.minusSeconds(86_400))) {
                return Result.success()
            }

            // ── Состояние бонусов на текущий момент ──────────────────
            val today = listState.firstLaunch ?: now
            val bonusUiState = CommonUtils.buildBonusUiState(
                state,
                today,
                listState.shown,
                now,
                ZoneId.systemDefault(),
                null,
            )

            // ── Для части видов напоминаний нужна цель в состоянии бонусов ──
            when (entrySlot.entry.kind.ordinal) {
                4 -> if (bonusUiState.cashbackTarget == null) return Result.success()
                5 -> if (bonusUiState.offerTarget == null) return Result.success()
                // A missing bonus target is final only when the BONUS section is FRESH. With any
                // other status, or no entry at all, the worker retries so the data can arrive.
                6 -> if (bonusUiState.bonusTarget == null) {
                    val bonusSection = state.loads[CashbackSection.BONUS]
                    if (bonusSection?.status == LoadStatus.FRESH) {
                        return Result.success()
                    }
                    return Result.retry()
                }
            }

            // ── Защита owner (повторная) ─────────────────────────────
            val newOwner: Account? = session.user.value
            // The second owner check reads the session's user rather than the settings account
            // used above, so an account switch between the two reads also suppresses the reminder.
            val movedOwnerKey =
                newOwner?.let { "${it.id}:${if (it.isAnonymous) "anonymous" else "real"}" }

            // ── Перечитываем свежие данные ───────────────────────────
            val freshState = schedule.load()
            // Matches by nonce and owner only, not id, on a freshly loaded schedule, since it may
            // have changed during the refresh.
            val stillPlanned = freshState.items.any {
                it.nonce == storedNonce && it.owner == storedOwner
            }
            if (!stillPlanned) {
                return Result.success()
            }

            if (movedOwnerKey != storedOwner || permission.currentStatus() != ListItemSourceKind.ENABLED) {
                return Result.success()
            }

            // ── Публикуем в notification-канал ───────────────────────
            val shown = displayer.show(
                entrySlot.entry.kind.key,
                entrySlot.entry.title,
                entrySlot.entry.body,
                entrySlot.entry.link,
                isLocalReminder = true,
                notificationIdHint = entryId,
            )
            // If the displayer does not post, the schedule is left unchanged and no retry is
            // requested.
            if (!shown) {
                return Result.success()
            }

            // ── Продвигаем расписание (только после показа) ──────────
            val recordFired = RecordFiredReminder(storedOwner, entrySlot, now, storedNonce, entryId)
            // Recording happens only after a successful show. A failure here goes to the retry
            // path after the notification is already visible.
            schedule.update { recordFired(it) as ListState }

            Result.success()
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.retry()
        }
    }

}
