package app.cashback.model

import app.assistant2.AgentClient
import app.cashback3.AppFingerprintPreferences
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import tracking.AnalyticsCallback

/**
 * Sends the installed bank-apps report ([AgentClient.syncInstalledApps]) only when it differs from
 * the last one the server accepted for the same user and account kind; one send at a time.
 */
class SyncWorker(
    private val agentClient: AgentClient,
    private val fingerprints: AppFingerprintPreferences,
    val analytics: AnalyticsCallback,
) {
    private val mutex = Mutex()

    /** [reportKey] names the user and account kind; [force] sends even an unchanged report. */
    suspend fun fetchBatch(reportKey: String, generation: Long, request: InstalledAppsSnapshot, force: Boolean) {
        mutex.withLock {
            val fingerprint = "$reportKey|$request"
            if (!force && fingerprints.getFingerprint() == fingerprint) return
            agentClient.syncInstalledApps(request)
            fingerprints.saveFingerprint(fingerprint)
        }
    }
}
