package app.notifications

import android.content.Context
import android.util.Log
import analytics.AppMetricaClient
import app.notify.NotificationExperiments
import app.notify.NotificationPermission
import com.yandex.varioqub.appmetricaadapter.AppMetricaAdapter
import com.yandex.varioqub.config.Varioqub
import com.yandex.varioqub.config.VarioqubSettings

/**
 * Реализация [NotificationExperiments] поверх Varioqub SDK.
 * Контракт ключа:
 *  - `daily_bonus_reminder` → "on" | "off" | иное/нет → UNKNOWN.
 *
 * Параметры пользователя (аккаунт, пуш-разрешения) прокидываются в Varioqub через [updateAudience].
 */
class VarioqubExperiments(
    private val context: Context,
    private val appMetrica: AppMetricaClient,
) : NotificationExperiments {

    /** Выставляется после инициализации SDK; до этого [reminder] возвращает UNKNOWN без обращения к SDK. */
    @Volatile private var initialized = false

    /** Последнее зафиксированное состояние аудитории — защита от дублирующих обновлений параметров. */
    private var lastAccount: Boolean? = null
    private var lastPush: Boolean? = null

    /** Инициализация SDK на старте процесса, после AppMetrica: адаптер передаёт эксперименты через неё. */
    fun initialize() {
        Varioqub.init(VarioqubSettings.Builder(CLIENT_ID).build(), AppMetricaAdapter(context), context)
        initialized = true
    }

    /** Текущее значение флага напоминания; при ошибке SDK — UNKNOWN. */
    fun reminder(): NotificationPermission {
        // Before initialization the SDK is not touched at all, so early callers always get
        // UNKNOWN.
        if (!initialized) return NotificationPermission.UNKNOWN
        // Any SDK exception turns into UNKNOWN instead of propagating to the scheduler.
        return runCatching {
            // Trimming and lowercasing lets " ON " match the "on" value. The default "unknown"
            // maps to UNKNOWN.
            Varioqub.getString(KEY_REMINDER, DEFAULT_REMINDER)?.trim()?.lowercase()
        }.getOrNull()?.let(::mapToReminder) ?: NotificationPermission.UNKNOWN
    }

    /** Маппер «строка флага → значение напоминания». */
    private fun mapToReminder(raw: String): NotificationPermission = when (raw) {
        VALUE_ON -> NotificationPermission.ON
        VALUE_OFF -> NotificationPermission.OFF
        else -> NotificationPermission.UNKNOWN
    }

    /** Передача в Varioqub параметров аудитории; при неизменных значениях ничего не делает. */
    @Synchronized fun updateAudience(account: Boolean, push: Boolean) {
        // Nothing is recorded before init, so the first call after it sends the audience, even
        // with the same values.
        if (!initialized) return
        if (lastAccount == account && lastPush == push) return
        lastAccount = account
        lastPush = push
        try {
            // Both features are set before fetchConfig, so the fetch sees the full audience.
            Varioqub.putClientFeature(FEATURE_ACCOUNT, if (account) ACCOUNT_REAL else ACCOUNT_ANONYMOUS)
            Varioqub.putClientFeature(FEATURE_PUSH, if (push) PUSH_ALLOWED else PUSH_DENIED)
            Varioqub.fetchConfig { }
        } catch (e: Exception) {
            // Only the exception class is logged. The saved values already match, so the same
            // input is not retried.
            Log.w(TAG, "Audience update deferred: ${e.javaClass.simpleName}")
        }
    }

    private companion object {
        const val TAG = "Varioqub"
        /** The Varioqub client id ("appmetrica.<app id>") is not part of the sources. */
        const val CLIENT_ID = ""
        const val KEY_REMINDER = "daily_bonus_reminder"
        const val DEFAULT_REMINDER = "unknown"
        const val VALUE_ON = "on"
        const val VALUE_OFF = "off"
        const val FEATURE_ACCOUNT = "account"
        const val FEATURE_PUSH = "push"
        const val ACCOUNT_REAL = "real"
        const val ACCOUNT_ANONYMOUS = "anonymous"
        const val PUSH_ALLOWED = "allowed"
        const val PUSH_DENIED = "denied"
    }
}
