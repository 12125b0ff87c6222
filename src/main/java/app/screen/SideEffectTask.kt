/*
 * Packs nine unrelated suspend bodies into one SuspendLambda class and picks one by the kind
 * number; any kind other than 0 to 7 runs the last body. Each call to invoke first calls create,
 * which copies the captured first and second values into a fresh instance. For most kinds the
 * receiver passed in becomes scope, while kinds 2, 4 and 7 carry scope from construction. None of
 * the bodies suspends, so invokeSuspend finishes in one pass: it either launches two pointer
 * tasks, writes push-token, chat, session-range, seen-id or long values into preferences, logs a
 * screen view, or marks navigation transitions complete.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.screen

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.Navigator
import analytics.AnalyticsEvent
import analytics.AnalyticsEvent2
import analytics.AnalyticsKey
import analytics.AnalyticsSink
import analytics.ScreenName
import app.assistant.route.AssistantRoute as AssistantChatRoute
import app.assistant.route.AssistantChatsRoute as AssistantHistoryRoute
import app.assistant.route.ProductReportRoute as AssistantReportRoute
import auth.AuthCodeRoute
import auth.AuthEmailRoute
import app.bookmarks.BookmarksRoute
import app.cashback.routes.CashbackAccountsRoute
import app.cashback.routes.CashbackHistoryRoute
import app.cashback.routes.CashbackRoute
import app.cashback.routes.CashbackCardsRoute as IssueCardRoute
import app.cashback.routes.CashbackWithdrawRoute as WithdrawRoute
import app.assistant2.ChatHistoryRepository
import app.home.HomeRootRoute
import app.home.HomeRoute
import androidx.compose.ui.input.pointer.PointerInputScope as PointerScope
import app.notifications.PushTokenStore
import app.notifications.StoredPushToken
import app.notifications2.NotificationsRoute
import app.notify.StoredRegistration
import app.onboarding.OnboardingRoute
import app.navigation2.ProfileRoute
import app.seen.SeenStore
import app.session.SessionKeys
import app.tabs.TabsRoute
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

// Several suspend blocks share this class; [kind] selects which one runs.
internal class SideEffectTask : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * For kinds 2, 4 and 7 this holds a value captured at construction. For the other kinds it
     * holds the receiver that create assigns, such as the coroutine scope or the preferences being
     * edited.
     */
    private var scope: Any? = null
    /**
     * What first and second hold depends on kind; each body casts them to the types it expects, so
     * a wrong pairing fails with a ClassCastException.
     */
    private val first: Any?
    private val kind: Int
    private val second: Any?

    constructor(first: Any?, second: Any?, completion: Continuation<Any?>?, kind: Int) : super(2, completion) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Used for kinds 2, 4 and 7, whose scope value comes from construction rather than from a
     * receiver.
     */
    constructor(scope: Any?, first: Any?, second: Any?, completion: Continuation<Any?>?, kind: Int) : super(2, completion) {
        this.kind = kind
        this.scope = scope
        this.first = first
        this.second = second
    }

    /**
     * A fresh instance from create runs each time, so calls never share scope. Kind 0 returns what
     * invokeSuspend returns, the Job of the second launch. Every other kind discards the result
     * and returns Unit.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            0 -> (create(p1, p2 as Continuation<*>) as SideEffectTask).invokeSuspend(Result.success(Unit))
            else -> {
                (create(p1, p2 as Continuation<*>) as SideEffectTask).invokeSuspend(Result.success(Unit))
                Unit
            }
        }
    }

    /**
     * value is ignored for kinds 2, 4 and 7, because they keep the scope they were built with.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        return when (kind) {
            0 -> SideEffectTask(first, second, continuation, 0).also { it.scope = value }
            1 -> SideEffectTask(first, second, continuation, 1).also { it.scope = value }
            2 -> SideEffectTask(scope, first, second, continuation, 2)
            3 -> SideEffectTask(first, second, continuation, 3).also { it.scope = value }
            4 -> SideEffectTask(scope, first, second, continuation, 4)
            5 -> SideEffectTask(first, second, continuation, 5).also { it.scope = value }
            6 -> SideEffectTask(first, second, continuation, 6).also { it.scope = value }
            7 -> SideEffectTask(scope, first, second, continuation, 7)
            else -> SideEffectTask(first, second, continuation, 8).also { it.scope = value }
        }
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind) {
            0 -> {
                // Rethrows if the coroutine was resumed with a failure, before any work is done.
                result.throwOnFailure()
                val coroutineScope = scope as CoroutineScope
                val pointerScope = first as PointerScope
                val handler = second as PointerHandler
                // UNDISPATCHED starts each child at once on the current thread, up to its first
                // suspension. Both pointer tasks therefore begin before this body returns. Only
                // the second Job is returned; the first runs unreferenced in the same scope.
                coroutineScope.launch(
                    start = CoroutineStart.UNDISPATCHED,
                    block = PointerTask(pointerScope, handler, null, 1) as suspend CoroutineScope.() -> Unit
                )
                return coroutineScope.launch(
                    start = CoroutineStart.UNDISPATCHED,
                    block = PointerTask(pointerScope, handler, null, 2) as suspend CoroutineScope.() -> Unit
                )
            }
            1 -> {
                val preferences = scope as MutablePreferences
                result.throwOnFailure()
                val registration = first as StoredRegistration?
                if (registration == null) {
                    preferences.remove(PushTokenStore.PUSH_TOKEN_LAST_SENT_KEY)
                } else {
                    val key = PushTokenStore.PUSH_TOKEN_LAST_SENT_KEY
                    val json = (second as PushTokenStore).json
                    val device = registration.registration
                    val stored = StoredPushToken(
                        device.token,
                        device.deviceId,
                        device.notificationsAllowed,
                        device.appVersion,
                        device.owner,
                        registration.sentAtMillis
                    )
                    // Stored as one JSON string combining the registration with its send time.
                    preferences[key] = json.encodeToString(StoredPushToken.serializer(), stored)
                }
                return Unit
            }
            2 -> {
                result.throwOnFailure()
                (scope as () -> Unit).invoke()
                val entry = first as NavBackStackEntry?
                if (entry != null) {
                    val destination: NavDestination? = entry.destination
                    if (destination != null) {
                        // The first matching route wins. HomeRootRoute and unmatched routes both
                        // give null, so no screen view is tracked for them. For example, a
                        // destination with ProfileRoute logs ScreenName.PROFILE.
                        val screenName = when {
                            destination.hasRoute(OnboardingRoute::class) -> ScreenName.ONBOARDING
                            destination.hasRoute(HomeRoute::class) -> ScreenName.HOME
                            destination.hasRoute(HomeRootRoute::class) -> null
                            destination.hasRoute(TabsRoute::class) -> ScreenName.TABS
                            destination.hasRoute(BookmarksRoute::class) -> ScreenName.BOOKMARKS
                            destination.hasRoute(ProfileRoute::class) -> ScreenName.PROFILE
                            destination.hasRoute(NotificationsRoute::class) -> ScreenName.NOTIFICATION_SETTINGS
                            destination.hasRoute(AuthEmailRoute::class) -> ScreenName.AUTH_EMAIL
                            destination.hasRoute(AuthCodeRoute::class) -> ScreenName.AUTH_CODE
                            destination.hasRoute(CashbackRoute::class) -> ScreenName.CASHBACK
                            destination.hasRoute(CashbackHistoryRoute::class) -> ScreenName.CASHBACK_HISTORY
                            destination.hasRoute(CashbackAccountsRoute::class) -> ScreenName.CASHBACK_ACCOUNTS
                            destination.hasRoute(IssueCardRoute::class) -> ScreenName.ISSUE_CARD
                            destination.hasRoute(WithdrawRoute::class) -> ScreenName.WITHDRAW
                            destination.hasRoute(AssistantChatRoute::class) -> ScreenName.ASSISTANT_CHAT
                            destination.hasRoute(AssistantHistoryRoute::class) -> ScreenName.ASSISTANT_HISTORY
                            destination.hasRoute(AssistantReportRoute::class) -> ScreenName.ASSISTANT_REPORT
                            else -> null
                        }
                        // The event carries one property, the screen name's value under the
                        // SCREEN_NAME key.
                        if (screenName != null) {
                            (second as AnalyticsSink).trackEvent(
                                AnalyticsEvent(
                                    AnalyticsEvent2.SCREEN_VIEW,
                                    mapOf(AnalyticsKey.SCREEN_NAME to screenName.value)
                                )
                            )
                        }
                    }
                }
                return Unit
            }
            3 -> {
                val preferences = scope as MutablePreferences
                result.throwOnFailure()
                // Read-modify-write on one key. The stored string, or null when absent, is parsed
                // into chats and passed to the transform function, and the result is written back
                // as a JSON map of string to string. The transform must return a Map<String,
                // String>, or the cast fails.
                val key = ChatHistoryRepository.KEY
                val json = Json
                val updated = (first as (Any?) -> Any?).invoke(
                    (second as ChatHistoryRepository).parseChats(preferences[key] as String?)
                )
                preferences[key] = json.encodeToString(
                    MapSerializer(String.serializer(), String.serializer()),
                    updated as Map<String, String>
                )
                return Unit
            }
            4 -> {
                result.throwOnFailure()
                // Reads the state value once, so the loop works on a single snapshot of the
                // entries.
                val entries = (scope as State<Set<NavBackStackEntry>>).value
                val dialogNavigator = first as Navigator<*>
                val pendingEntries = second as SnapshotStateList<NavBackStackEntry>
                for (entry in entries) {
                    // An entry is marked complete only if it is neither on the dialog navigator's
                    // back stack nor in the pending list. Example: entries {A, B}, back stack [A],
                    // pending [] marks only B.
                    if (!dialogNavigator.state.backStack.value.contains(entry) && !pendingEntries.contains(entry)) {
                        dialogNavigator.state.markTransitionComplete(entry)
                    }
                }
                return Unit
            }
            5 -> {
                result.throwOnFailure()
                (scope as MutablePreferences)[first as Preferences.Key<Long>] = second as Long
                return Unit
            }
            6 -> {
                val preferences = scope as MutablePreferences
                result.throwOnFailure()
                // A null start removes both range keys. A start with a null end stores the start
                // and removes the end. For example, start 5 and end null leaves RANGE_START at 5
                // with no RANGE_END.
                val start = first as Int?
                if (start == null) {
                    preferences.remove(SessionKeys.RANGE_START)
                    preferences.remove(SessionKeys.RANGE_END)
                } else {
                    preferences[SessionKeys.RANGE_START] = start
                    val end = second as Int?
                    if (end == null) {
                        preferences.remove(SessionKeys.RANGE_END)
                    } else {
                        preferences[SessionKeys.RANGE_END] = end
                    }
                }
                return Unit
            }
            7 -> {
                result.throwOnFailure()
                val current = scope as NavBackStackEntry?
                if (current != null) {
                    // Every entry in the set except the current one is marked complete. When there
                    // is no current entry, nothing is marked.
                    val others = (second as State<Set<NavBackStackEntry>>).value.filter { it != current }
                    val navigator = first as Navigator<*>
                    for (entry in others) {
                        navigator.state.markTransitionComplete(entry)
                    }
                }
                return Unit
            }
            else -> {
                val id = first as String
                val preferences = scope as MutablePreferences
                result.throwOnFailure()
                val key = SeenStore.SEEN_IDS_KEY
                // A missing set counts as empty. The flag is set only when the id is newly added.
                // A duplicate id leaves both the preferences and the flag untouched.
                val seen = preferences[key] ?: emptySet()
                if (!seen.contains(id)) {
                    preferences[key] = seen + id
                    (second as Ref.BooleanRef).element = true
                }
                return Unit
            }
        }
    }
}
