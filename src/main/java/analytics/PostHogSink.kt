/*
 * Sends the same analytics calls to PostHog through its global client, doing nothing until setup
 * has configured the SDK and turned enabled on. setup attaches an EventEnricher that stamps each
 * event with scope, which follows AppMetricaTracker.mode. setUser derives a distinct id, and
 * identify switches PostHog to it, resetting first when another identified user was active.
 * clearUser resets PostHog again. Exceptions from the SDK are caught and dropped.
 */
package analytics

import android.app.Application
import android.content.Context
import app.network.SessionStorage
import com.posthog.PostHog
import com.posthog.android.PostHogAndroid
import com.posthog.android.PostHogAndroidConfig

/**
 * PostHog adapter. Calls are ignored until [enabled] is set.
 */
class PostHogSink(
    private val context: Context,
    appMetrica: AppMetricaTracker,
    private val sessionStore: SessionStorage,
) : AnalyticsTracker, AnalyticsSink {

    /**
     * The tracking methods read this without the lock, so it is volatile. It becomes true only at
     * the end of a setup that got past the key check.
     */
    @Volatile var enabled = false

    private var distinctId: String? = null
    private var accountType: String? = null

    /**
     * EventEnricher writes this as the `environment` property of each outgoing event.
     */
    val scope = if (appMetrica.mode == AppMetricaMode.PRODUCTION) "prod" else "test"
    private val environment =
        if ("https://api.service.example".contains("api-test.")) Environment.TEST else Environment.PROD

    /** Registered as the `build_channel` property and sent with the person properties. */
    private val buildChannel = "release"

    /**
     * Sets PostHog up for the app and switches the sink on. The project key is not part of the
     * sources: without one PostHog is not set up and the sink stays off.
     */
    fun setup(application: Application) {
        if (API_KEY.isBlank()) return
        val config = PostHogAndroidConfig(API_KEY, HOST)
        config.addBeforeSend(EventEnricher(this))
        PostHogAndroid.setup(application, config)
        // The global client is only usable after PostHogAndroid.setup, so registration follows it.
        PostHog.register("build_channel", buildChannel)
        enabled = true
    }

    @Synchronized
    fun identify(newDistinctId: String) {
        if (!enabled) return
        try {
            val client = PostHog
            val session = PostHog
            val previous = session.distinctId()
            // PostHog has no public "identified" flag; identified IDs are the ones this sink sets
            // ("user_…" / "test_user_…"). An empty string stands for "not identified".
            val identityRef = if (previous.startsWith("user_") || previous.startsWith("test_user_")) previous else ""

            // Resets only when switching from one identified user to another, e.g. previous
            // "user_7" and new "user_42". An anonymous previous id is kept so identify can link it
            // to the new user, and the same id twice changes nothing.
            val shouldRotateSession = identityRef.isNotEmpty() && previous != newDistinctId
            if (shouldRotateSession) {
                client.reset()
                // reset drops registered properties, so build_channel is registered again and the
                // cached account type is cleared for the new user.
                client.register("build_channel", buildChannel)
                accountType = null
            }

            session.identify(newDistinctId)
            distinctId = newDistinctId
        } catch (_: Exception) {}
    }

    override fun onCounter(count: Int, hasOrder: Boolean) {
        val shared = mapOf<String, Any>("connected_marketplaces" to count, "has_purchase" to hasOrder)
        // Person properties are sent only after this sink has identified a user.
        if (!enabled || distinctId == null) return
        try {
            PostHog.identify(PostHog.distinctId(), userProperties = shared)
        } catch (_: Exception) {}
    }

    override fun flushQueue() {
        if (!enabled) return
        try {
            PostHog.flush()
        } catch (_: Exception) {}
    }

    @Synchronized
    override fun setUser(userId: Int, isAnonymous: Boolean) {
        val newDistinctId = when (environment) {
            Environment.PROD -> "user_$userId"
            Environment.TEST -> "test_user_$userId"
        }
        identify(newDistinctId)

        // accountType is stored even when the sink is off; only the PostHog calls below are
        // skipped.
        accountType = if (isAnonymous) "anonymous" else "real"
        if (!enabled) return
        try {
            val client = PostHog
            // account_type goes on later events as a super property and on the person, together
            // with the installation id and build channel.
            client.register("account_type", accountType!!)

            val shared = mapOf<String, Any>(
                "account_type" to accountType!!,
                "device_id" to sessionStore.installationId,
                "build_channel" to buildChannel,
            )
            PostHog.identify(PostHog.distinctId(), userProperties = shared)
        } catch (_: Exception) {}
    }

    @Synchronized
    override fun clearUser() {
        // A null distinctId means this sink identified no one, so there is no session to reset.
        if (distinctId == null) return
        distinctId = null
        accountType = null
        if (!enabled) return
        try {
            val client = PostHog
            client.reset()
            client.register("build_channel", buildChannel)
        } catch (_: Exception) {}
    }

    override fun setNotificationsEnabled(enabled: Boolean) {
        val shared = mapOf<String, Any>("notifications_enabled" to enabled)
        if (!this.enabled || distinctId == null) return
        try {
            PostHog.identify(PostHog.distinctId(), userProperties = shared)
        } catch (_: Exception) {}
    }

    override fun trackEvent(event: AnalyticsEvent) {
        if (!enabled) return
        try {
            PostHog.capture(
                event = event.name.value,
                properties = event.parameters,
            )
        } catch (_: Exception) {}
    }

    override fun trackOrder(order: OrderInfo) {
        if (!enabled) return
        try {
            val (event, params) = order.toEventPayload()
            PostHog.capture(event = event, properties = params)
        } catch (_: Exception) {}
    }

    /**
     * Errors become an error_reported event carrying the identifier value and the message.
     */
    override fun trackError(identifier: AnalyticsEventType, message: String) {
        if (!enabled) return
        try {
            PostHog.capture(
                event = "error_reported",
                properties = mapOf<String, Any>(
                    "identifier" to identifier.value,
                    "message" to message,
                ),
            )
        } catch (_: Exception) {}
    }

    private companion object {
        const val API_KEY = ""
        const val HOST = "https://eu.i.posthog.com"
    }
}
