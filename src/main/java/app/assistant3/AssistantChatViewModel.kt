/*
 * Runs the assistant chat screen. On creation it logs the screen and an "assistant opened" event,
 * restarts an empty idle chat, and subscribes to tab changes, to session state and to the pair of
 * active page and chat emptiness. Session state is copied into uiStateMutable, which the screen
 * reads as uiState, and a change of chat id resets the report dialog. onEvent sends each UI event
 * to sendQuestion, openProduct, openShopLink or sendReport; the first three record an analytics
 * event before they act. lastQuestionNanos is set on each send so that closing during a run can
 * report the time elapsed.
 */
package app.assistant3

import app.assistant.route.AssistantChatsRoute
import app.assistant.route.ProductReportRoute
import app.browser3.SourceInput
import analytics.ShopInfo
import assistant.AssistantProduct
import analytics.AnalyticsEvent
import analytics.AnalyticsEvent2
import analytics.AnalyticsKey
import analytics.Screen
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import assistant.AssistantPage
import assistant.Chat
import app.decor.DecorViewHelper
import rewards.ClaimService
import assistant.ReportReason
import assistant.firstUserText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import notifications.NotificationLogger
import app.core.ScrollerPosition
import app.navigation.NavigationController
import state.PagesRepositoryHolder
import state.TabsStateHolder
import assistant2.AssistantFetcher
import assistant2.AssistantReset
import java.net.URI
import java.util.Locale

