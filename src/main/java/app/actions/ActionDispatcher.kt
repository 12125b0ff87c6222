/*
 * Routes one-argument callbacks to a handler chosen by an integer id. Each instance is a function
 * reference bound to a receiver, and invoke casts that receiver and the argument to the types the
 * id expects. It then calls either a private handler or a method on the receiver. Most handlers
 * follow the same pattern: read a view model's uiState, update it with copy, report a
 * TrackedEvent, and then navigate through a router or launch work in a coroutine scope. Flags such
 * as loading, submitting, finished or visible turn repeated taps into no-ops. A receiver that does
 * not match its id fails with ClassCastException only once invoke runs.
 */
package app.actions

import android.util.Base64
import android.view.KeyCharacterMap
import android.view.KeyEvent
import androidx.lifecycle.viewModelScope
import app.accounts.Accounts
import app.accounts.AccountsAction
import analytics.AnalyticsEvent2
import analytics.AnalyticsKey
import analytics.ShopInfo
import app.analytics.ShopVisit
import app.analytics.TrackedEvent
import assistant.AssistantPage
import assistant.LinkExtractor
import app.assistant.SuggestionEvents
import app.assistant.route.AssistantChatsRoute
import app.assistant.route.AssistantRoute
import app.assistant.route.LocalText
import app.assistant.route.ProductComparisonRoute
import app.assistant.route.ProductRoute
import app.assistant3.AssistantAction
import app.assistant3.AssistantChatViewModel
import app.assistant3.ReportDialogUiState
import auth.AuthCodeRoute
import auth.AuthEmailRoute
import auth.PrivacyLinkRoute
import app.auth.code.CodeAction
import app.data.query.CodeViewModel
import app.auth.email.EmailAction
import app.auth.email.EmailViewModel
import app.auth.email.PromoPhase
import app.bookmarks.BookmarksAction
import app.bookmarks.BookmarksViewModel
import app.browser.data.Bookmark
import app.browser.data.OpenSource
import app.browser.data.UrlNormalizer
import app.browser.data.BookmarkEntity
import app.cards.state.CardsAction
import app.cards.state.CardsViewModel
import app.cashback.math.BalanceMath
import app.cashback.model.KnownApp
import app.cashback.routes.CardEvents
import app.cashback.routes.CardsInfoRoute
import app.cashback.routes.CashbackRoute
import app.cashback.routes.HistoryInfoRoute
import app.cashback.routes.IssueCardRoute
import app.cashback2.TaskEvent
import cashback.tasks.ui.TasksViewModel
import app.cashback.withdraw.WithdrawAction
import app.cashback.withdraw.WithdrawViewModel
import app.catalog.CatalogAction
import cashback.withdraw.CatalogViewModel
import app.catalog.routes.CatalogDetailsRoute
import app.catalog.routes.CatalogListRoute
import app.cashback.history.HistoryEvent
import app.cashback.history.HistoryViewModel
import app.home.MainViewModel
import app.home.UiEvent
import app.home.routes.HomeRoute
import app.home.routes.StartRoute
import app.menu.MenuRoute
import app.network.SessionStorage
import notifications.NotificationEvent
import notifications.PermissionPromptViewModel
import app.onboarding2.OnboardingAction
import app.onboarding2.OnboardingViewModel
import app.product.ProductAction
import app.product.ProductViewModel
import app.profile.ProfileEvent
import profile.ProfileViewModel
import app.routing.AssistantNavigator
import app.routing.OpenRequest
import app.routing.RouteCommand
import app.shell.ShellViewModel
import app.state.StateEvent
import app.state.StateViewModel
import app.sync.SyncEvent
import app.sync.SyncViewModel
import app.tabs.TabsEvent
import app.tabs.TabsViewModel
import app.tabs.route.TabsRoute
import app.validation.RecipientValidator
import app.webview.TabNavigator
import app.webview.Urls
import com.vffin.browsershell.R
import java.io.File
import java.net.URI
import java.util.Locale
import javax.crypto.Cipher
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Ссылка на метод-обработчик: [id] выбирает, какой вызов выполняется у receiver.
 */
