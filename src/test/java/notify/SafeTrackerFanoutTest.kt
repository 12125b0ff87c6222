package notify

import analytics.AnalyticsEvent
import analytics.AnalyticsEventType
import analytics.AnalyticsKey
import analytics.AppMetricaTracker
import analytics.PostHogSink
import analytics.DeviceHash
import analytics.MyTrackerSink
import analytics.SafeTrackerFanout
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.network.SessionStorage
import com.my.tracker.MyTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SafeTrackerFanoutTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val storage = SessionStorage(app)
    // No AppMetrica key in the sources, so AppMetrica is never activated here: once its queue
    // runs, every AppMetrica call throws, which makes it the failing tracker.
    private val appMetrica = AppMetricaTracker(app, DeviceHash(), storage).also { it.setup(app) }
    private val postHog = PostHogSink(app, appMetrica, storage).also { it.setup(app) }
    private val myTracker = MyTrackerSink(app).also { it.initialize(app) }
    private val fanout = SafeTrackerFanout(appMetrica, postHog, myTracker)

    @Test
    fun oneFailingTrackerDoesNotStopTheOthers() {
        val event = AnalyticsEvent(AnalyticsEventType.TAB_OPENED, mapOf(AnalyticsKey.TABS_COUNT to 2))
        // Before the queue starts AppMetrica calls are only held back.
        appMetrica.trackEvent(event)
        fanout.flushQueue()
        assertThrows(Exception::class.java) { appMetrica.trackEvent(event) }

        fanout.trackEvent(event)
        fanout.setUser(42, false)
        // MyTracker comes after AppMetrica and still gets the user, under the PROD prefix.
        assertEquals("user_42", MyTracker.getTrackerParams().customUserId)

        fanout.clearUser()
        assertNull(MyTracker.getTrackerParams().customUserId)
    }
}
