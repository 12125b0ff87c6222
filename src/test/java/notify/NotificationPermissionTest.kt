/*
 * Checks NotificationPermission.currentStatus, whose result follows the system notification switch
 * and a "requested" flag in the notification-permission SharedPreferences. The three cases run in
 * order on one instance: enabled, then off and never asked, then off after asking.
 */
package notify

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.notify.NotificationStatus
import notifications.NotificationPermission
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationPermissionTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun statusFollowsTheSystemSwitchAndThePromptFlag() {
        val permission = NotificationPermission(context)
        // Robolectric starts with notifications enabled.
        assertEquals(NotificationStatus.ENABLED, permission.currentStatus())

        shadowOf(context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        assertEquals(NotificationStatus.NOT_REQUESTED, permission.currentStatus())

        // apply updates the in-memory preferences at once, so the next read already sees the flag
        // even though the disk write is asynchronous.
        context.getSharedPreferences("notification-permission", Context.MODE_PRIVATE).edit().putBoolean("requested", true).apply()
        assertEquals(NotificationStatus.DENIED, permission.currentStatus())
    }
}
