/*
 * Reports app analytics to AppMetrica by wrapping each tracking, profile and user call in a block
 * handed to an EventActor, rather than calling AppMetrica at once. setup activates the SDK, and
 * flushQueue starts the actor even when no user is known. setUser and clearUser are synchronized
 * and keep userId, the SharedPreferences copy and the actor's user id in step. PostHogSink reads
 * mode to choose its scope.
 */
package analytics

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.network.SessionStorage
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import io.appmetrica.analytics.StartupParamsCallback
import io.appmetrica.analytics.profile.Attribute
import io.appmetrica.analytics.profile.UserProfile

/**
 * AppMetrica adapter. Calls are queued in [actor] and run once it has been
 * started; the current user identifier is kept in SharedPreferences.
 */
class AppMetricaTracker(
    val context: Context,
    val deviceHash: DeviceHash,
    private val sessionStore: SessionStorage,
) : AnalyticsTracker, AnalyticsSink {
    /**
     * TEST only when the base URL literal contains "api-test."; the same choice decides the user
     * id prefix in setUser.
     */
    private val environment =
        if ("https://api.service.example".contains("api-test.")) Environment.TEST else Environment.PROD
    /**
     * PRODUCTION needs both a device that is not an emulator and the PROD environment; for
     * example, a device reporting Build.HARDWARE "ranchu" gets TEST whatever the environment.
     */
    val mode: AppMetricaMode = run {
        val fingerprint = Build.FINGERPRINT
        val isEmulator = fingerprint.startsWith("generic") || fingerprint.contains("emulator") ||
            Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu"
        if (!isEmulator && environment == Environment.PROD) AppMetricaMode.PRODUCTION else AppMetricaMode.TEST
    }
    private val prefs: SharedPreferences =
        context.getSharedPreferences("analytics-identity", Context.MODE_PRIVATE)

    private var userId: String? = null
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The block given to EventActor asks AppMetrica for the device ID hash and passes the answer
     * to a DeviceIdCallback built on this tracker.
     */
    private val actor = EventActor {
        AppMetrica.requestStartupParams(
            context,
            DeviceIdCallback(this),
            listOf(StartupParamsCallback.APPMETRICA_DEVICE_ID_HASH),
        )
    }

    /** Gets each user id as it is set; the app hangs the AppMetrica profile id on it. */
    val userIdGate: EventActor get() = actor

    /**
     * Activates AppMetrica for the app. The API key is not part of the sources: without one
     * AppMetrica stays inactive and reports nothing.
     */
    fun setup(application: Application) {
        if (API_KEY.isBlank()) return
        AppMetrica.activate(
            context,
            AppMetricaConfig.newConfigBuilder(API_KEY).withCrashReporting(true).withAnrMonitoring(true).build(),
        )
        AppMetrica.enableActivityAutoTracking(application)
        AppMetrica.putAppEnvironmentValue("build_channel", "release")
        AppMetrica.putErrorEnvironmentValue("build_channel", "release")
    }

    /**
     * The Int count is sent as a Double for the numeric profile attribute.
     */
    override fun onCounter(count: Int, hasOrder: Boolean) {
        actor.send {
            AppMetrica.reportUserProfile(
                UserProfile.newBuilder()
                    .apply(Attribute.customNumber("connected_marketplaces").withValue(count.toDouble()))
                    .apply(Attribute.customBoolean("has_purchase").withValue(hasOrder))
                    .build()
            )
        }
    }

    override fun flushQueue() {
        // Starts the queue without a user if it is still waiting for one.
        actor.startIfWaiting()
    }

    override fun trackOrder(order: OrderInfo) {
        actor.send {
            // The order is turned into its event name and parameters inside the queued block, so
            // the conversion runs only when the actor runs it.
            val (name, params) = order.toEventPayload()
            AppMetrica.reportEvent(name, params)
        }
    }

    override fun trackEvent(event: AnalyticsEvent) {
        actor.send { AppMetrica.reportEvent(event.name.value, event.parameters) }
    }

    override fun trackError(identifier: AnalyticsEventType, message: String) {
        actor.send { AppMetrica.reportError(identifier.value, message) }
    }

    /**
     * The identifier comes from the environment: accountId 42 gives "user_42" in PROD and
     * "test_user_42" in TEST. A different identifier replaces the current one, while the same one
     * leaves the stored state untouched.
     */
    @Synchronized
    override fun setUser(accountId: Int, isTest: Boolean) {
        val identifier = when (environment) {
            Environment.PROD -> "user_$accountId"
            Environment.TEST -> "test_user_$accountId"
        }
        if (userId != identifier) {
            // clearUser must run before userId is reassigned, because it returns early on a null
            // userId and would otherwise wipe the new identifier.
            if (userId != null) clearUser()
            userId = identifier
            prefs.edit()
                .putString("user_ref", identifier)
                .putString("scope", environment.name)
                .apply()
            actor.setUserId(identifier)
        }
        // Sent even when the identifier is unchanged.
        val state = if (isTest) "anonymous" else "real"
        actor.send {
            AppMetrica.reportUserProfile(
                UserProfile.newBuilder()
                    .apply(Attribute.customString("account_type").withValue(state))
                    .build()
            )
        }
    }

    @Synchronized
    override fun clearUser() {
        // Repeated calls do nothing once no user is set. setUser calls this while holding the same
        // monitor, which the JVM lets it re-enter.
        if (userId == null) return
        userId = null
        prefs.edit().remove("user_ref").remove("scope").apply()
        actor.enqueueFirst { AppMetrica.setUserProfileID(null) }
    }

    override fun setNotificationsEnabled(enabled: Boolean) {
        actor.send {
            AppMetrica.reportUserProfile(
                UserProfile.newBuilder()
                    .apply(Attribute.notificationsEnabled().withValue(enabled))
                    .build()
            )
        }
    }

    private companion object {
        const val API_KEY = ""
    }
}
