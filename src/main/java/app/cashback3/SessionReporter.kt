/*
 * Builds a report of which detectable bank apps are installed on this device and passes it to a
 * SyncWorker. sendSessionReport reads the current user, the session generation and the installed
 * package list. It describes the device and marks each DetectableApp from
 * BankRegistry.matchedBanks as installed or not. It then calls fetchBatch with a key made from the
 * user, the generation, the snapshot and the forceRefresh flag.
 */
package app.cashback3

import analytics.AnalyticsSink
import android.os.Build
import app.assistant2.AgentClient
import app.cashback.model.BankRegistry
import app.cashback.model.DetectableApp
import app.cashback.model.InstalledAppState
import app.cashback.model.InstalledAppsSnapshot
import app.cashback.model.InstalledDevice
import app.cashback.model.SyncWorker
import app.network.SessionStorage
import repository.Repository
import tracking.AnalyticsCallback

class SessionReporter(
    val session: Repository,
    val installedApps: Tab,
    val deviceStore: SessionStorage,
    agentClient: AgentClient,
    fingerprintPreferences: AppFingerprintPreferences,
    analytics: AnalyticsSink,
) {
    /**
     * Created once for each reporter, so every report goes through the same SyncWorker,
     * fingerprint store and analytics callback.
     */
    val reporter = SyncWorker(
        agentClient,
        fingerprintPreferences,
        AnalyticsCallback(3, analytics),
    )

    suspend fun sendSessionReport(forceRefresh: Boolean) {
        val user = session.currentUser()
        val sessionGeneration = session.getGeneration()
        val packages = installedApps.installedPackages()
        // A blank or whitespace-only model or OS release becomes null rather than an empty string.
        val device = InstalledDevice(
            id = deviceStore.installationId,
            model = Build.MODEL?.trim()?.takeIf { it.isNotEmpty() },
            osVersion = Build.VERSION.RELEASE?.trim()?.takeIf { it.isNotEmpty() }
        )
        // An app counts as installed if any of its package names is in the list. For example, a
        // bank with two package names, one of them present, is reported as installed.
        val apps = BankRegistry.matchedBanks.filterIsInstance<DetectableApp>().map { bank ->
            InstalledAppState(
                scheme = bank.scheme,
                installed = bank.allPackageNames.any { it in packages }
            )
        }
        val request = InstalledAppsSnapshot(device, ArrayList(apps))
        // Report key: the user id and whether the session is anonymous.
        reporter.fetchBatch(
            "${user.id}:${if (user.isAnonymous) "anonymous" else "real"}",
            sessionGeneration,
            request,
            forceRefresh
        )
    }

}
