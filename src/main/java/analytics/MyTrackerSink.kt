/*
 * Sends user identity and events to the MyTracker SDK once initialize has run, keeping the custom
 * user ID both in a local MyTrackerSessionParams and in MyTracker's tracker params. Each SDK call
 * is skipped while enabled is false and wrapped so exceptions are swallowed; onCounter and
 * setNotificationsEnabled do nothing.
 */
package analytics

import android.app.Application
import android.content.Context
import android.os.Build
import com.my.tracker.MyTracker

/**
 * MyTracker adapter. Calls are ignored until [enabled] is set.
 */
class MyTrackerSink(
    private val context: Context,
) : AnalyticsTracker, AnalyticsSink {

    @Volatile var enabled = false
    private val sessionParams = MyTrackerSessionParams()
    private val environment =
        if ("https://api.service.example".contains("api-test.")) Environment.TEST else Environment.PROD

    /** Starts the MyTracker SDK for the app and switches the sink on. */
    fun initialize(application: Application) {
        MyTracker.initTracker(SDK_KEY, application)
        // Set only after initTracker returns, so the sink stays off if initialization throws.
        enabled = true
    }

    override fun onCounter(count: Int, hasOrder: Boolean) {}

    @Synchronized
    override fun setUser(userId: Int, isAnonymous: Boolean) {
        if (!enabled) return
        try {
            // Same ID format as the other sinks: account 42 becomes "user_42" in PROD and
            // "test_user_42" in TEST.
            val identifier = when (environment) {
                Environment.PROD -> "user_$userId"
                Environment.TEST -> "test_user_$userId"
            }
            sessionParams.customUserId = identifier
            MyTracker.getTrackerParams().setCustomUserId(identifier)
        } catch (_: Exception) {}
    }

    @Synchronized
    override fun clearUser() {
        if (!enabled) return
        try {
            sessionParams.customUserId = null
            MyTracker.getTrackerParams().setCustomUserId(null)
        } catch (_: Exception) {}
    }

    /**
     * Synchronized like setUser and clearUser, so tracking never overlaps a change to
     * sessionParams.
     */
    @Synchronized
    override fun trackEvent(event: AnalyticsEvent) {
        if (!enabled) return
        try {
            sessionParams.track(event)
        } catch (_: Exception) {}
    }

    override fun flushQueue() {
        if (!enabled) return
        try {
            MyTracker.flush()
        } catch (_: Exception) {}
    }

    override fun setNotificationsEnabled(enabled: Boolean) {}

    companion object {
        /** The SDK key is not part of the sources. */
        private const val SDK_KEY = ""

        /** Whether the app runs on an emulator. */
        fun isDeviceEmulator(): Boolean {
            // True when any single build field matches one of these emulator markers.
            return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("sdk_gphone")
                || Build.PRODUCT.contains("sdk")
                || Build.HARDWARE in setOf("goldfish", "ranchu")
        }
    }
}
