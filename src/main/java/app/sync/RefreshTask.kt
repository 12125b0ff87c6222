package app.sync

import app.api.ApiFactory
import app.browser.data.PreferenceEditSuspend
import app.cashback3.CashbackStore
import app.coroutines.CleanupStep
import app.feature.BackgroundWorkLambda
import app.purchase.PageSync
import app.purchase.PurchaseFlowRepository
import app.storage.edit
import app.work.WorkSpecHandle

class RefreshTask(
    private val mode: Int,
    private val deps: AccountDataCleaner,
    private val argument: Int
) {
    /**
     * mode selects one action for argument; any mode outside 0 to 3 falls through to the work spec
     * edit.
     */
    suspend fun run() {
        when (mode) {
            0 -> {
                val processor = deps.processor as PageSync
                processor.syncPages(argument)
            }
            1 -> {
                val taskExecutor = deps.taskExecutor as PurchaseFlowRepository
                taskExecutor.removeEntries(argument)
            }
            2 -> {
                val foreground = deps.foregroundProcessor as ApiFactory
                // For argument 7 the key is "order_refresh_7_", with a trailing underscore.
                val key = "order_refresh_${argument}_"
                foreground.target.edit(PreferenceEditSuspend(key, null, 1))
            }
            3 -> {
                val database = deps.database as CashbackStore
                // Each dependency is cast to a concrete type; a mismatched dependency throws
                // ClassCastException.
                database.dataStore.edit(CleanupStep(argument, 1, null))
            }
            else -> {
                val workSpecDao = deps.workSpecDao as WorkSpecHandle
                workSpecDao.dataStore.edit(BackgroundWorkLambda(workSpecDao, argument, null, 5))
            }
        }
    }
}
