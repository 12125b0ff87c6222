package ru.misaria.android.shared.notifications.data

import app.assistant.SuspendTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.notifications.NotificationDisplayer
import app.notifications.PushTokenRegistrar
import app.sync.AppContainer
import app.sync.ScopeHolder
import app.util.ValueSupplier

/**
 * Service that shows incoming FCM messages and hands new push tokens to the registrar;
 * dependencies are pulled from the app container in onCreate.
 */
class BrowserFirebaseMessagingService : FirebaseMessagingService(), ValueSupplier {
    var injected = false
    lateinit var tokenRegistrar: PushTokenRegistrar
    lateinit var scope: CoroutineScope
    lateinit var displayer: NotificationDisplayer

    @Volatile
    var firebaseComponent: ScopeHolder? = null
    val lock = Any()

    /**
     * Dependencies are assigned before super.onCreate(), so they are set before any message or
     * token callback runs on this instance.
     */
    override fun onCreate() {
        if (!injected) {
            injected = true
            val container: AppContainer = (this.get() as ScopeHolder).component
            tokenRegistrar = container.pushTokenRegistrarProvider.get() as PushTokenRegistrar
            scope = container.scopeProvider.get() as CoroutineScope
            displayer = container.notificationDisplayerProvider.get() as NotificationDisplayer
        }
        super.onCreate()
    }

    override fun get(): Any {
        // Double-checked creation under lock; the field is @Volatile so a second thread sees the
        // finished instance rather than a half-built one.
        if (firebaseComponent == null) {
            synchronized(lock) { if (firebaseComponent == null) firebaseComponent = ScopeHolder((application as ValueSupplier).get() as AppContainer) }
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

        // Remote pushes are never shown while the app is in the foreground and carry no reminder
        // key, unlike reminders from ReminderWorker.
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
        // Token registration runs on the injected scope, so onNewToken returns without waiting for
        // it.
        scope.launch { SuspendTask(23, this@BrowserFirebaseMessagingService, token).invoke(null) }
    }
}
