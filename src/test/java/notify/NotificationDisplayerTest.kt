/*
 * Checks NotificationDisplayer on Robolectric's NotificationManager. createChannels sets up two
 * channels. show posts a notification whose tap intent carries the kind, link and channel, then
 * reports a shown event to the AnalyticsSink. The fifth argument of show selects the local channel
 * when true and the remote one when false. Its last argument is the hint under which a
 * notification replaces an earlier one.
 */
package notify

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import analytics.AnalyticsEvent
import analytics.AnalyticsSink
import androidx.test.core.app.ApplicationProvider
import app.notifications.NotificationDisplayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationDisplayerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * JUnit builds a new test instance for each test method, so this list starts empty in each
     * test.
     */
    private val events = mutableListOf<AnalyticsEvent>()
    private val sink = object : AnalyticsSink {
        override fun trackEvent(event: AnalyticsEvent) {
            events += event
        }
    }
    /**
     * Robolectric shadows this manager, so posted notifications can be listed after show returns.
     */
    private val manager = context.getSystemService(NotificationManager::class.java)!!

    @Before
    fun launcher() {
        // The tap opens the package's launch intent, so the package needs a launcher activity.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        shadowOf(context.packageManager).addResolveInfoForIntent(
            launch,
            android.content.pm.ResolveInfo().apply {
                activityInfo = android.content.pm.ActivityInfo().apply {
                    packageName = context.packageName
                    name = "LauncherActivity"
                }
            },
        )
    }

    @Test
    fun postsOnTheRightChannelWithLinkExtraAndReportsShown() {
        val displayer = NotificationDisplayer(context, sink)
        displayer.createChannels()
        // Exactly these two channel ids exist after createChannels, and no others.
        assertEquals(setOf("service_updates", "local_reminders"), manager.notificationChannels.map { it.id }.toSet())

        // show returns true when it posts.
        assertTrue(displayer.show("daily_bonus", "Бонус", "Заберите", "shopperapp://cashback", true, "reminder.1"))

        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("local_reminders", posted.channelId)
        // savedIntent is the Intent packed into the notification's PendingIntent, the one a tap
        // would send.
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals("shopperapp://cashback", tap.getStringExtra("link"))
        assertEquals("daily_bonus", tap.getStringExtra("kind"))
        assertEquals("local", tap.getStringExtra("notification_channel"))
        // The shown event carries only kind and channel, not the title, body or link.
        assertEquals(
            mapOf<String, Any>("kind" to "daily_bonus", "channel" to "local"),
            events.single().parameters,
        )
    }

    @Test
    fun unknownKindIsReportedAsOtherAndSameHintReplaces() {
        val displayer = NotificationDisplayer(context, sink)
        displayer.show("promo_x", null, "a", null, false, "same")
        displayer.show("promo_x", null, "b", null, false, "same")
        // Two posts under the same hint leave one notification.
        assertEquals(1, shadowOf(manager).allNotifications.size)
        // A kind outside the known set is reported as "other".
        assertEquals("other", events.last().parameters["kind"])
        assertEquals("remote", events.last().parameters["channel"])
    }

    @Test
    fun nothingIsPostedWhenNotificationsAreOff() {
        shadowOf(manager).setNotificationsEnabled(false)
        // With the system switch off, show posts nothing, returns false and sends no analytics
        // event.
        assertFalse(NotificationDisplayer(context, sink).show("test", "t", "b", null, false, null))
        assertTrue(events.isEmpty())
    }
}
