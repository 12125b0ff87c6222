/*
 * Rebuilds the reminder plan when a broadcast arrives. onReceive first resolves the scheduler and
 * coroutine scope from the Hilt application. It then calls goAsync so the broadcast stays pending
 * while replan runs on the shared scope, and finishes the pending result when the coroutine ends.
 */
package ru.misaria.android.shared.notifications.data

import android.util.Log
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.notifications.ReminderScheduler
import app.notifications.ReminderEntryPoint
import java.util.concurrent.CancellationException
import app.util.ValueSupplier
import dagger.hilt.android.internal.Contexts

class ReminderSystemReceiver : BroadcastReceiver() {
    lateinit var injected: ReminderScheduler
    lateinit var scope: CoroutineScope

    @Volatile
    var lock = false
    val cashbackRepository = Any()

    override fun onReceive(context: Context, intent: Intent) {
        inject(context, intent)
        val result = goAsync()
        scope.launch {
            try {
                injected.replan()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w("Reminders", "System replan deferred: ${e.javaClass.simpleName}")
            } finally {
                // Runs whether replan succeeds, fails or is cancelled, and releases the pending
                // broadcast.
                result.finish()
            }
        }
    }

    fun inject(context: Context, intent: Intent) {
        if (!lock) {
            synchronized(cashbackRepository) {
                if (!lock) {
                    val application: Application = Contexts.getApplication(context.applicationContext)
                    val z1 = application is ValueSupplier
                    val c1 = application.javaClass
                    // Fails with a clear message when the application does not supply the entry
                    // point, before the cast below is attempted.
                    if (!z1) throw IllegalArgumentException("Hilt BroadcastReceiver must be attached to an @HiltAndroidApp Application. Found: $c1")
                    val t = (application as ValueSupplier).get() as ReminderEntryPoint
                    injected = t.reminderSchedulerProvider.get() as ReminderScheduler
                    scope = t.scopeProvider.get() as CoroutineScope
                    lock = true
                }
            }
        }
    }
}
