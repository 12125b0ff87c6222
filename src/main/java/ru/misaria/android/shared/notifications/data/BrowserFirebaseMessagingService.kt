/*
 * Receives Firebase Cloud Messaging pushes and token refreshes and passes them to app services.
 * onCreate takes the token registrar, coroutine scope and displayer from the entry point returned
 * by get() before calling super.onCreate, so the lateinit fields are set before any callback uses
 * them. Incoming messages are shown as remote, non-local notifications, and new tokens are
 * registered in the background on the shared scope.
 */
package ru.misaria.android.shared.notifications.data

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.notifications.NotificationDisplayer
import app.notifications.PushTokenRegistrar
import app.notifications.ReminderEntryPoint
import app.util.ValueSupplier

class BrowserFirebaseMessagingService : FirebaseMessagingService(), ValueSupplier {
    /**
     * Makes onCreate resolve the fields only once per instance.
     */
    var injected = false
    lateinit var tokenRegistrar: PushTokenRegistrar
    lateinit var scope: CoroutineScope
    lateinit var displayer: NotificationDisplayer

    @Volatile
    var firebaseComponent: ReminderEntryPoint? = null
    val lock = Any()

    override fun onCreate() {
        if (!injected) {
            injected = true
            val container = this.get() as ReminderEntryPoint
            tokenRegistrar = container.pushTokenRegistrarProvider.get() as PushTokenRegistrar
            scope = container.scopeProvider.get() as CoroutineScope
            displayer = container.notificationDisplayerProvider.get() as NotificationDisplayer
        }
        super.onCreate()
    }

    override fun get(): Any {
        if (firebaseComponent == null) {
            // The second null check inside the lock stops two racing callers from both asking the
            // application for the component.
            synchronized(lock) { if (firebaseComponent == null) firebaseComponent = (application as ValueSupplier).get() as ReminderEntryPoint }
        }
        return firebaseComponent!!
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        val kind = data["kind"]

        // FCM data-only сообщения: title/body лежат в message.data
        val title = message.notification?.title ?: data["title"]
        val body = message.notification?.body ?: data["body"]

        val link = data["link"]

        displayer.show(
            kind = kind,
            title = title,
            body = body,
            routeToken = link,
            isLocalReminder = false,
            notificationIdHint = null,
        )
    }

    override fun onNewToken(token: String) {
        scope.launch {
            try {
                tokenRegistrar.register(token)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the scope can cancel the job. Other failures are
                // only logged, and this call leaves the token unregistered.
                throw e
            } catch (e: Exception) {
                Log.w("PushToken", "Registration deferred: ${e.javaClass.simpleName}")
            }
        }
    }
}