class AssistantChatViewModel(
    savedStateHandle: SavedStateHandle,
    assistantClient: AssistantReset,
    tabsState: TabsStateHolder,
    val pagesRepository: PagesRepositoryHolder,
    blocksFetcher: AssistantFetcher,
    val sessionRepository: AssistantReset,
    val dialogsClient: AssistantFetcher,
    val bookmarksClient: AssistantReset,
    val chatClient: AssistantReset,
    val tabsClient: AssistantFetcher,
    val assistantHistoryClient: AssistantFetcher,
    val assistantBuilder: ClaimService,
    safeBrowserLauncher: DecorViewHelper,
    val tracker: NavigationController,
    val analytics: ScrollerPosition,
    val assistantSessionManager: NotificationLogger,
) : ViewModel() {
    /**
     * This is false when the saved state has no "fromPage" key, and it decides both the entry
     * point and the context of the opened event.
     */
    val fromPage = savedStateHandle.get<Boolean>("fromPage") ?: false
    /**
     * This is the single writable screen state; every change goes through update, which retries
     * atomically, so concurrent collectors don't lose each other's fields.
     */
    val uiStateMutable = MutableStateFlow(
        AssistantUiState(),
    )
    var sendJob: Job? = null
    var loadJob: Job? = null
    /**
     * This holds the System.nanoTime of the latest sent question and is null until the first send;
     * while it is null, Close reports no cancellation.
     */
    var lastQuestionNanos: Long? = null
    
    val effects = Channel<AssistantEffect>(Channel.BUFFERED).receiveAsFlow()
    
    val uiState = uiStateMutable.asStateFlow()
    
    init {
        // fromResume wins over fromPage, so if both are true the entry is "resume_pill" while the
        // context is still "page".
        val fromResume = savedStateHandle.get<Boolean>("fromResume") ?: false
        assistantSessionManager.tracker.trackOrder(Screen("assistant", null))
        val entry = when {
            fromResume -> "resume_pill"
            fromPage -> "page"
            else -> "home"
        }
        analytics.track(
            AnalyticsEvent(
                AnalyticsEvent2.ASSISTANT_OPENED,
                mapOf(
                    AnalyticsKey.ENTRY_POINT to entry,
                    AnalyticsKey.CONTEXT to if (fromPage) "page" else "home",
                ),
            ),
        )
        // Restore the chat when nothing has been loaded or requested yet
        val blocksRepository = blocksFetcher.repository
        val currentSession = blocksRepository.state.value
        // The state is read once through .value. A chat that has messages, or one whose answer is
        // still arriving, is left as it is.
        if (currentSession.chat.messages.isEmpty() && !currentSession.isTyping) {
            blocksRepository.startChat(currentSession.chat)
        }
        // The chat follows the active tab (the chat kept with it comes back) and shows its page.
        tabsState.tabsFlow.onEach(AssistantTabUpdater(this)::invoke).launchIn(viewModelScope)
        val repository = assistantClient.session
        // Each emission replaces only the session; activePage, reportDialog and message keep their
        // values.
        repository.stateHolder.onEach { session ->
            uiStateMutable.update { state -> state.copy(session = session) }
        }.launchIn(viewModelScope)
        
        // distinctUntilChanged also lets the first id through, so the dialog is reset once at
        // start and then on each switch to another chat.
        repository.stateHolder.map { it.chat.id }
            .distinctUntilChanged()
            .onEach {
                uiStateMutable.update { state -> state.copy(reportDialog = ReportDialogUiState()) }
            }
            .launchIn(viewModelScope)
        // An empty chat asks for the page's suggested questions.
        uiStateMutable.map { it.activePage to it.session.chat.messages.isEmpty() }
            .distinctUntilChanged()
            .onEach(WelcomeSuggestionsUpdater(this)::invoke)
            .launchIn(viewModelScope)
    }
    
    /**
     * A question is sent; the top bar's buttons go back (a running answer is reported cancelled), start a new chat and open the chat
     * history; the answer's blocks retry, open a product's report or a link, and report their
     * taps. The stop dialog stops the run and asks its correction; the report dialog sends a report.
     */
    fun onEvent(event: AssistantEvent) {
        // Events not listed fall to else and are ignored.
        when (event) {
            is AssistantEvent.SendMessage -> sendQuestion(event.text, event.entryPoint)
            AssistantEvent.Close -> {
                // Closing during a run reports it cancelled, with its time so far (clamped to the Int
                // range) and whether an answer had come.
                val session = uiStateMutable.value.session
                val startedAt = lastQuestionNanos
                if (session.isTyping && startedAt != null) {
                    analytics.track(
                        AnalyticsEvent(
                            AnalyticsEvent2.ASSISTANT_RUN_CANCELLED,
                            mapOf(
                                AnalyticsKey.TRIGGER to "closed",
                                AnalyticsKey.MS to ((System.nanoTime() - startedAt) / 1_000_000).coerceIn(0L, Int.MAX_VALUE.toLong()).toInt(),
                                AnalyticsKey.HAD_CONTENT to session.chat.messages.any { it.role == "assistant" },
                            ),
                        ),
                    )
                }
                // The screen closes whether or not a cancellation was reported.
                tracker.close()
            }
            // Both events replace the chat with a fresh Chat() on sessionRepository.
            AssistantEvent.NewChat, is ChatCleared -> sessionRepository.session.startChat(Chat())
            AssistantEvent.OpenSettings -> tracker.router.navigateTo(AssistantChatsRoute.INSTANCE)
            is Send -> sendQuestion(event.text, "composer")
            // The failed run's question is sent again.
            is RetryClicked -> firstUserText(uiStateMutable.value.session.chat, event.runId)?.let { sendQuestion(it, "retry") }
            is ProductClicked -> openProduct(event.product, event.source)
            is LinkClicked -> openShopLink(event.url, "text_link", ::openInBrowser)
            is UserLinkClicked -> openShopLink(event.url, "user_link", ::openInBrowser)
            is SortChanged -> analytics.track(
                AnalyticsEvent(AnalyticsEvent2.ASSISTANT_SORT_CHANGED, mapOf(AnalyticsKey.OPTION to event.option)),
            )
            is PromptTapped -> analytics.track(
                AnalyticsEvent(
                    AnalyticsEvent2.ASSISTANT_PROMPT_TAPPED,
                    mapOf(AnalyticsKey.KIND to event.kind, AnalyticsKey.IS_PRODUCT_PAGE to event.isProductPage),
                ),
            )
            AssistantEvent.TextCopied -> analytics.track(
                AnalyticsEvent(AnalyticsEvent2.ASSISTANT_ANSWER_ACTION_TAPPED, mapOf(AnalyticsKey.ACTION to "copy")),
            )
            // Clearing message hides the error; nothing else in the state changes.
            AssistantEvent.ErrorDismissed -> uiStateMutable.update { it.copy(message = null) }
            is StopConfirmed -> {
                // The running answer is stopped first. The correction then goes through
                // sendQuestion with entry point "edit", which still drops it if it is blank after
                // trimming.
                sessionRepository.session.stop()
                sendQuestion(event.correction, "edit")
            }
            AssistantEvent.OpenReport -> {
                analytics.track(AnalyticsEvent(AnalyticsEvent2.ASSISTANT_REPORT_OPENED, emptyMap()))
                // The dialog opens with open = true and every other field at its default.
                uiStateMutable.update { it.copy(reportDialog = ReportDialogUiState(open = true)) }
            }
            is ReportSubmitted -> sendReport(event.reason, event.comment)
            // The dialog can't be dismissed while its report is being sent.
            AssistantEvent.DialogDismissed -> uiStateMutable.update {
                if (it.reportDialog.sending) it else it.copy(reportDialog = ReportDialogUiState())
            }
            else -> Unit
        }
    }

    /**
     * Sends the chat, its page and the reason to the report endpoint, one report at a time; the sheet
     * then shows the sent notice, or after a failure stays open to send again.
     */
    private fun sendReport(reason: ReportReason, comment: String) {
        // The snapshot taken here is also the base state for a failure at 198.
        val dialog = uiStateMutable.value.reportDialog
        // A closed dialog, or a report already in flight, makes the call a no-op, so a double tap
        // sends only once.
        if (!dialog.open || dialog.sending) return
        // sending is set before the launch, so a second submit returns at 188. failed is cleared
        // for the new attempt.
        uiStateMutable.update { it.copy(reportDialog = dialog.copy(sending = true, failed = false)) }
        val chat = uiStateMutable.value.session.chat
        // The active page's URL is preferred, and the chat's stored pageUrl is used only when no
        // page is active.
        val pageUrl = uiStateMutable.value.activePage?.url ?: chat.pageUrl
        viewModelScope.launch {
            val sent = try {
                ReportDialogUiState(open = true, result = dialogsClient.repository.reportDialog(chat, pageUrl, reason, comment.trim()))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // On failure the dialog keeps its open flag, with sending false and failed true,
                // so the same sheet can submit again.
                dialog.copy(sending = false, failed = true)
            }
            // The whole dialog state is replaced with either the result state or the failed state.
            uiStateMutable.update { it.copy(reportDialog = sent) }
        }
    }

    /** A link from the answer opens in the browser, as a card's link does. */
    private fun openInBrowser(url: String) = tracker.openUrl(url, SourceInput.CARD)

    /** Opens the product's report; a source outside the listed ones is reported as "other". */
    fun openProduct(product: AssistantProduct, source: String) {
        // The source is checked against the set; for example "card" is kept and "search" becomes
        // "other". The route still receives the unmodified source.
        val entryPoint = if (source in setOf("card", "text_link", "user_link", "mentioned_thumb")) source else "other"
        analytics.track(
            AnalyticsEvent(
                AnalyticsEvent2.ASSISTANT_PRODUCT_OPENED,
                mapOf(AnalyticsKey.ENTRY_POINT to entryPoint, AnalyticsKey.SHOP to (ShopInfo.forUrl(product.shop)?.slug ?: "other")),
            ),
        )
        tracker.router.navigateTo(
            ProductReportRoute(
                product.id, product.name, product.url, product.imageUrl, product.price, source, product.shop,
                product.oldPrice, product.rating, product.reviews, product.verdict, product.score, product.brand,
            ),
        )
    }
    
    fun sendQuestion(message: String, entryPoint: String?) {
        // Text that is empty or only whitespace returns here, before any analytics event is sent.
        val text = message.trim()
        if (text.isEmpty()) return
        val chat = uiStateMutable.value.session.chat
        // In a chat with 2 user and 2 assistant messages, MESSAGE_INDEX is 4 and QUESTION_INDEX is
        // 3.
        val index = chat.messages.count { it.role == "user" } + 1 // +1 for new message
        // filterValues drops a null entryPoint, which lets the map be cast to non-null values.
        analytics.track(
            AnalyticsEvent(
                AnalyticsEvent2.ASSISTANT_QUESTION_SENT,
                mapOf(
                    AnalyticsKey.LENGTH to text.length,
                    AnalyticsKey.MESSAGE_INDEX to chat.messages.size,
                    AnalyticsKey.QUESTION_INDEX to index,
                    AnalyticsKey.IS_FIRST_IN_CHAT to chat.messages.isEmpty(),
                    AnalyticsKey.ENTRY_POINT to entryPoint,
                    AnalyticsKey.CHAT_ID to chat.id,
                ).filterValues { it != null } as Map<AnalyticsKey, Any>,
            ),
        )
        // The time is stamped after the event is tracked and before the question goes out; Close
        // measures from this point.
        lastQuestionNanos = System.nanoTime()
        // page is null when no page is active, and then the question is sent without a page.
        val page = uiStateMutable.value.activePage?.let {
            AssistantPage(it.id, it.url, it.title)
        }
        // An open clarify question takes the text as its answer; otherwise a new run starts.
        val session = sessionRepository.session
        // questionId is read from the session's current state at the moment of the call.
        if (session.state.value.questionId != null) session.answerClarification(text, page) else session.sendMessage(text, page)
    }
    
    fun openShopLink(url: String, entryPoint: String, openAsCustomTab: (String) -> Unit) {
        // Hosts that detectShop doesn't recognise are recorded as "other".
        val shop = detectShop(url) ?: "other"
        val kind = if (url.startsWith("exampleapp://l/")) {
            "short"
        } else {
            "direct"
        }
        analytics.track(
            AnalyticsEvent(
                AnalyticsEvent2.ASSISTANT_SHOP_OPENED,
                mapOf(
                    AnalyticsKey.ENTRY_POINT to entryPoint,
                    AnalyticsKey.SHOP to shop,
                    AnalyticsKey.LINK_KIND to kind,
                ),
            ),
        )
        // The opener is supplied by the caller; onEvent always passes openInBrowser.
        openAsCustomTab(url)
    }

    companion object {
        // Maps a known marketplace host to its analytics name, or null for other hosts
        @JvmStatic
        fun detectShop(url: String): String? {
            val host = runCatching { URI(url).host?.lowercase(Locale.ROOT) }.getOrNull() ?: return null
            return when {
                // The leading dot in ".ozon.ru" keeps a host such as "notozon.ru" from matching.
                host == "ozon.ru" || host.endsWith(".ozon.ru") -> "ozon"
                host == "wildberries.ru" || host.endsWith(".wildberries.ru") -> "wildberries"
                // Only the exact host matches here, so "m.market.yandex.ru" gives null.
                host == "market.yandex.ru" -> "yandex"
                host == "lamoda.ru" || host.endsWith(".lamoda.ru") -> "lamoda"
                else -> null
            }
        }
    }
}
