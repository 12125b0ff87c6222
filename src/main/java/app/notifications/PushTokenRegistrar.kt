package app.notifications

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import analytics.AnalyticsEvent
import analytics.AnalyticsEventType
import analytics.AnalyticsKey
import analytics.AnalyticsSink
import app.api.UserApi
import app.notify.PushRegistration
import app.notify.TokenCache
import app.notify.DeliveryResult
import app.network.SessionStorage
import app.session.Repository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withTimeoutOrNull

/** Registers the FCM device token for the current account and reports newly delivered
 * registrations to analytics. */
class PushTokenRegistrar(
    private val context: Context,
    private val session: Repository,
    private val device: SessionStorage,
    private val analytics: AnalyticsSink,
    api: UserApi,
    private val tokenStore: PushTokenStore,
) {
    // Session generation already handled; sendToken skips it.
    @Volatile
    private var lastSentMillis: Long? = null
    private val tokenSync = TokenCache(api, tokenStore)

    /** Fetches the push token and sends it; fetch failures are ignored. */
    suspend fun registerPushToken() {
        val token =
            try {
                withTimeoutOrNull(5_000L) { awaitPushToken() }
                    ?: return
            } catch (exception: CancellationException) {
                // Cancellation is rethrown so the caller's coroutine still cancels; other fetch
                // errors are swallowed.
                throw exception
            } catch (_: Exception) {
                return
            }
        sendToken(token)
    }

    /** The form MultiRoleHolder (kind 14) calls: fetch and send. */
    suspend fun register() = registerPushToken()

    /**
     * A token FCM has just issued (onNewToken): the generation mark no longer covers it, so it is
     * sent; TokenCache still skips an unchanged registration within 7 days.
     */
    suspend fun register(token: String) {
        lastSentMillis = null
        sendToken(token)
    }

    private suspend fun sendToken(token: String) {
        val account = session.user.value ?: return
        val generation = session.getGeneration()
        // Skips sending when this session generation was already handled, either by a delivery or
        // by fetchTokenWithRetry marking it.
        if (lastSentMillis == generation) return
        val deviceId = device.installationId
        val ownerKind = if (account.isAnonymous) "anonymous" else "real"
        val registration =
            PushRegistration(
                token = token,
                deviceId = deviceId,
                notificationsAllowed = NotificationManagerCompat.from(context).areNotificationsEnabled(),
                appVersion = "1.0.0 (1)",
                owner = "${account.id}:$ownerKind",
            )
        // The previous record is read before delivery so analytics fires only when the token or
        // owner actually changed.
        val before = tokenStore.load()
        // The callback records the generation only when TokenCache invokes it, letting later calls
        // for the same generation return early.
        val outcome = tokenSync.deliver(registration, generation) {
            lastSentMillis = generation
            session.getGeneration()
        }
        if (outcome == DeliveryResult.DELIVERED &&
            (
                before?.registration?.token != registration.token ||
                    before?.registration?.owner != registration.owner
            )
        ) {
            analytics.trackEvent(
                AnalyticsEvent(
                    AnalyticsEventType.PUSH_TOKEN_REGISTER_SUCCEEDED,
                    mapOf(
                        AnalyticsKey.ENVIRONMENT to "fcm",
                        AnalyticsKey.OWNER_KIND to if (account.isAnonymous) "anon" else "user",
                    ),
                ),
            )
        }
    }

    /**
     * Before sign-out: the stored token is unregistered (/v1/push/tokens/unregister) and forgotten,
     * so the next session sends it again. False when the server call failed.
     */
    suspend fun unregister(): Boolean {
        lastSentMillis = null
        return tokenSync.resolveAll(null)
    }

    /** Fetches the token and attempts to send it, each under its own timeout. */
    suspend fun fetchTokenWithRetry() {
        // Clears the handled-generation mark before sending, so the sendToken below passes the
        // generation check.
        lastSentMillis = null
        val token =
            try {
                withTimeoutOrNull(2_000L) { awaitPushToken() }
            } catch (exception: CancellationException) {
                throw exception
            } catch (_: Exception) {
                null
            }
        // The send step is bounded separately at 20 seconds; a null token skips sending.
        withTimeoutOrNull(20_000L) {
            token?.let { sendToken(it) }
        }
    }
}
