package app.notifications

import javax.inject.Provider

/**
 * What the push service and the reminder receiver take from the app's container: the
 * application scope (1), the reminder scheduler, the push-token registrar and the notification
 * displayer (50). The container implements it; the application hands it out as its value.
 */
interface ReminderEntryPoint {
    val scopeProvider: Provider<*>
    val reminderSchedulerProvider: Provider<*>
    val pushTokenRegistrarProvider: Provider<*>
    val notificationDisplayerProvider: Provider<*>
}