class ActionDispatcher(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val id: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {

    /**
     * The id fixed at construction picks both the receiver type and the argument type. Casts
     * happen on every call, so a wrong pairing only shows up when the callback fires. Void calls
     * return Unit, so every branch produces a value for the (Any?) -> Any? contract.
     */
    override fun invoke(arg: Any?): Any? = when (id) {
        // The receiver must be a SessionStorage, and the argument may be a list of any element
        // type, because joinToString converts each element with toString.
        0 -> saveSession(arg as List<*>)
        1 -> handleProductAction(arg as ProductAction)
        2 -> {
            (receiver as bc.i1_2).k(arg as Throwable)
            Unit
        }
        3 -> handleCodeAction(arg as CodeAction)
        // Branches that call a receiver method returning nothing add Unit explicitly, so invoke
        // still returns a non-null value.
        4 -> {
            (receiver as SyncViewModel).onEvent(arg as SyncEvent)
            Unit
        }
        5 -> handleEmailAction(arg as EmailAction)
        // The KeyEvent is taken from the argument's a field. The Boolean from handleKeyEvent is
        // returned as the callback result, so the caller can tell whether the event was consumed.
        6 -> handleKeyEvent((arg as c2.b_2).a)
        7 -> handleBookmarksAction(arg as BookmarksAction)
        8 -> handleHomeEvent(arg as UiEvent)
        9 -> {
            (receiver as TabsViewModel).onEvent(arg as TabsEvent)
            Unit
        }
        // The OpenRequest goes straight to the shell's navigator without any analytics or routing
        // checks.
        10 -> {
            (receiver as ShellViewModel).navigator.open(arg as OpenRequest)
            Unit
        }
        11 -> handlePosition((arg as r1.b_2).a)
        12 -> {
            (receiver as h0.a_2).b.a(arg as Function1<*, *>)
            Unit
        }
        13 -> handleOnboardingAction(arg as OnboardingAction)
        14 -> handleAccountsAction(arg as AccountsAction)
        15 -> handleCardsAction(arg as CardsAction)
        16 -> {
            (receiver as TasksViewModel).onEvent(arg as TaskEvent)
            Unit
        }
        17 -> handleToggle(arg as Boolean)
        // Unlike the Unit branches, this one returns normalize's result to the caller.
        18 -> (receiver as UrlNormalizer).normalize(arg as String)
        19 -> handleHistoryAction(arg as HistoryEvent)
        20 -> {
            (receiver as PermissionPromptViewModel).onEvent(arg as NotificationEvent)
            Unit
        }
        21 -> handleLoadFailure(arg as String)
        22 -> {
            (receiver as ProfileViewModel).onEvent(arg as ProfileEvent)
            Unit
        }
        23 -> {
            (receiver as StateViewModel).onEvent(arg as StateEvent)
            Unit
        }
        24 -> handleWithdrawAction(arg as WithdrawAction)
        25 -> handleAssistantAction(arg as AssistantAction)
        // Ids 26 and 27 make the same call. handleAssistantAction creates them so openLink can
        // receive openAddress bound to the assistant navigator as a callback, one id for text
        // links and one for user links.
        26 -> (receiver as AssistantNavigator).openAddress(arg as String)
        27 -> (receiver as AssistantNavigator).openAddress(arg as String)
        // Any id not matched above, including negative ids and ids above 28, falls through to
        // notifyObservers.
        28 -> handleCatalogAction(arg as CatalogAction)
        else -> notifyObservers()
    }

    // Шифрует список строк и атомарно подменяет файл сессии через временный файл
    private fun saveSession(lines: List<*>) {
        // The receiver must be the SessionStorage whose file is being replaced.
        val storage = receiver as SessionStorage
        // Locking on the storage object serialises saves. Every call writes the same fixed
        // temporary file name, so two concurrent writers could otherwise overwrite each other's
        // temporary contents before the rename.
        synchronized(storage) {
            // An empty list removes the session file instead of encrypting an empty payload. A
            // later read finds no file rather than an empty ciphertext.
            if (lines.isEmpty()) {
                storage.file.delete()
            } else {
                // A new Cipher is built on every save. Init is given no IV, so GCM mode gets a
                // fresh IV from the provider, and that IV must be stored with the ciphertext to
                // decrypt later.
                val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                cipher.init(Cipher.ENCRYPT_MODE, SessionStorage.secretKey())
                // Lines are joined with a newline and encoded as UTF-8 before encryption, so the
                // whole list becomes one authenticated block.
                val plain = lines.joinToString("\n").toByteArray(Charsets.UTF_8)
                val encrypted = cipher.doFinal(plain)
                // The temporary file sits in the same directory as the session file, so the
                // following rename stays within one directory.
                val tmp = File(storage.file.parentFile, "qa-session.tmp")
                // The stored format is two Base64 lines: the IV first, then the ciphertext with
                // its GCM tag. NO_WRAP keeps each value on a single line, so the newline between
                // them is the only separator.
                tmp.writeText(
                    Base64.encodeToString(cipher.iv, Base64.NO_WRAP) + "\n" + Base64.encodeToString(encrypted, Base64.NO_WRAP)
                )
                // All data is written to the temporary file before the rename, so the session file
                // changes in a single step. A failed rename raises IllegalStateException instead
                // of leaving the save silently undone.
                if (!tmp.renameTo(storage.file)) {
                    throw IllegalStateException("Session storage unavailable")
                }
            }
        }
    }

    /**
     * Each ProductAction acts on the view model's current product. Actions either leave the
     * product screen through the navigator or start work in viewModelScope.
     */
    private fun handleProductAction(action: ProductAction) {
        val vm = receiver as ProductViewModel
        val product = vm.product
        val navigator = vm.navigator
        when (action) {
            is ProductAction.OpenLink -> {
                // The router is popped to its root before the browser opens the link, so the page
                // is not shown on top of the product screen.
                navigator.router.popToRoot()
                navigator.browser.open(action.url, OpenSource.CARD)
            }
            ProductAction.AskAssistant -> {
                val interactor = vm.interactor
                val name = product.name.trim()
                // A null url is treated the same as a blank one, so all later checks only need
                // isNotEmpty.
                val url = product.url?.trim() ?: ""
                // Ссылка попадает в markdown только если после экранирования она корректна
                val safeUrl: String? = if (url.isNotEmpty()) {
                    // A space and both parentheses are percent-encoded, because a raw ")" would
                    // end a markdown link target early. The result is kept only if no character
                    // matches s4.n_2.o and LinkExtractor accepts the escaped url; otherwise
                    // safeUrl is null.
                    url.replace(" ", "%20").replace("(", "%28").replace(")", "%29")
                        .takeIf { escaped -> escaped.none { s4.n_2.o(it) } && LinkExtractor.isValidUrl(escaped) }
                } else {
                    null
                }
                // The message degrades step by step. Name plus escaped url gives a markdown link.
                // Name plus a rejected url gives the name in guillemets with the raw url on a new
                // line. A name alone, a url alone, or the bare prefix cover the rest. Backslashes
                // are escaped before brackets, so "A[1]" becomes "A\[1\]" and the added
                // backslashes are not escaped a second time.
                val text = if (name.isNotEmpty() && safeUrl != null) {
                    "\u0420\u0430\u0441\u0441\u043a\u0430\u0436\u0438 \u043f\u0440\u043e \u044d\u0442\u043e\u0442 \u0442\u043e\u0432\u0430\u0440 \u0438 \u043f\u043e\u043c\u043e\u0433\u0438 \u0441 \u0432\u044b\u0431\u043e\u0440\u043e\u043c: [" +
                        name.replace("\\", "\\\\").replace("[", "\\[").replace("]", "\\]") + "](" + safeUrl + ")"
                } else if (name.isNotEmpty() && url.isNotEmpty()) {
                    "\u0420\u0430\u0441\u0441\u043a\u0430\u0436\u0438 \u043f\u0440\u043e \u044d\u0442\u043e\u0442 \u0442\u043e\u0432\u0430\u0440 \u0438 \u043f\u043e\u043c\u043e\u0433\u0438 \u0441 \u0432\u044b\u0431\u043e\u0440\u043e\u043c: \u00ab" +
                        name + "\u00bb\n" + url
                } else if (name.isNotEmpty()) {
                    "\u0420\u0430\u0441\u0441\u043a\u0430\u0436\u0438 \u043f\u0440\u043e \u044d\u0442\u043e\u0442 \u0442\u043e\u0432\u0430\u0440 \u0438 \u043f\u043e\u043c\u043e\u0433\u0438 \u0441 \u0432\u044b\u0431\u043e\u0440\u043e\u043c: \u00ab" +
                        name + "\u00bb"
                } else if (url.isNotEmpty()) {
                    "\u0420\u0430\u0441\u0441\u043a\u0430\u0436\u0438 \u043f\u0440\u043e \u044d\u0442\u043e\u0442 \u0442\u043e\u0432\u0430\u0440 \u0438 \u043f\u043e\u043c\u043e\u0433\u0438 \u0441 \u0432\u044b\u0431\u043e\u0440\u043e\u043c\n" +
                        url
                } else {
                    "\u0420\u0430\u0441\u0441\u043a\u0430\u0436\u0438 \u043f\u0440\u043e \u044d\u0442\u043e\u0442 \u0442\u043e\u0432\u0430\u0440 \u0438 \u043f\u043e\u043c\u043e\u0433\u0438 \u0441 \u0432\u044b\u0431\u043e\u0440\u043e\u043c"
                }
                // The text goes to the assistant session before the product screen closes, so the
                // question is already submitted when the user leaves.
                interactor.session.submit(text, null)
                navigator.close()
            }
            ProductAction.Refresh -> vm.refresh()
            ProductAction.OffersClicked -> {
                val url = product.url
                // Offers are only loaded when the product has a url. A null url makes this tap do
                // nothing.
                if (url != null) {
                    vm.viewModelScope.launch { vm.loadOffers(url) }
                }
            }
            // The comparison route receives a copy of the product's fields, not the view model.
            ProductAction.SimilarClicked -> navigator.router.navigate(
                ProductComparisonRoute(
                    product.reviewCount, product.id, product.name, product.url,
                    product.price, product.currency, product.badge
                )
            )
            ProductAction.Back -> navigator.close()
        }
    }

    /**
     * Verifying a code and resending one share a single loading flag, so the screen runs at most
     * one of these requests at a time.
     */
    private fun handleCodeAction(action: CodeAction) {
        val vm = receiver as CodeViewModel
        val state = vm.uiState
        when (action) {
            is CodeAction.CodeEntered -> {
                val code = action.code
                // Loading is set before the coroutine is launched. A second tap that arrives
                // before verify starts therefore sees loading and is ignored. A resend tap during
                // verification is dropped for the same reason.
                if (!state.value.loading) {
                    state.update { it.copy(loading = true) }
                    vm.viewModelScope.launch { vm.verify(code) }
                }
            }
            CodeAction.ResendClicked -> {
                if (!state.value.loading) {
                    state.update { it.copy(loading = true) }
                    vm.viewModelScope.launch { vm.resendCode() }
                }
            }
            CodeAction.Back -> vm.navigator.router.back()
        }
    }

    /**
     * Handles the email step of sign-in. It tracks a pending code per email address, a retry time,
     * and a promo code field whose requests run in promoJob.
     */
    private fun handleEmailAction(action: EmailAction) {
        val vm = receiver as EmailViewModel
        val navigator = vm.navigator
        val analytics = vm.analytics
        val idlePhase = PromoPhase.Idle
        val state = vm.uiState
        when (action) {
            is EmailAction.EmailChanged -> state.update { current ->
                val email = action.email
                val pending = vm.pendingCode
                val pendingExpiry = if (pending != null && pending.email.trim().equals(email.trim(), ignoreCase = true)) {
                    pending.expiresAt
                } else {
                    0L
                }
                val savedRetryAt = vm.savedState.get<Long>("retryAt") ?: 0L
                // The later of the two times wins. With a matching expiry of 1000 and a saved
                // retryAt of 500, retryAt is 1000. For a different address the expiry counts as 0,
                // so retryAt is 500. A missing saved value counts as 0.
                val retryAt = maxOf(pendingExpiry, savedRetryAt)
                val latest = vm.pendingCode
                val now = System.currentTimeMillis()
                // Each edit clears the invalid flag. codeStillValid is true only if the pending
                // code matches the typed address and its expiry is later than the current time.
                // retryAt may still hold an expiry that has already passed.
                current.copy(
                    email = email,
                    emailInvalid = false,
                    retryAt = retryAt,
                    codeStillValid = latest != null &&
                        latest.email.trim().equals(email.trim(), ignoreCase = true) &&
                        latest.expiresAt > now
                )
            }
            EmailAction.PromoToggled -> {
                // Visibility is read before the update so the analytics event below reflects the
                // state before the toggle.
                val wasVisible = state.value.promoVisible
                // The running promo job is cancelled and promoRequestId is incremented before the
                // field changes.
                vm.promoJob?.cancel()
                vm.promoRequestId++
                state.update {
                    // Hiding the field clears the code and resets the phase to Idle. Reopening it
                    // therefore shows an empty field.
                    if (it.promoVisible) {
                        it.copy(promoVisible = false, promoCode = "", promoPhase = idlePhase)
                    } else {
                        it.copy(promoVisible = true)
                    }
                }
                // Only opening the field is reported. Closing it sends no event.
                if (!wasVisible) {
                    analytics.track(TrackedEvent(AnalyticsEvent2.PROMO_CODE_FIELD_OPENED, emptyMap()))
                }
            }
            is EmailAction.PromoChanged -> {
                vm.promoJob?.cancel()
                vm.promoRequestId++
                state.update {
                    // Non-alphanumeric characters are dropped before truncating, so separators do
                    // not count toward the length limit. Example: "ab-12 c" becomes "AB12C".
                    // Locale.ROOT keeps the uppercase mapping independent of the device language.
                    val code = action.raw.asSequence()
                        .filter { c -> c.isLetterOrDigit() }
                        .take(EmailViewModel.PROMO_CODE_MAX_LENGTH)
                        .joinToString("")
                        .uppercase(Locale.ROOT)
                    // Any edit resets the phase to Idle, discarding a previous Checking or Applied
                    // result.
                    it.copy(promoCode = code, promoPhase = idlePhase)
                }
            }
            EmailAction.PromoApplied -> {
                val current = state.value
                // Applying needs a visible field with a non-empty code. A phase of Checking or
                // Applied blocks a repeat request. applyPromo receives the state snapshot taken
                // here.
                if (current.promoVisible && current.promoCode.isNotEmpty()) {
                    val phase = current.promoPhase
                    if (phase !is PromoPhase.Checking && phase !is PromoPhase.Applied) {
                        vm.promoJob?.cancel()
                        vm.promoJob = vm.viewModelScope.launch { vm.applyPromo(current) }
                    }
                }
            }
            EmailAction.SubmitClicked -> {
                val current = state.value
                val email = current.email
                // Taps while a request is loading are ignored entirely, including validation and
                // analytics.
                if (!current.loading) {
                    // The trimmed address must match EMAIL_PATTERN. On failure only the flag is
                    // set and the local format failure is reported; no request is made.
                    if (!EmailViewModel.EMAIL_PATTERN.matches(email.trim())) {
                        state.update { it.copy(emailInvalid = true) }
                        analytics.track(
                            TrackedEvent(
                                AnalyticsEvent2.EMAIL_CODE_REQUEST_FAILED,
                                mapOf(
                                    AnalyticsKey.REASON to "invalid_format_local",
                                    AnalyticsKey.IS_RESEND to false
                                )
                            )
                        )
                    } else {
                        val pending = vm.pendingCode
                        val now = System.currentTimeMillis()
                        // If an unexpired code was already sent to the same address, compared
                        // trimmed and case-insensitively, the code screen opens without a new
                        // request. The event marks it as reused.
                        if (pending != null &&
                            pending.email.trim().equals(email.trim(), ignoreCase = true) &&
                            pending.expiresAt > now
                        ) {
                            analytics.track(
                                TrackedEvent(AnalyticsEvent2.EMAIL_CODE_REQUESTED, mapOf(AnalyticsKey.IS_REUSED to true))
                            )
                            navigator.router.navigate(AuthCodeRoute)
                        } else {
                            // Loading is set and any old error is cleared before requestCode runs
                            // with the snapshot of the state.
                            state.update { it.copy(loading = true, error = null) }
                            vm.viewModelScope.launch { vm.requestCode(current) }
                        }
                    }
                }
            }
            EmailAction.PrivacyClicked -> vm.links.post(PrivacyLinkRoute())
            EmailAction.Back -> navigator.router.back()
        }
    }

    /**
     * Converts a hardware key event into a text command or a mapped key action. It returns true
     * only when the event was consumed. Characters that are ISO control codes, and any action
     * other than ACTION_DOWN, skip text insertion and go to the mapped-key path.
     */
    private fun handleKeyEvent(event: KeyEvent): Boolean {
        val input = receiver as f0.q1_2
        val selectionState = input.f
        val editable = input.d
        val command: a3.a_2? = if (event.action == KeyEvent.ACTION_DOWN && !Character.isISOControl(event.unicodeChar)) {
            val combiner = input.i
            val unicodeChar = event.unicodeChar
            // Старший бит означает «мёртвую» клавишу: её символ объединяется со следующим
            val codePoint: Int? = if (unicodeChar and Int.MIN_VALUE != 0) {
                // The accent is stored with the flag bit cleared, and no character is produced for
                // this press.
                combiner.a = unicodeChar and Int.MAX_VALUE
                null
            } else {
                val deadChar = combiner.a
                if (deadChar != null) {
                    combiner.a = null
                    // On the next press, the stored accent and the new character are combined with
                    // KeyCharacterMap.getDeadChar, and the stored accent is cleared. When
                    // getDeadChar returns 0 because the pair has no combined form, the new
                    // character is used unchanged.
                    KeyCharacterMap.getDeadChar(deadChar, unicodeChar).takeIf { it != 0 } ?: unicodeChar
                } else {
                    unicodeChar
                }
            }
            if (codePoint != null) {
                // The code point is turned into a string with appendCodePoint, so characters
                // outside the Basic Multilingual Plane become a surrogate pair instead of being
                // truncated.
                a3.a_2(StringBuilder().appendCodePoint(codePoint).toString(), 1)
            } else {
                null
            }
        } else {
            null
        }
        var handled = false
        if (command != null) {
            // A character command is applied and reported as handled only when input.d is true.
            // Otherwise the event is left unhandled and the mapped-key path is not tried.
            if (editable) {
                input.a(listOf(command))
                selectionState.a = null
                handled = true
            }
        } else if (c2.c_2.B(event) == 2) {
            val mapped = input.j.a(event)
            // A mapping whose a_4 is set also requires input.d; any other mapping runs regardless.
            if (mapped != null && (!mapped.a_4 || editable)) {
                // The flag starts as true. The block built by ca.x_2 receives it and may set it to
                // false, which then becomes the return value.
                val consumed = Ref.BooleanRef()
                consumed.element = true
                val block = ca.x_2(mapped, input, consumed, 8)
                val value = input.c
                val mapping = input.g
                val selection = q0.e1_2(value, mapping, input.a.d(), selectionState)
                block.invoke(selection)
                // input.k is only notified when the object built from value differs from value in
                // either compared field. An unchanged result produces no callback.
                if (!v2.o0_2.b(selection.f, value.b) || selection.g != value.a) {
                    input.k.invoke(a3.y_2.a(value, selection.g, selection.f, 4))
                }
                input.h?.e = true
                handled = consumed.element
            }
        }
        return handled
    }

    /**
     * Bookmark actions report host-based analytics and change the bookmark list through the view
     * model's stores.
     */
    private fun handleBookmarksAction(action: BookmarksAction) {
        val vm = receiver as BookmarksViewModel
        val navigation = vm.navigation
        val analytics = vm.analytics
        val browserStore = vm.browserStore
        when (action) {
            is BookmarksAction.BookmarkClicked -> {
                val url = action.url
                analytics.track(
                    TrackedEvent(
                        AnalyticsEvent2.BOOKMARK_OPENED,
                        mapOf(
                            AnalyticsKey.HOST to BookmarksViewModel.hostOf(url),
                            AnalyticsKey.OPEN_MODE to "current_tab"
                        )
                    )
                )
                // The router returns to its root before the url opens in the current tab.
                navigation.router.popToRoot()
                navigation.target.open(url, OpenSource.TEXT)
            }
            is BookmarksAction.RemoveClicked -> {
                val url = action.url
                // Removal and its event only happen for a url currently in the list, so a repeated
                // tap on a missing row does nothing. The reported total is read after remove has
                // been called.
                if (browserStore.bookmarks().items.value.any { it.url == url }) {
                    vm.deleteBookmark.store.remove(url)
                    analytics.track(
                        TrackedEvent(
                            AnalyticsEvent2.BOOKMARK_REMOVED,
                            mapOf(
                                AnalyticsKey.HOST to BookmarksViewModel.hostOf(url),
                                AnalyticsKey.TOTAL_COUNT to browserStore.bookmarks().items.value.size,
                                AnalyticsKey.GESTURE to "row"
                            )
                        )
                    )
                }
            }
            BookmarksAction.AddClicked -> {
                // Nothing happens when no page is shown. A blank url skips the toggle, and because
                // the size then does not change, no event is sent either.
                val page = vm.uiState.value.page
                if (page != null) {
                    val url = page.url
                    // Sizes are compared before and after the toggle, so only an actual addition
                    // sends BOOKMARK_ADDED. The removal branch sends no event.
                    val sizeBefore = browserStore.bookmarks().items.value.size
                    val toggle = vm.toggleBookmark
                    if (!url.isBlank()) {
                        val store = toggle.store
                        val title = page.title
                        val items = store.items
                        // Повторное добавление той же страницы снимает закладку
                        if (items.value.any { it.url == url }) {
                            store.remove(url)
                        } else {
                            // The in-memory list is updated at once. The database insert is queued
                            // on the writer, so the UI does not wait for it.
                            items.value = items.value + Bookmark(url, title)
                            // The post-increment gives each new bookmark the current value of
                            // nextOrder and moves the counter on, so later bookmarks get larger
                            // order values.
                            val order = store.nextOrder++
                            val entity = BookmarkEntity(url, title, order)
                            store.database.writer.submit { store.insert(entity) }
                        }
                    }
                    val sizeAfter = browserStore.bookmarks().items.value.size
                    if (sizeAfter > sizeBefore) {
                        analytics.track(
                            TrackedEvent(
                                AnalyticsEvent2.BOOKMARK_ADDED,
                                mapOf(
                                    AnalyticsKey.HOST to BookmarksViewModel.hostOf(url),
                                    AnalyticsKey.TOTAL_COUNT to sizeAfter
                                )
                            )
                        )
                    }
                }
            }
            BookmarksAction.Back -> navigation.router.popToRoot()
        }
    }

    /**
     * Home screen events either open an address, directly or through a resolving coroutine, or
     * navigate to another route.
     */
    private fun handleHomeEvent(action: UiEvent) {
        val vm = receiver as MainViewModel
        val analytics = vm.analytics
        val state = vm.uiState
        val navigation = vm.navigation
        when (action) {
            is UiEvent.AddressSubmitted -> {
                val url = action.url
                // The host is parsed from a fixed https URI. Urls on that host open directly as
                // remote requests without resolving.
                val host = URI("https://api.shop-service.example").host
                if (Urls.belongsToHost(url, host)) {
                    navigation.target.open(OpenRequest(url, OpenSource.TEXT, null, false, "remote"))
                } else {
                    // Any other url cancels the previous open job before starting resolveAndOpen.
                    // Keeping the job lets the next submit or the home button cancel it.
                    vm.openJob?.cancel()
                    vm.openJob = vm.viewModelScope.launch { vm.resolveAndOpen(url) }
                }
            }
            is UiEvent.ShopClicked -> {
                val host = action.host
                val entryPoint = action.entryPoint
                // Taps on hosts that ShopInfo does not know are ignored, with no event and no
                // navigation.
                val shop = ShopInfo.forHost(host)
                if (shop != null) {
                    // hasRate is true when the rate string for the host is non-empty.
                    val hasRate = state.value.rates.rateFor(host).length > 0
                    analytics.track(
                        TrackedEvent(
                            AnalyticsEvent2.QUICK_SITE_TAPPED,
                            mapOf(
                                AnalyticsKey.SHOP to shop.slug,
                                AnalyticsKey.ENTRY_POINT to entryPoint,
                                AnalyticsKey.HAS_RATE to hasRate
                            )
                        )
                    )
                    // The url is built by prefixing the host with https, then routed by the same
                    // host rule as a typed address.
                    val url = "https://" + host
                    val apiHost = URI("https://api.shop-service.example").host
                    if (Urls.belongsToHost(url, apiHost)) {
                        navigation.target.open(OpenRequest(url, OpenSource.TEXT, null, false, "remote"))
                    } else {
                        vm.openJob?.cancel()
                        vm.openJob = vm.viewModelScope.launch { vm.resolveAndOpen(url) }
                    }
                }
            }
            UiEvent.HomeClicked -> {
                // Page loading is stopped and the open job is cancelled and cleared, so a
                // resolving address cannot open after the user pressed home. The start route is
                // posted only when showStart is set.
                vm.browser.pageLoader.stop()
                vm.openJob?.cancel()
                vm.openJob = null
                if (state.value.showStart) {
                    navigation.router.commands.post(RouteCommand(HomeRoute, StartRoute))
                }
            }
            UiEvent.CashbackClicked -> {
                analytics.track(
                    TrackedEvent(AnalyticsEvent2.CASHBACK_OPENED, mapOf(AnalyticsKey.ENTRY_POINT to "toolbar"))
                )
                navigation.router.navigate(CashbackRoute)
            }
            UiEvent.AssistantClicked -> navigation.router.navigate(AssistantRoute(false, false))
            UiEvent.MenuClicked -> navigation.router.navigate(MenuRoute)
            UiEvent.TabsClicked -> navigation.router.navigate(TabsRoute(false))
            UiEvent.NoticeShown -> state.update { it.copy(notice = null) }
            UiEvent.SuggestionDismissed -> vm.suggestions.source.current.set(null)
        }
    }

    /**
     * Looks up a value for the node with k2.f_2.i. When it is non-null, it builds a request from
     * the node and position and passes it on inside a coroutine launched from node.B0(). A null
     * lookup drops the position.
     */
    private fun handlePosition(position: Long) {
        val node = receiver as l0.e_2
        val manager = k2.f_2.i(node, m0.g_2.a) as m0.f_2?
        if (manager != null) {
            val request = l0.d_2(node, position)
            node.B0().launch { manager.a(request) }
        }
    }

    private fun handleOnboardingAction(action: OnboardingAction) {
        val vm = receiver as OnboardingViewModel
        val analytics = vm.analytics
        when (action) {
            is OnboardingAction.PageViewed -> {
                val page = action.page
                // Only forward progress is reported. Example: with lastViewedStep 1, viewing page
                // 1 again is ignored, while page 3 is reported if STEP_NAMES has at least 4
                // entries.
                if (page > vm.lastViewedStep) {
                    val steps = OnboardingViewModel.STEP_NAMES
                    // Out-of-range pages neither update lastViewedStep nor send an event, so
                    // steps[page] is never read out of bounds.
                    if (page >= 0 && page < steps.size) {
                        vm.lastViewedStep = page
                        analytics.track(
                            TrackedEvent(
                                AnalyticsEvent2.ONBOARDING_STEP_VIEWED,
                                mapOf(AnalyticsKey.STEP to page, AnalyticsKey.STEP_NAME to steps[page])
                            )
                        )
                    }
                }
            }
            is OnboardingAction.StepFinished -> {
                val state = vm.uiState
                // The finished flag makes this run once. Later StepFinished actions send no second
                // event and do not launch complete again.
                if (!state.value.finished) {
                    state.update { it.copy(finished = true) }
                    analytics.track(
                        TrackedEvent(
                            AnalyticsEvent2.ONBOARDING_FINISHED,
                            mapOf(AnalyticsKey.EXIT_STEP to action.exitStep, AnalyticsKey.SKIPPED to action.skipped)
                        )
                    )
                    vm.viewModelScope.launch { vm.complete() }
                }
            }
        }
    }

    /**
     * Both actions navigate; opening an account also reports analytics when its host maps to a
     * known app.
     */
    private fun handleAccountsAction(action: AccountsAction) {
        val target = receiver as Accounts
        val nav = target.navigator
        when (action) {
            AccountsAction.Back -> nav.router.back()
            is AccountsAction.Open -> {
                val host = action.account.host
                val app = KnownApp.fromHost(host)
                if (app != null) {
                    // requireNotNull throws IllegalArgumentException if ShopInfo has no entry for
                    // the app's shopId.
                    val shop = requireNotNull(ShopInfo.forHost(app.shopId))
                    target.analytics.track(
                        TrackedEvent(
                            AnalyticsEvent2.MARKETPLACE_OPEN_TAPPED,
                            mapOf(
                                AnalyticsKey.SHOP to shop.slug,
                                AnalyticsKey.ALREADY_CONNECTED to target.uiState.value.accounts.apps.contains(app),
                                AnalyticsKey.ENTRY_POINT to "accounts_screen"
                            )
                        )
                    )
                }
                // The host is opened over https whether or not it matched a known app.
                nav.openUrl("https://" + host)
            }
        }
    }

    /**
     * Card screen actions update the status sheet bookkeeping, report analytics, and reapply or
     * hide offers.
     */
    private fun handleCardsAction(action: CardsAction) {
        val vm = receiver as CardsViewModel
        val bannerTracker = vm.bannerTracker
        val analytics = vm.analytics
        val state = vm.uiState
        val navigator = vm.navigator
        when (action) {
            CardsAction.Back -> navigator.router.back()
            CardsAction.DismissAuthBanner -> {
                // Dismissing and signing in both record the current balance with bannerTracker,
                // with false and true respectively. Only dismissing refreshes the data.
                bannerTracker.record(state.value.balance, false)
                vm.refresh()
            }
            CardsAction.SignInClicked -> {
                bannerTracker.record(state.value.balance, true)
                analytics.track(
                    TrackedEvent(AnalyticsEvent2.AUTH_SCREEN_OPENED, mapOf(AnalyticsKey.ENTRY_POINT to "cashback"))
                )
                navigator.openAuth()
            }
            CardsAction.InfoClicked -> navigator.router.navigate(CardsInfoRoute)
            is CardsAction.HideCardClicked -> vm.viewModelScope.launch { vm.hideCard(action) }
            is CardsAction.RetryClicked -> vm.reapply(action.offerId, null, null)
            is CardsAction.ReapplyAnswered -> {
                val offer = action.offer
                val accepted = action.accepted
                val kind = action.kind
                val offerId = action.offerId
                analytics.track(CardEvents.reapplyAnswered(offerId, kind, accepted, offer))
                // The answer is reported either way, but reapply only runs when the offer was
                // accepted.
                if (accepted) {
                    vm.reapply(offerId, kind, offer)
                }
            }
            is CardsAction.OfferClicked -> {
                analytics.track(
                    TrackedEvent(AnalyticsEvent2.CARD_OFFER_PROMO_OPENED, mapOf(AnalyticsKey.OFFER_ID to action.offerId))
                )
                navigator.openUrl(action.url)
            }
            is CardsAction.StatusOpened -> {
                val offerId = action.offer.id
                // Reopening the sheet for the offer already shown does nothing. A new offer
                // increments statusVersion, clears any message and reports the offer state in
                // lowercase.
                if (vm.openedOfferId != offerId) {
                    vm.openedOfferId = offerId
                    vm.statusVersion++
                    state.update { it.copy(message = null) }
                    analytics.track(
                        TrackedEvent(
                            AnalyticsEvent2.CARD_STATUS_SHEET_OPENED,
                            mapOf(
                                AnalyticsKey.OFFER_ID to offerId,
                                AnalyticsKey.STATE to action.status.name.lowercase(Locale.ROOT)
                            )
                        )
                    )
                }
            }
            is CardsAction.StatusClosed -> {
                // A close only counts for the offer currently shown, so a late close from an
                // earlier sheet cannot clear a newer one.
                if (vm.openedOfferId == action.offerId) {
                    vm.openedOfferId = null
                    vm.statusVersion++
                }
            }
            CardsAction.MessageShown -> state.update { it.copy(message = null) }
        }
    }

    /**
     * Enabling calls V0 on the node. Disabling first emits every element held in interactions
     * through q_3, but only if q_3 is non-null. It then clears the set with a() and calls W0.
     */
    private fun handleToggle(enabled: Boolean) {
        val node = receiver as q.e_2
        val interactions = node.D
        if (enabled) {
            node.V0()
        } else {
            if (node.q_3 != null) {
                val elements = interactions.c
                val metadata = interactions.a
                // The metadata holds one Long per group of 8 slot bytes. lastIndex is size minus
                // 2, so with 3 Longs the scan covers groups 0 and 1, and the loop is skipped
                // entirely when there are fewer than 2.
                val lastIndex = metadata.size - 2
                // Обход заполненных ячеек набора по байтам метаданных
                if (lastIndex >= 0) {
                    var i = 0
                    while (true) {
                        var slot = metadata[i]
                        // The mask has only the top bit of each byte set. The test skips a group
                        // when every byte has that top bit set, meaning it holds no occupied slot.
                        if ((slot.inv() shl 7) and slot and -0x7f7f7f7f7f7f7f80L != -0x7f7f7f7f7f7f7f80L) {
                            // count is 8 for every group before the last and 7 for the last one:
                            // when i equals lastIndex, the inverted 0 shifted right by 31 gives 1.
                            // A group with fewer than 8 slots ends the scan.
                            val count = 8 - ((i - lastIndex).inv() ushr 31)
                            for (j in 0 until count) {
                                // A byte below 128 marks an occupied slot. Its element is at group
                                // index times 8 plus the byte position, and the shift moves to the
                                // next byte.
                                if ((slot and 0xffL) < 128L) {
                                    val interaction = elements[(i shl 3) + j] as u.m_2
                                    // The element is read before launching, so clearing the set
                                    // afterwards does not lose it. q_3 is read again inside the
                                    // coroutine, so if it has become null by then, nothing is
                                    // emitted.
                                    node.B0().launch { node.q_3?.emit(interaction) }
                                }
                                slot = slot shr 8
                            }
                            if (count != 8) {
                                break
                            }
                        }
                        if (i == lastIndex) {
                            break
                        }
                        i++
                    }
                }
            }
            // The set is cleared even when q_3 is null and nothing was emitted.
            interactions.a()
            node.W0()
        }
    }

    /**
     * History actions mirror the card screen: banner tracking, reloads, the info screen and filter
     * analytics.
     */
    private fun handleHistoryAction(action: HistoryEvent) {
        val vm = receiver as HistoryViewModel
        val analytics = vm.analytics
        val state = vm.uiState
        val bannerTracker = vm.bannerTracker
        val navigator = vm.navigator
        when (action) {
            HistoryEvent.Back -> navigator.router.back()
            HistoryEvent.DismissAuthBanner -> {
                // Dismissing the banner reloads with load(false), while an explicit Refresh uses
                // load(true).
                bannerTracker.record(state.value.balance, false)
                vm.load(false)
            }
            HistoryEvent.Refresh -> vm.load(true)
            HistoryEvent.SignInClicked -> {
                bannerTracker.record(state.value.balance, true)
                analytics.track(
                    TrackedEvent(AnalyticsEvent2.AUTH_SCREEN_OPENED, mapOf(AnalyticsKey.ENTRY_POINT to "history"))
                )
                navigator.openAuth()
            }
            HistoryEvent.InfoClicked -> navigator.router.navigate(HistoryInfoRoute)
            is HistoryEvent.FilterChanged -> analytics.track(
                TrackedEvent(AnalyticsEvent2.HISTORY_FILTER_CHANGED, mapOf(AnalyticsKey.FILTER to action.filter))
            )
        }
    }

    /**
     * Reports a failed page load for a url at most once, for up to 20 distinct urls, and only
     * while the tab is attached.
     */
    private fun handleLoadFailure(url: String) {
        val nav = receiver as TabNavigator
        val failed = nav.failedUrls
        val tab = nav.manager
        // The order of the checks matters. add only runs when the tab is attached and the cap is
        // not reached, so a detached tab uses none of the 20 slots, and a url that add rejects is
        // not reported again.
        if (tab.isTabAttached(nav.tabId) && failed.size < 20 && failed.add(url)) {
            tab.analytics.track(AnalyticsEvent2.PAGE_LOAD_FAILED, url)
        }
    }

    /**
     * Withdraw actions report analytics about the form's state and start a withdrawal only after
     * the amount and the recipient pass their checks.
     */
    private fun handleWithdrawAction(action: WithdrawAction) {
        val vm = receiver as WithdrawViewModel
        val bannerTracker = vm.bannerTracker
        val navigator = vm.navigator
        val analytics = vm.analytics
        val state = vm.uiState
        when (action) {
            WithdrawAction.Back -> {
                // The close label has a priority: succeeded first, then error if validation failed
                // or an error is shown, otherwise filled or idle depending on whether the form was
                // edited.
                val label = if (state.value.succeeded) {
                    "succeeded"
                } else if (!vm.validationFailed && state.value.error == null) {
                    if (vm.edited) "filled" else "idle"
                } else {
                    "error"
                }
                analytics.track(TrackedEvent(AnalyticsEvent2.WITHDRAW_CLOSED, mapOf(AnalyticsKey.STATE to label)))
                navigator.router.back()
            }
            is WithdrawAction.AmountChanged -> {
                // Any amount change marks the form as edited, which changes the label sent when
                // the screen closes.
                vm.edited = true
                analytics.track(
                    TrackedEvent(
                        AnalyticsEvent2.WITHDRAW_AMOUNT_CHANGED,
                        mapOf(
                            AnalyticsKey.AMOUNT to action.amount.toDouble(),
                            AnalyticsKey.STEPS_COUNT to action.stepsCount
                        )
                    )
                )
            }
            WithdrawAction.DismissAuthBanner -> {
                bannerTracker.record(state.value.balance, false)
                vm.reload()
            }
            WithdrawAction.SignInClicked -> {
                bannerTracker.record(state.value.balance, true)
                analytics.track(
                    TrackedEvent(AnalyticsEvent2.AUTH_SCREEN_OPENED, mapOf(AnalyticsKey.ENTRY_POINT to "cashback"))
                )
                navigator.openAuth()
            }
            WithdrawAction.IssueCardClicked -> {
                analytics.track(
                    TrackedEvent(AnalyticsEvent2.ISSUE_CARD_OPENED, mapOf(AnalyticsKey.ENTRY_POINT to "withdraw"))
                )
                navigator.router.navigate(IssueCardRoute)
            }
            is WithdrawAction.SubmitClicked -> {
                val amount = action.amount
                val name = action.name
                val phone = action.phone
                // Taps while a submit is in progress are ignored. Otherwise the form counts as
                // edited even if validation fails.
                if (!state.value.submitting) {
                    vm.edited = true
                    val balance = state.value.balance
                    val limits = balance.limits
                    // The amount is valid only when limits exist, the limits accept the available
                    // balance in its currency, and the amount is one of the allowed steps. Failing
                    // any of these reports the amount field.
                    if (limits != null &&
                        limits.accepts(BalanceMath.available(balance), balance.currency) &&
                        limits.steps().contains(amount)
                    ) {
                        if (!RecipientValidator.isValid(name, phone)) {
                            vm.validationFailed = true
                            val length = name.trim().length
                            // Имя из нескольких слов считается корректным, значит ошибка в телефоне
                            val field = if (length in 2..255) {
                                val words = "\\s+".toRegex().split(name.trim())
                                if (words.size >= 2) "phone" else "name"
                            } else {
                                "name"
                            }
                            analytics.track(
                                TrackedEvent(AnalyticsEvent2.WITHDRAW_VALIDATION_FAILED, mapOf(AnalyticsKey.FIELD to field))
                            )
                        } else {
                            // submitting is set and succeeded cleared before withdraw is launched,
                            // so a second tap is blocked at once.
                            state.update { it.copy(submitting = true, succeeded = false) }
                            vm.viewModelScope.launch { vm.withdraw(amount, name, phone) }
                        }
                    } else {
                        vm.validationFailed = true
                        analytics.track(
                            TrackedEvent(AnalyticsEvent2.WITHDRAW_VALIDATION_FAILED, mapOf(AnalyticsKey.FIELD to "amount"))
                        )
                    }
                }
            }
            WithdrawAction.ErrorShown -> state.update { it.copy(error = null) }
        }
    }

    /**
     * Assistant chat actions: analytics, sending and retrying questions, suggestions while typing,
     * product and link opening, reports and closing. For links, a new ActionDispatcher with id 26
     * or 27 is bound to the navigator and passed to openLink, so opening an address later comes
     * back through invoke.
     */
    private fun handleAssistantAction(action: AssistantAction) {
        val vm = receiver as AssistantChatViewModel
        val navigator = vm.navigator
        val analytics = vm.analytics
        val state = vm.uiState
        when (action) {
            is AssistantAction.SortChanged -> analytics.track(
                TrackedEvent(AnalyticsEvent2.ASSISTANT_SORT_CHANGED, mapOf(AnalyticsKey.OPTION to action.option))
            )
            is AssistantAction.Send -> vm.sendQuestion(action.text, "composer")
            is AssistantAction.PromptTapped -> analytics.track(
                TrackedEvent(
                    AnalyticsEvent2.ASSISTANT_PROMPT_TAPPED,
                    mapOf(AnalyticsKey.KIND to action.kind, AnalyticsKey.IS_PRODUCT_PAGE to action.isProductPage)
                )
            )
            is AssistantAction.TextChanged -> {
                val interactor = vm.interactor
                val text = action.text
                val page = state.value.page
                val context = if (page != null) AssistantPage(page.id, page.url, page.title) else null
                val session = interactor.session
                val sessionState = session.state
                // Any running suggestion request is cancelled on every keystroke, including when
                // the text becomes empty.
                session.suggestJob?.cancel()
                val query = text.trim()
                if (query.isEmpty()) {
                    session.clearSuggestions()
                } else {
                    // The previous pending query is removed from the cache and handed to
                    // loadSuggestions, and pendingQuery is cleared before the new request starts.
                    val previous = session.pendingQuery
                    if (previous != null) {
                        session.cache.remove(previous)
                    }
                    val chatId = sessionState.value.chat.id
                    session.pendingQuery = null
                    session.draftJob?.cancel()
                    val suggestion = sessionState.value.suggestion
                    if (suggestion != null) {
                        // A visible suggestion is closed with a SuggestionEvents.closed event
                        // before the list is reset.
                        session.show(SuggestionEvents.closed(suggestion, 4), null)
                    }
                    session.resetSuggestions()
                    // Suggestions load in the session's own scope, not viewModelScope. The job is
                    // stored so the next keystroke can cancel it.
                    session.suggestJob = session.scope.launch {
                        session.loadSuggestions(previous, chatId, query, context)
                    }
                }
            }
            is AssistantAction.RetryClicked -> {
                val chat = state.value.run.chat
                val messageId = action.messageId
                // Only a user message with the given id and non-blank text can be resent. If none
                // matches, the tap does nothing.
                val text = chat.messages
                    .firstOrNull { it.role == "user" && it.id == messageId && !it.text.isBlank() }
                    ?.text
                if (text != null) {
                    vm.sendQuestion(text, "retry")
                }
            }
            is AssistantAction.ProductClicked -> {
                val product = action.product
                val source = action.source
                // Sources outside the four known values are reported as "other", but the route
                // still receives the original source.
                val known = if (setOf("card", "text_link", "user_link", "mentioned_thumb").contains(source)) source else null
                val entryPoint = known ?: "other"
                val shop = ShopInfo.forUrl(product.shopUrl)
                analytics.track(
                    TrackedEvent(
                        AnalyticsEvent2.ASSISTANT_PRODUCT_OPENED,
                        mapOf(
                            AnalyticsKey.ENTRY_POINT to entryPoint,
                            AnalyticsKey.SHOP to (shop?.slug ?: "other")
                        )
                    )
                )
                // A shop visit is queued only when the product's shop url maps to a known shop.
                if (shop != null) {
                    vm.shopVisits.queue.offer(ShopVisit(shop))
                }
                navigator.router.navigate(
                    ProductRoute(
                        product.id, product.name, product.url, product.image, product.price, source,
                        product.shopUrl, product.oldPrice, product.currency, product.reviewCount,
                        product.discount, product.rating, product.badge
                    )
                )
            }
            is AssistantAction.LinkClicked -> vm.openLink(
                action.url, "text_link",
                ActionDispatcher(1, navigator, AssistantNavigator::class.java, "openAddress", "openAddress(Ljava/lang/String;)V", 0, 26)
            )
            is AssistantAction.UserLinkClicked -> vm.openLink(
                action.url, "user_link",
                ActionDispatcher(1, navigator, AssistantNavigator::class.java, "openAddress", "openAddress(Ljava/lang/String;)V", 0, 27)
            )
            AssistantAction.CopyAnswer -> {
                analytics.track(
                    TrackedEvent(AnalyticsEvent2.ASSISTANT_ANSWER_ACTION_TAPPED, mapOf(AnalyticsKey.ACTION to "copy"))
                )
                // Copying only sets a toast in the state, and ToastShown clears it again.
                val toast = LocalText(R.string.assistant_answer_copied)
                state.update { it.copy(toast = toast) }
            }
            AssistantAction.SignInClicked -> {
                analytics.track(
                    TrackedEvent(AnalyticsEvent2.AUTH_SCREEN_OPENED, mapOf(AnalyticsKey.ENTRY_POINT to "assistant_auth"))
                )
                navigator.router.navigate(AuthEmailRoute)
            }
            AssistantAction.OpenChats -> navigator.router.navigate(AssistantChatsRoute)
            AssistantAction.OpenReport -> {
                analytics.track(TrackedEvent(AnalyticsEvent2.ASSISTANT_REPORT_OPENED, emptyMap()))
                state.update { it.copy(report = ReportDialogUiState(visible = true)) }
            }
            is AssistantAction.ReportSubmitted -> {
                val reason = action.reason
                val comment = action.comment
                // A report is sent only from a visible dialog that is not already submitting and
                // shows no error. It is marked submitting and not sent before launching.
                if (state.value.report.visible && !state.value.report.submitting && state.value.report.error == null) {
                    state.update { it.copy(report = it.report.copy(submitting = true, sent = false)) }
                    val chat = state.value.run.chat
                    // The page url is preferred, and the chat's url is used when no page is open.
                    val pageUrl = state.value.page?.url ?: chat.url
                    val trimmed = comment.trim()
                    vm.viewModelScope.launch { vm.submitReport(chat, pageUrl, reason, trimmed) }
                }
            }
            AssistantAction.DismissReport -> {
                // The dialog cannot be dismissed while a submit is running. Otherwise it resets to
                // a default ReportDialogUiState.
                if (!state.value.report.submitting) {
                    state.update { it.copy(report = ReportDialogUiState()) }
                }
            }
            AssistantAction.Close -> {
                // A cancellation event is sent only if a run is in progress and its start time is
                // known.
                if (state.value.run.running && vm.runStartedAt != null) {
                    val now = System.nanoTime()
                    val startedAt = requireNotNull(vm.runStartedAt)
                    // The nanoTime difference is divided by 1000000 to get milliseconds and
                    // clamped to the Int range. For example, 2500000000 ns gives 2500 ms, and a
                    // negative difference gives 0.
                    val elapsedMs = ((now - startedAt) / 1000000).coerceIn(0L, 2147483647L).toInt()
                    // hadContent is true when any message in the chat has the role "assistant".
                    val hadContent = state.value.run.chat.messages.any { it.role == "assistant" }
                    analytics.track(
                        TrackedEvent(
                            AnalyticsEvent2.ASSISTANT_RUN_CANCELLED,
                            mapOf(
                                AnalyticsKey.TRIGGER to "closed",
                                AnalyticsKey.MS to elapsedMs,
                                AnalyticsKey.HAD_CONTENT to hadContent
                            )
                        )
                    )
                }
                // Closing always returns to the root, whether or not a run was cancelled.
                navigator.router.popToRoot()
            }
            AssistantAction.ToastShown -> state.update { it.copy(toast = null) }
        }
    }

    private fun handleCatalogAction(action: CatalogAction) {
        val catalog = receiver as CatalogViewModel
        val state = catalog.uiState
        val navigator = catalog.navigator
        when (action) {
            CatalogAction.Back -> navigator.router.back()
            CatalogAction.ListClicked -> navigator.router.navigate(CatalogListRoute)
            CatalogAction.DetailsClicked -> navigator.router.navigate(CatalogDetailsRoute)
            // The message is stored as a string resource id, and MessageShown sets it back to
            // null.
            CatalogAction.ButtonClicked -> state.update { it.copy(message = R.string.catalog_button_clicked) }
            CatalogAction.MessageShown -> state.update { it.copy(message = null) }
        }
    }

    private fun notifyObservers() {
        val tracker = receiver as x4.i_2
        val lock = tracker.d
        // The values of c are copied into a list while holding the lock. The lock is released in
        // finally even if the copy throws, so iteration runs on the copy without the lock.
        lock.lock()
        val observers = try {
            tracker.c.values.toList()
        } finally {
            lock.unlock()
        }
        val iterator = observers.iterator()
        if (iterator.hasNext()) {
            iterator.next() as x4.o_2
            throw NullPointerException()
        }
    }
}
