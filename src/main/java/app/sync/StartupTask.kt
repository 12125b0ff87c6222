/*
 * Runs exactly one startup action, chosen by the integer step, against the collaborators exposed
 * by the given ManifestSyncCoroutine. Each task instance makes one suspend call and then returns.
 */
package app.sync

/** One startup step, selected by [step], run against the initializer's dependencies. */
class StartupTask(
    private val repository: ManifestSyncCoroutine,
    private val step: Int,
) {
    suspend fun run() {
        // Several steps make the same call: 0, 5 and 8 all schedule expiry reminders, and 4, 7 and
        // 10 all sync notification permission. Any other value, negatives included, runs
        // appStarted.
        when (step) {
            0 -> repository.promos.scheduleExpiryReminders()
            1 -> repository.session.refresh(forceRefresh = false)
            2 -> repository.promoRepository.autoClaimPromoCodeIfEligible()
            3 -> repository.contentReminders.restoreReminders()
            4 -> repository.lifecycle.syncNotificationPermission()
            5 -> repository.promos.scheduleExpiryReminders()
            6 -> repository.experiments.x()
            7 -> repository.lifecycle.syncNotificationPermission()
            8 -> repository.promos.scheduleExpiryReminders()
            9 -> repository.log.seedLogNotification()
            10 -> repository.lifecycle.syncNotificationPermission()
            else -> repository.subscription.appStarted()
        }
    }
}
