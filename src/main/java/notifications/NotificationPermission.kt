package notifications

import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import app.notify.NotificationStatus

/**
 * Reads whether the app may post notifications. Before Android 13 there is no runtime prompt, so
 * switched-off notifications always count as refused; from 13 on they count as not requested
 * until the prompt has been shown once (the "requested" flag the prompt's callers set in the
 * "notification-permission" preferences).
 */
class NotificationPermission(private val context: Context) {
    private val prefs = context.getSharedPreferences("notification-permission", Context.MODE_PRIVATE)

    fun currentStatus(): NotificationStatus = when {
        NotificationManagerCompat.from(context).areNotificationsEnabled() -> NotificationStatus.ENABLED
        Build.VERSION.SDK_INT >= 33 && !prefs.getBoolean("requested", false) -> NotificationStatus.NOT_REQUESTED
        else -> NotificationStatus.DENIED
    }

    /** The form AppSync calls. */
    fun currentState(): NotificationStatus = currentStatus()
}
