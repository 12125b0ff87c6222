// Draft: replaces src/main/java/notifications/NotificationPermission.kt once TaggedHolder builds (adds the holder form).
package notifications

import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import app.notify.NotificationStatus
import app.shell.support.TaggedHolder

/**
 * Reads whether the app may post notifications. Before Android 13 there is no runtime prompt, so
 * switched-off notifications always count as refused; from 13 on they count as not requested
 * until the prompt has been shown once (the "requested" flag the prompt's callers set in the
 * "notification-permission" preferences).
 */
class NotificationPermission(private val context: Context) {
    /**
     * The form ServiceFactory2 (index 13) and MainActivityInjector call: a kind-9 holder carries
     * the context (primary) and the "notification-permission" preferences (secondary).
     */
    constructor(holder: TaggedHolder) : this(holder.primary as Context)

    private val prefs = context.getSharedPreferences("notification-permission", Context.MODE_PRIVATE)

    fun currentStatus(): NotificationStatus = when {
        NotificationManagerCompat.from(context).areNotificationsEnabled() -> NotificationStatus.ENABLED
        Build.VERSION.SDK_INT >= 33 && !prefs.getBoolean("requested", false) -> NotificationStatus.NOT_REQUESTED
        else -> NotificationStatus.DENIED
    }

    /** The form AppSync calls. */
    fun currentState(): NotificationStatus = currentStatus()
}
