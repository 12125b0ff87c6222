/*
 * Posts one system notification per show call and reports it to analytics. show returns true only
 * when the notification was posted. It returns false when notifications are disabled, the app has
 * no launch intent, or posting throws SecurityException. The two channels are created on every
 * call, before the notification is built. The same id serves as both the notification id and the
 * PendingIntent request code, so repeated hints replace one entry.
 */
package app.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import analytics.AnalyticsEvent
import analytics.AnalyticsEventType
import analytics.AnalyticsKey
import analytics.AnalyticsSink
import app.notify.NotificationPayload.Companion.KNOWN_KINDS
import com.vffin.browsershell.R
import java.util.concurrent.atomic.AtomicInteger

/** Builds and posts the system notification, wires the launch intent, and reports
 * NOTIFICATION_SHOWN to [AnalyticsSink]. */
class NotificationDisplayer(
    private val context: Context,
    private val analytics: AnalyticsSink,
) {
    /**
     * Source of ids when no hint is given; each call without a hint takes the next value, starting
     * at 1.
     */
    private val notificationIds = AtomicInteger(0)

    /**
     * Returns without creating anything when the NotificationManager service is unavailable. The
     * two channel ids here must match the ones chosen in show.
     */
    fun createChannels() {
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        manager.createNotificationChannel(
            NotificationChannel("service_updates", context.getString(R.string.notifications_channel_service), NotificationManager.IMPORTANCE_DEFAULT),
        )
        manager.createNotificationChannel(
            NotificationChannel("local_reminders", context.getString(R.string.notifications_channel_reminders), NotificationManager.IMPORTANCE_DEFAULT),
        )
    }

    fun show(kind: String?, title: String?, body: String?, routeToken: String?, isLocalReminder: Boolean, notificationIdHint: String?): Boolean {
        // Nothing is built, posted or tracked when the user has turned notifications off.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return false
        createChannels()
        // A hint always maps to the same id, so showing "a" twice updates one notification instead
        // of adding a second.
        val id = notificationIdHint?.hashCode() ?: notificationIds.incrementAndGet()
        val launchIntent =
            context.packageManager
                .getLaunchIntentForPackage(context.packageName)
                ?.apply {
                    // CLEAR_TOP with SINGLE_TOP delivers the intent to an existing instance of the
                    // launch activity rather than stacking a new one.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
                    putExtra("kind", kind)
                    putExtra("link", routeToken)
                    putExtra("notification_channel", if (isLocalReminder) "local" else "remote")
                } ?: return false
        // Using id as the request code keeps a separate PendingIntent per notification;
        // FLAG_UPDATE_CURRENT refreshes the extras when an id repeats.
        val pendingIntent =
            PendingIntent.getActivity(
                context,
                id,
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        val channelId = if (isLocalReminder) "local_reminders" else "service_updates"
        val notification =
            NotificationCompat
                .Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title ?: context.getString(R.string.app_name))
                .setContentText(body.orEmpty())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build()
        return try {
            NotificationManagerCompat.from(context).notify(id, notification)
            // A null kind, or one outside KNOWN_KINDS, is reported as "other", which keeps the
            // analytics values to a fixed set.
            val safeKind = kind?.takeIf(KNOWN_KINDS::contains) ?: "other"
            val sourceName = if (isLocalReminder) "local" else "remote"
            analytics.trackEvent(
                AnalyticsEvent(
                    name = AnalyticsEventType.NOTIFICATION_SHOWN,
                    parameters = mapOf(AnalyticsKey.KIND to safeKind, AnalyticsKey.CHANNEL to sourceName),
                ),
            )
            true
        } catch (_: SecurityException) {
            false
        }
    }
}
