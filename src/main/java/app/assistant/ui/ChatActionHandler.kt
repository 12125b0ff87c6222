/*
 * Routes UI events and response-mapping calls through one function-reference class, where an
 * integer kind picks the handler, and backs the assistant's chat-history screen. The screen model
 * shows the stored chats sorted newest first. It sends each action through a kind-0 reference
 * bound to itself. That handler edits the shared chat store while holding a lock on its pending-id
 * set, signals the store, and updates the live session state so the open chat and any running
 * request see renames and deletions. Other kinds close or forward events for the web-check,
 * comparison and details screens, start account fetches as suspending calls, or map responses with
 * the cashback mapper.
 */
package app.assistant.ui

import analytics.AnalyticsEvent
import analytics.AnalyticsEventType
import analytics.AnalyticsKey
import app.browser3.SourceInput as UrlSource
import app.cashback3.CashbackApi
import session.AuthRepository
import app.cashback3.CashbackMapper
import app.cashback.dto.CardOfferDto
import app.cashback.model.CardAdvantage
import app.cashback.model.CardOffer
import app.comparison.CloseClicked
import app.sync3.OpenUrl
import app.sync3.ProductComparisonEvent
import app.sync3.ProductComparisonViewModel
import app.details.DetailsEvent
import app.details.DetailsViewModel
import app.webcheck.CloseRequested
import app.webcheck.ViewEvent
import app.webcheck.WebViewCheckViewModel
import assistant.Chat
import app.assistant2.AssistantChatImporter as ChatStore
import kotlinx.serialization.json.JsonElement as HttpResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.FunctionReference
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.assistant2.AssistantChatImporter
import app.core.ScrollerPosition
import app.decor.DecorViewHelper
import app.navigation.NavigationController
import assistant2.AssistantReset
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Titles are trimmed and then cut to this many characters, so a 130-character title keeps its
 * first 120.
 */
private const val MAX_TITLE_LENGTH = 120

