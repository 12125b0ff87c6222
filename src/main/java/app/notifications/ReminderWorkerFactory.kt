/*
 * WorkManager asks this factory for a worker by class name. Only ReminderWorker is built here,
 * with the stores, repositories, permission check and NotificationDisplayer handed to the factory.
 * Any other name gets null, which leaves creation to WorkManager's default.
 */
package app.notifications

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import notifications.NotificationPermission
import rewards.SettingsProvider
import rewards.TaskRefresher
import rewards.ConfigHolder
import app.data.Repository
import ru.misaria.android.shared.notifications.data.ReminderWorker

/** Creates [ReminderWorker] instances with their collaborators; returns null for other workers. */
class ReminderWorkerFactory internal constructor(
    private val store: ReminderScheduleStore,
    private val repository: Repository,
    private val config: ConfigHolder,
    private val listingsRepository: TaskRefresher,
    private val caches: SettingsProvider,
    private val permission: NotificationPermission,
    private val notifier: NotificationDisplayer,
) : WorkerFactory() {
    /**
     * Each call for ReminderWorker builds a new worker but passes the same shared collaborator
     * instances.
     */
    override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker? {
        return when (workerClassName) {
            // Matching uses the fully qualified class name, as WorkManager supplies it.
            ReminderWorker::class.java.name ->
                ReminderWorker(
                    appContext,
                    workerParameters,
                    store,
                    repository,
                    config,
                    listingsRepository,
                    caches,
                    permission,
                    notifier,
                )

            else -> null
        }
    }
}
