/*
 * Keeps the device's auth state: the current account and any pending email challenge are published
 * as StateFlows, backed by a persisted account kind and guest link in the local store. Each public
 * transition (email confirmation, user lookup, expiry, recovery, deletion and sign-out) runs under
 * one mutex, and the helpers it calls take no lock themselves. A generation number on the API
 * endpoint is raised on sign-in and read when a rejection arrives, so handlers for a replaced
 * session are ignored. The persisted account kind is read lazily by restoreSession before the
 * first decision that depends on it.
 */
package session

import analytics.AnalyticsEvent
import analytics.AnalyticsEventType
import analytics.AnalyticsKey
import analytics.AnalyticsSink
import analytics.ApiEnvironment
import android.util.Log
import app.network.ApiClient
import app.network.ApiException
import app.network.EmptyBodyException
import app.purchase.PurchaseFlowRepository
import auth.AuthRepository
import com.vffin.browsershell.BuildConfig
import billing.GuestPurchaseTransfer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import mapping.toAccount
import mapping.toPendingVerification
import mapping.toSession
import model.Account
import model.PendingVerification
import model.Session
import kotlinx.coroutines.Dispatchers
import java.io.IOException
import java.net.SocketTimeoutException

/** Single source of truth for the auth session. */
class SessionRepository(
    private val api: ApiClient,
    private val localStore: SessionStore,
    private val analytics: AnalyticsSink,
    /** Sign-out purges this account's locally-coalesced purchase history. */
    private val purchaseFlow: PurchaseFlowRepository
) : AuthRepository {

    /** `true` while an email sign-in confirmation is in flight. */
    @Volatile
    var authTransitionInFlight = false
        /**
         * Set to true only inside confirmEmail's try block and reset in its finally, so it is
         * false again whether the confirmation succeeds or throws.
         */
        private set

    /**
     * Assigned only from the email-confirmation response and nulled by clearSession; anonymous
     * sign-ins leave it unchanged.
     */
    var session: Session? = null
        private set

    /**
     * Never reset, so the persisted flag is read at most once per instance.
     */
    private var sessionRestored = false

    // Consecutive anonymous sign-ins that failed back-to-back (process-lifetime).
    private var anonFailureStreak = 0

    /**
     * Whether a real account holds (or last held) this device's session, persisted. While set, no
     * anonymous session may replace it and a rejected token is not answered with an anonymous sign-in.
     */
    private var hasStoredRealAccount = false

    /**
     * Kotlin's Mutex is not reentrant, so the helpers run inside locked methods (fetchUser,
     * dropUserIfCurrent, clearSession, storeSession, signInAnonymously) must not lock it again.
     */
    private val mutex = Mutex()

    /**
     * Null means no current user; fetchUser treats null as a cache miss and goes to the network.
     */
    private val _user = MutableStateFlow<Account?>(null)
    override val user: StateFlow<Account?> = _user.asStateFlow()

    private val _pendingEmail = MutableStateFlow<PendingVerification?>(null)
    override val pendingEmail: StateFlow<PendingVerification?> = _pendingEmail.asStateFlow()

    /** Publishes [account] as the current user and records its guest link and account kind. */
    suspend fun storeSession(account: Account): Account {
        // With a stored real account, a guest is refused as a 401; inside signInAnonymously this
        // is recorded with the reason "needs_auth" and rethrown.
        if (hasStoredRealAccount && account.isAnonymous) {
            throw ApiException(401, null, null, null, emptyList(), null, null)
        }
        // The pair is (guest id, linked user id), with a null second value while the guest is not
        // yet linked.
        val guestLink = localStore.getPendingGuest()
        if (account.isAnonymous) {
            localStore.setGuestUserId(account.id)
        } else if (guestLink != null && guestLink.second == null) {
            localStore.linkGuestToUser(guestLink.first, account.id)
        }
        _user.value = account
        // Any newly stored account ends the expired state, and the persisted kind is rewritten to
        // match it.
        hasStoredRealAccount = false
        localStore.setWasReal(!account.isAnonymous)
        return account
    }

    override suspend fun validateOtpAttempt(guestId: Int, userId: Int) {
        // The link is dropped only when both ids match it exactly; otherwise nothing changes.
        if (localStore.getPendingGuest() == Pair(guestId, userId)) {
            localStore.setGuestUserId(null)
        }
    }

    override suspend fun confirmEmail(
        email: String,
        code: String,
        purchaseTransfer: GuestPurchaseTransfer
    ): Account = mutex.withLock {
        // Must run first so that hasStoredRealAccount holds the persisted value when wasExpired
        // reads it.
        restoreSession()
        authTransitionInFlight = true
        // Raising the generation makes expiry and recovery calls that carry an earlier generation
        // count as stale while this sign-in is under way.
        api.endpoint.nextGeneration()
        try {
            val promoCode = _pendingEmail.value?.takeIf { it.email.equals(email, ignoreCase = true) }?.promoCode
            val body = buildJsonObject {
                put("email", email)
                put("code", code)
                if (promoCode != null) put("promoCode", promoCode)
            }
            // Captured before storeSession replaces the user, so the transfer receives the guest
            // being left.
            val previousUser = _user.value
            // Captured before storeSession clears the flag, which is what lets the resolution
            // event fire.
            val wasExpired = hasStoredRealAccount
            val dto = decodeBody(
                api.sendRequest("/v1/users/signin/email/confirm", "POST", body, null),
                AccountDto.serializer()
            )
            val account = storeSession(dto.toAccount())
            if (wasExpired) {
                analytics.trackEvent(
                    AnalyticsEvent(AnalyticsEventType.SESSION_EXPIRED_RESOLVED, mapOf(AnalyticsKey.DECISION to "sign_in"))
                )
            }
            session = dto.toSession()
            try {
                purchaseTransfer.transfer(previousUser, account)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A failed transfer does not fail the sign-in.
                Log.w("Session", "Guest purchase transfer deferred: " + e.javaClass.simpleName)
            }
            account
        } finally {
            authTransitionInFlight = false
        }
    }

    override suspend fun signInAnonymously(previousUserId: Int?): Account {
        val account = try {
            val dto = decodeBody(api.sendRequest("/v1/users/signin/anonym", "POST", null, null), AccountDto.serializer())
            storeSession(dto.toAccount())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The attempt count starts at 1: two failures report attempts 1 and 2, and the next
            // success reports 3 before the streak is reset to 0.
            val attempt = ++anonFailureStreak
            analytics.trackEvent(
                AnalyticsEvent(
                    AnalyticsEventType.ANON_SESSION_CREATED,
                    mapOf(
                        AnalyticsKey.SUCCESS to false,
                        AnalyticsKey.REASON to anonymousSignInFailureReason(e),
                        AnalyticsKey.ATTEMPT to attempt,
                    )
                )
            )
            throw e
        }
        analytics.trackEvent(
            AnalyticsEvent(
                AnalyticsEventType.ANON_SESSION_CREATED,
                mapOf(AnalyticsKey.SUCCESS to true, AnalyticsKey.ATTEMPT to anonFailureStreak + 1)
            )
        )
        anonFailureStreak = 0
        // Only a change of identity is reported; a missing previous id or the same id returned
        // sends no event.
        if (previousUserId != null && previousUserId != account.id) {
            // The environment is chosen by a substring of the build's base URL; on production,
            // previous id 42 is reported as "user_42".
            val environment = if (API_BASE_URL.contains("api-test.")) ApiEnvironment.TEST else ApiEnvironment.PROD
            val prefix = if (environment == ApiEnvironment.PROD) "user_" else "test_user_"
            analytics.trackEvent(
                AnalyticsEvent(AnalyticsEventType.ANON_PROFILE_LOST, mapOf(AnalyticsKey.PREVIOUS_USER_ID to prefix + previousUserId))
            )
        }
        return account
    }

    /** Buckets an anonymous sign-in failure for analytics. */
    private fun anonymousSignInFailureReason(error: Exception): String = when (error) {
        is ApiException -> when (error.statusCode) {
            // Exact codes are tested before the ranges because the first matching branch wins, so
            // 404 falls to "client". In the outer when, SocketTimeoutException must come before
            // IOException, of which it is a subclass.
            401 -> "needs_auth"
            403 -> "forbidden"
            408 -> "timeout"
            409 -> "conflict"
            422 -> "invalid_input"
            429 -> "rate_limited"
            in 400..499 -> "client"
            in 500..599 -> "server"
            else -> "other"
        }
        is EmptyBodyException -> "server"
        is SocketTimeoutException -> "timeout"
        is IOException -> "offline"
        else -> "other"
    }

    override suspend fun deleteAccount() {
        mutex.withLock {
            val current = _user.value
            // Only a signed-in real account may be deleted; a guest or no user fails with
            // IllegalStateException.
            check(current != null && !current.isAnonymous) { "A real account is required for deletion" }
            val client = api.httpClient
            val request = api.buildRequest("/v1/users/me", "DELETE", null)
            // The blocking call runs on the IO dispatcher, and use closes the response on both
            // paths.
            withContext(Dispatchers.IO) { client.newCall(request).execute() }.use { response ->
                if (response.code != 200 && response.code != 204) {
                    // Any status other than 200 or 204 throws before clearSession, so the local
                    // session is kept.
                    throw api.parseError(response)
                }
            }
            // NonCancellable lets local clearing finish even if the caller is cancelled after the
            // server has deleted the account.
            withContext(NonCancellable) { clearSession() }
        }
    }

    override suspend fun currentUser(): Account = mutex.withLock { fetchUser() }

    /** The purchase pipeline's names for [user], [authTransitionInFlight] and [currentUser]. */
    val currentAccount: StateFlow<Account?> get() = user

    val busy: Boolean get() = authTransitionInFlight

    suspend fun awaitAccount(): Account = currentUser()

    /** The guest whose data is still to be moved to [accountId], if any (see [getPendingCodeFor]). */
    suspend fun takeGuestAccountId(accountId: Int): Int? = getPendingCodeFor(accountId)

    /** The guest's data now lives under [accountId]: the pending link is closed (see [validateOtpAttempt]). */
    suspend fun migrateAccount(guestAccountId: Int, accountId: Int) = validateOtpAttempt(guestAccountId, accountId)

    /** The session at start: the cached user, the stored one reloaded, or a new guest session. */
    suspend fun refreshSession() {
        currentUser()
    }

    /**
     * Takes no lock; the shown callers (currentUser and ensureSession) hold the mutex. A cached
     * user is returned with no request.
     */
    suspend fun fetchUser(): Account {
        restoreSession()
        _user.value?.let { return it }
        try {
            val dto = decodeBody(api.sendRequest("/v1/users/me", "GET", null, null), AccountDto.serializer())
            return storeSession(dto.toAccount())
        } catch (e: ApiException) {
            // Only a 401 without a stored real account falls through; other errors, and a 401 for
            // an expired real account, reach the caller.
            if (e.statusCode != 401 || hasStoredRealAccount) throw e
        }
        // The token was rejected: start over as a guest, remembering the previous guest id.
        val previousGuestId = localStore.getPendingGuest()?.first
        // The endpoint is cleared before the anonymous sign-in so the rejected credentials are not
        // reused.
        api.endpoint.clear()
        return signInAnonymously(previousGuestId)
    }

    override val currentGeneration: Long get() = api.endpoint.generation

    override suspend fun expireIfCurrent(generation: Long?): Boolean = mutex.withLock { dropUserIfCurrent(generation) }

    /** Drops the current user if [generation] is still current (or null); returns whether it did. */
    suspend fun dropUserIfCurrent(generation: Long?): Boolean {
        // A caller that captured generation 3 after confirmEmail moved it to 4 gets false and the
        // user is kept.
        if (generation != null && generation != api.endpoint.generation) {
            return false
        }
        val current = _user.value
        // Computed before the flag is set, so the shown event fires on the first drop of a real
        // account and not on later drops.
        val showExpired = !hasStoredRealAccount && current != null && !current.isAnonymous
        // && binds tighter than ||: a current real user or an already-stored real account keeps
        // the flag true and persisted.
        if (current != null && !current.isAnonymous || hasStoredRealAccount) {
            hasStoredRealAccount = true
            localStore.setWasReal(true)
        }
        if (showExpired) {
            analytics.trackEvent(
                AnalyticsEvent(AnalyticsEventType.SESSION_EXPIRED_SHOWN, mapOf(AnalyticsKey.REASON to "unauthorized"))
            )
        }
        _user.value = null
        return true
    }

    /**
     * The guest id is returned only when its link points at userId.
     */
    override suspend fun getPendingCodeFor(userId: Int): Int? =
        localStore.getPendingGuest()?.takeIf { it.second == userId }?.first

    /**
     * Recovers from a rejected session. Returns `true` when a usable session is in place afterwards,
     * `false` when the user has to sign in again.
     */
    override suspend fun ensureSession(generation: Long?): Boolean = mutex.withLock {
        restoreSession()
        // A stale request reports success whenever any user, guest or real, is now in place.
        if (generation != null && generation != api.endpoint.generation) {
            // A stale request stands whenever a newer session, guest or real, is in place.
            return@withLock _user.value != null
        }
        val current = _user.value
        // A real or expired real session is never replaced by a guest; the user is dropped and
        // must sign in again.
        if (current != null && !current.isAnonymous || hasStoredRealAccount) {
            dropUserIfCurrent(null)
            return@withLock false
        }
        // With no user, fetchUser tries the stored session and falls back to a guest; a rejected
        // guest is dropped and replaced, reporting its old id.
        if (_user.value == null) {
            fetchUser()
        } else {
            val previousId = _user.value?.id
            _user.value = null
            api.endpoint.clear()
            signInAnonymously(previousId)
        }
        // Failures of either path propagate as exceptions instead of returning false.
        true
    }

    override suspend fun signInWithEmail(email: String, promoCode: String?): PendingVerification {
        val challenge = try {
            val body = buildJsonObject { put("email", email) }
            decodeBody(api.sendRequest("/v1/users/signin/email", "POST", body, null), EmailChallengeDto.serializer())
                .toPendingVerification()
        } catch (e: ApiException) {
            val retryAfterSeconds = e.retryAfter
            // The fallback applies only to a 429 with the code "otp-resend-cooldown" and a retry
            // delay; everything else is rethrown.
            if (e.statusCode != 429 || e.code != "otp-resend-cooldown" || retryAfterSeconds == null) throw e
            // Still in the resend cooldown: keep the known code length and report when a new code can be requested.
            val previous = _pendingEmail.value?.takeIf { it.email.equals(email, ignoreCase = true) }
            // With retryAfter 30, the new code may be requested at now plus 30,000 ms; the code
            // length comes from the same address's earlier challenge, else 4.
            PendingVerification(
                previous?.codeLength ?: 4,
                System.currentTimeMillis() + retryAfterSeconds * 1000L,
                email
            )
        }
        // An explicit promo code wins; otherwise the one kept from a challenge for the same
        // address is carried over.
        val effectivePromoCode = promoCode
            ?: _pendingEmail.value?.takeIf { it.email.equals(email, ignoreCase = true) }?.promoCode
        val pending = challenge.copy(promoCode = effectivePromoCode)
        _pendingEmail.value = pending
        return pending
    }

    /**
     * Takes no lock; deleteAccount and signOut call it while holding the mutex.
     */
    suspend fun clearSession() {
        val current = _user.value
        if (current != null) {
            // runCatching keeps a failed purge from stopping the rest of the local clearing.
            runCatching { purchaseFlow.removeEntries(current.id) }
        }
        api.endpoint.clear()
        _user.value = null
        hasStoredRealAccount = false
        session = null
        localStore.setGuestUserId(null)
        localStore.setWasReal(false)
    }

    /** Reads the persisted account kind once per process. */
    suspend fun restoreSession() {
        if (sessionRestored) return
        sessionRestored = true
        if (localStore.getWasReal()) {
            hasStoredRealAccount = true
        }
    }

    /**
     * The finally clears the local session even when the request fails, and that failure still
     * reaches the caller.
     */
    override suspend fun signOut() {
        mutex.withLock {
            try {
                api.sendRequest("/v1/users/signout", "POST")
            } finally {
                clearSession()
            }
        }
    }

    /** Decodes a response body; a missing or malformed body is reported as [EmptyBodyException]. */
    private fun <T> decodeBody(element: JsonElement?, deserializer: DeserializationStrategy<T>): T {
        // Mapping decode failures to EmptyBodyException makes analytics report them with the
        // reason "server".
        if (element == null) throw EmptyBodyException()
        return try {
            api.jsonDecoder.decodeFromJsonElement(deserializer, element)
        } catch (e: SerializationException) {
            throw EmptyBodyException()
        } catch (e: IllegalArgumentException) {
            throw EmptyBodyException()
        }
    }

    private companion object {
        /**
         * Used only to tell the test environment from production for the previous-user id prefix.
         */
        const val API_BASE_URL = BuildConfig.API_BASE_URL
    }
}
