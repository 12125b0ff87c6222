package app.sync

import android.content.Context
import android.util.Log
import androidx.work.impl.WorkDatabase
import java.util.concurrent.CancellationException

class AccountDataCleaner {

    @JvmField
    var processor: Any? = null

    @JvmField
    var taskExecutor: Any? = null

    @JvmField
    var foregroundProcessor: Any? = null

    @JvmField
    var database: Any? = null

    @JvmField
    var workSpecDao: Any? = null

    @JvmField
    var cleanupSteps: Any? = null

    @JvmField
    var appContext: Any? = null

    constructor(
        context: Context,
        processor: r5.c_2?,
        taskExecutor: b6.b_2?,
        foregroundProcessor: y5.a_2,
        database: WorkDatabase?,
        workSpecDao: z5.n_2?,
        cleanupSteps: ArrayList<*>?
    ) {
        this.processor = processor
        this.taskExecutor = taskExecutor
        this.foregroundProcessor = foregroundProcessor
        this.database = database
        this.workSpecDao = workSpecDao
        this.cleanupSteps = cleanupSteps
        // The application context is kept rather than the one passed in, so this object does not
        // hold on to a shorter-lived context.
        val applicationContext: Context = context.applicationContext
        appContext = applicationContext
        r5.w_2()
    }

    /**
     * The no-argument constructor leaves every field null, so runCleanup fails on the appContext
     * cast unless appContext is set first.
     */
    constructor()

    /**
     * Each step runs through clearQuietly, so a failed step is logged and the next one still runs.
     * The steps run in the order written, and the final call on appContext runs last.
     */
    suspend fun runCleanup(userId: Int) {
        clearQuietly("purchases") { PurchaseLedgerRepository().clearCache(userId) }
        clearQuietly("purchase flow") { PurchaseFlowRepository().clearUserState(userId) }
        clearQuietly("order refresh marks") { OrderStatusRefreshWorker.clearRunMarks(userId) }
        clearQuietly("cashback markers") { CashbackEligibilityWorker.clearRunMarks(userId) }
        clearQuietly("card applications") { CardApplicationRepository().clearCache(userId) }
        clearQuietly("push registration") { AssistantRealtimePush.clearUserRegistration() }
        (appContext as qe.i0_2).c()
    }

    companion object {
        // Failures other than cancellation are logged and skipped so the remaining steps still run.
        @JvmStatic
        suspend fun clearQuietly(name: String, action: suspend () -> Unit) {
            try {
                action()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a cancelled coroutine stops here and the
                // remaining steps are not run.
                throw e
            } catch (e: Exception) {
                // Only the exception's class name is logged; the message is left out of the log.
                Log.w("AccountDeletion", "Could not clear $name: ${e.javaClass.simpleName}")
            }
        }
    }
}