/** Bound function reference; [kind] selects which referenced function [invoke] runs. */
class BoundFunctionReference(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val kind: Int,
) : FunctionReference(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {

    /**
     * Each branch casts the argument and the bound receiver to the types its kind expects, so
     * pairing a kind with the wrong receiver or argument throws ClassCastException. Kinds 0 to 3
     * return Unit; the others return the mapper's or the fetch's result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? =
        when (kind) {
            // Kind 0 handles chat-history actions for an AssistantScreenViewModel receiver.
            0 -> {
                val action = p1 as ChatAction
                val viewModel = receiver as AssistantScreenViewModel
                when (action) {
                    is ChatClicked -> {
                        // The message count of the chosen chat is recorded before the session
                        // switches to it.
                        viewModel.analytics.track(
                            AnalyticsEvent(
                                AnalyticsEventType.ASSISTANT_CHAT_SWITCHED,
                                mapOf(AnalyticsKey.MESSAGES_COUNT to action.chat.messages.size),
                            ),
                        )
                        // The history screen closes only after the chosen chat has become the
                        // session's current chat.
                        viewModel.switchChatUseCase.session.startChat(action.chat)
                        viewModel.backNavigator.close()
                    }
                    is RenameConfirmed -> {
                        val session = viewModel.renameChatUseCase.session
                        // For example, "  Trip  " becomes "Trip", while an all-space title becomes
                        // empty and nothing changes.
                        val title = action.title.trim().take(MAX_TITLE_LENGTH)
                        // Blank titles are ignored.
                        if (title.length != 0) {
                            // One timestamp is shared by the stored chat, the session's current
                            // chat and the running request's chat, so all three agree.
                            val now = System.currentTimeMillis()
                            val store = session.chats as ChatStore
                            // If the id is not in the map, the map is returned unchanged, so
                            // renaming a chat that is already gone leaves the store alone, though
                            // its id is still queued.
                            val transform: (Map<String, Chat>) -> Map<String, Chat> = { chats ->
                                val chat = chats[action.id]
                                if (chat == null) chats else chats + (action.id to chat.copy(title = title, updatedAt = now))
                            }
                            // The map update and the queued id are done under the same lock on
                            // pendingIds, so other code that locks pendingIds sees both changes
                            // together, never one without the other.
                            synchronized(store.pendingIds) {
                                store.chats.update(transform)
                                store.pendingIds.add(action.id)
                            }
                            // trySend does not suspend; signals sent while one is pending merge
                            // into it.
                            store.signal.trySend(Unit)
                            // The session keeps its own copy of the current chat apart from the
                            // store's map, so that copy is renamed here too.
                            session.state.update { state ->
                                val chat = if (state.chat.id == action.id) {
                                    state.chat.copy(title = title, updatedAt = now)
                                } else {
                                    state.chat
                                }
                                // A running request carries its own chat copy; only a copy with
                                // the renamed id is rewritten, and a null run stays null.
                                val run = state.run?.let { run ->
                                    if (run.chat.id == action.id) {
                                        run.copy(chat = run.chat.copy(title = title, updatedAt = now))
                                    } else {
                                        run
                                    }
                                }
                                state.copy(chat = chat, run = run)
                            }
                        }
                    }
                    is DeleteConfirmed -> {
                        // The count comes from the displayed list before deletion; an id that is
                        // not in the list reports 0.
                        val messagesCount = viewModel.uiState.value.chats
                            .firstOrNull { it.id == action.id }?.messages?.size ?: 0
                        viewModel.analytics.track(
                            AnalyticsEvent(
                                AnalyticsEventType.ASSISTANT_CHAT_DELETED,
                                mapOf(AnalyticsKey.MESSAGES_COUNT to messagesCount),
                            ),
                        )
                        val session = viewModel.deleteChatUseCase.session
                        // Deleting the open chat replaces it with a fresh one.
                        if (session.state.value.chat.id == action.id) {
                            // This is the same reset as StartNewChat: the generation is raised,
                            // any pending retry is dropped and the stream job is cancelled before
                            // the session is stopped and given an empty Chat.
                            session.generation += 1L
                            session.pendingRetry = null
                            session.streamJob?.cancel()
                            session.stop()
                            session.setChat(Chat())
                        }
                        // Removing the id from the map and queuing it share one lock, as a rename
                        // does, and the store is signalled afterwards.
                        val store = session.chats as ChatStore
                        synchronized(store.pendingIds) {
                            store.chats.update { chats -> chats - action.id }
                            store.pendingIds.add(action.id)
                        }
                        store.signal.trySend(Unit)
                    }
                    // StartNewChat and Back are matched by equality, not by type, because they
                    // carry no data.
                    StartNewChat -> {
                        viewModel.analytics.track(
                            AnalyticsEvent(
                                AnalyticsEventType.ASSISTANT_CHAT_STARTED,
                                mapOf(AnalyticsKey.ENTRY_POINT to "history"),
                            ),
                        )
                        val session = viewModel.startNewChatUseCase.session
                        session.generation += 1L
                        session.pendingRetry = null
                        session.streamJob?.cancel()
                        session.stop()
                        session.setChat(Chat())
                        // A pendingTitle is read only after setChat, so the launched
                        // consumeChannel call gets the fresh empty chat from state.value.chat.
                        val warmupQuery = session.pendingTitle
                        if (warmupQuery != null) {
                            session.scope.launch { session.consumeChannel(warmupQuery, session.state.value.chat) }
                        }
                        // The screen closes at once; the launched call keeps running in the
                        // session's scope without being awaited.
                        viewModel.backNavigator.close()
                    }
                    Back -> viewModel.backNavigator.close()
                    else -> throw NoWhenBranchMatchedException()
                }
                Unit
            }
            // Kind 1 forwards only CloseRequested to the web-check model; any other event throws.
            1 -> {
                val event = p1 as ViewEvent
                val viewModel = receiver as WebViewCheckViewModel
                when (event) {
                    CloseRequested -> viewModel.onEvent(event)
                    else -> throw NoWhenBranchMatchedException()
                }
                Unit
            }
            // Kind 2 handles comparison events through the model's navigator.
            2 -> {
                val event = p1 as ProductComparisonEvent
                val navigator = (receiver as ProductComparisonViewModel).navigator
                when (event) {
                    CloseClicked -> navigator.close()
                    is OpenUrl -> {
                        // The router is popped back to its start before the URL is submitted with
                        // source CARD, so the page opens from the start screen.
                        navigator.router.popToStart()
                        navigator.urlOpener.submit(event.url, UrlSource.CARD)
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
                Unit
            }
            // Kind 3 passes every details event straight to the details model.
            3 -> {
                (receiver as DetailsViewModel).onEvent(p1 as DetailsEvent)
                Unit
            }
            // From here on, each kind either maps a response with the named mapper method or
            // starts a fetch with the argument as its continuation.
            4 -> (receiver as CashbackMapper).cards(p1 as HttpResponse)
            // The result is either the response or COROUTINE_SUSPENDED if the request suspends; the
            // bound receiver is the cashback API's client (its GET is AuthRepository.fetchAccount).
            5 -> suspend { (receiver as AuthRepository).fetchAccount("/v1/cards") }
                .startCoroutineUninterceptedOrReturn(p1 as Continuation<Any?>)
            6 -> (receiver as CashbackMapper).cards(p1 as HttpResponse)
            7 -> (receiver as CashbackMapper).bonusBoard(p1 as HttpResponse)
            // As with kind 5, this returns the fetched value or COROUTINE_SUSPENDED, and a later
            // result is delivered to the given continuation.
            8 -> suspend { (receiver as AuthRepository).fetchAccount("/v1/daily-bonus/days?size=7") }
                .startCoroutineUninterceptedOrReturn(p1 as Continuation<Any?>)
            9 -> (receiver as CashbackMapper).bonusBoard(p1 as HttpResponse)
            10 -> (receiver as CashbackMapper).profile(p1 as HttpResponse)
            11 -> suspend { (receiver as AuthRepository).fetchAccount("/v1/transactions/balance") }
                .startCoroutineUninterceptedOrReturn(p1 as Continuation<Any?>)
            12 -> (receiver as CashbackMapper).offers(p1 as HttpResponse)
            13 -> suspend { (receiver as AuthRepository).fetchAccount("/v1/tasks") }
                .startCoroutineUninterceptedOrReturn(p1 as Continuation<Any?>)
            // Missing advantages become an empty list; a missing button gives a null button title.
            14 -> {
                val mapper = receiver as CashbackMapper
                // The response is decoded as a list of offer DTOs, and each DTO becomes one
                // CardOffer in the same order.
                mapper.decode(ListSerializer(CardOfferDto.serializer()), p1 as HttpResponse).map { dto ->
                    CardOffer(
                        dto.offerId,
                        dto.title,
                        dto.appKey,
                        dto.androidScheme,
                        dto.scheme,
                        dto.imageUrl,
                        dto.advantages ?: emptyList(),
                        dto.actionButton?.title,
                        dto.promotionUrl,
                    )
                }
            }
            // This fetch starts the same way as kind 5 and returns the response or
            // COROUTINE_SUSPENDED.
            15 -> suspend { (receiver as AuthRepository).fetchAccount("/v1/cards/offers") }
                .startCoroutineUninterceptedOrReturn(p1 as Continuation<Any?>)
            // Kinds 16 to 20 call the same mapper methods as earlier kinds, and any kind above 20
            // goes to bonusBoard.
            16 -> (receiver as CashbackMapper).profile(p1 as HttpResponse)
            17 -> (receiver as CashbackMapper).cards(p1 as HttpResponse)
            18 -> (receiver as CashbackMapper).offers(p1 as HttpResponse)
            19 -> (receiver as CashbackMapper).bonusBoard(p1 as HttpResponse)
            20 -> (receiver as CashbackMapper).cards(p1 as HttpResponse)
            else -> (receiver as CashbackMapper).bonusBoard(p1 as HttpResponse)
        }
}

/**
 * Chat history: the stored chats, newest first, and the actions on them (open, rename, delete, new
 * chat, back), which work on the app-wide chat session the use cases hold.
 */
class AssistantScreenViewModel(
    chats: DecorViewHelper,
    val switchChatUseCase: AssistantReset,
    val renameChatUseCase: AssistantReset,
    val deleteChatUseCase: AssistantReset,
    val startNewChatUseCase: AssistantReset,
    val backNavigator: NavigationController,
    val analytics: ScrollerPosition,
) : ViewModel() {
    /**
     * The target must be an AssistantChatImporter, or the cast throws. The state starts eagerly
     * with an empty list and is re-sorted on each emission, so chats with updatedAt 5, 9 and 7
     * show in the order 9, 7, 5.
     */
    internal val uiState: StateFlow<ChatsUiState> = (chats.target as AssistantChatImporter).chatFlow
        .map { list -> ChatsUiState(list.sortedByDescending { it.updatedAt }) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, ChatsUiState(emptyList()))

    /**
     * Each call builds a new kind-0 reference bound to this model and invokes it at once, so the
     * action runs synchronously on the caller's thread.
     */
    internal fun onEvent(action: ChatAction) {
        BoundFunctionReference(
            1, this, AssistantScreenViewModel::class.java, "onEvent",
            "onEvent(Lapp/assistant/ui/ChatAction;)V", 0, 0,
        ).invoke(action)
    }
}
