/*
 * Runs a fixed sequence of per-user clearing steps. Each step goes through clearQuietly, which
 * logs and skips ordinary exceptions so the later steps still run, but rethrows cancellation. The
 * constructor only stores its arguments untyped, and runCleanup casts two of them when it needs
 * them.
 */
package app.sync

import android.content.Context
import android.util.Log
import androidx.work.Configuration
import androidx.work.WorkerParameters
import androidx.work.impl.WorkDatabase
import androidx.work.impl.foreground.ForegroundProcessor
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import app.assistant2.AssistantChatImporter
import app.notifications.PushTokenStore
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

    /**
     * cleanupSteps must hold a PushTokenStore and the application context must be an
     * AssistantChatImporter, because runCleanup casts both.
     */
    constructor(
        context: Context,
        processor: Configuration?,
        taskExecutor: TaskExecutor?,
        foregroundProcessor: ForegroundProcessor,
        database: WorkDatabase?,
        workSpecDao: WorkSpec?,
        cleanupSteps: ArrayList<*>?
    ) {
        this.processor = processor
        this.taskExecutor = taskExecutor
        this.foregroundProcessor = foregroundProcessor
        this.database = database
        this.workSpecDao = workSpecDao
        this.cleanupSteps = cleanupSteps
        // Keeping the application context means a shorter-lived context, such as an Activity, is
        // not retained.
        val applicationContext: Context = context.applicationContext
        appContext = applicationContext
        WorkerParameters.RuntimeExtras()
    }

    constructor()

    /**
     * Steps run strictly in the order listed, and each one finishes before the next starts.
     * RefreshTask gets a different first argument, from 0 to 4, for each step, and the string only
     * labels the log line. The final reset is not wrapped, so an exception from it reaches the
     * caller.
     */
    suspend fun runCleanup(userId: Int) {
        clearQuietly("purchases") { RefreshTask(0, this, userId).run() }
        clearQuietly("purchase flow") { RefreshTask(1, this, userId).run() }
        clearQuietly("order refresh marks") { RefreshTask(2, this, userId).run() }
        clearQuietly("cashback markers") { RefreshTask(3, this, userId).run() }
        clearQuietly("card applications") { RefreshTask(4, this, userId).run() }
        clearQuietly("push registration") { (cleanupSteps as PushTokenStore).save(null) }
        (appContext as AssistantChatImporter).reset()
    }

    companion object {
        // Failures other than cancellation are logged and skipped so the remaining steps still run.
        @JvmStatic
        suspend fun clearQuietly(name: String, action: suspend () -> Unit) {
            try {
                action()
            } catch (e: CancellationException) {
                // Rethrowing lets coroutine cancellation leave runCleanup at once instead of being
                // logged as a failed step.
                throw e
            } catch (e: Exception) {
                Log.w("AccountDeletion", "Could not clear $name: ${e.javaClass.simpleName}")
            }
        }
    }
}
