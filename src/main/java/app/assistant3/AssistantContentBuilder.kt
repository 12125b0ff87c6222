/*
 * Builds the assistant chat list's lazy-column items from the chat, its session and screen state,
 * in a fixed order: suggestions when the chat is empty, the filtered messages, product notices, a
 * status line, a share footer and follow-ups. The builder is itself a function over LazyListScope,
 * so assistantItems just constructs it and invokes it on the caller's scope. Most items after the
 * messages depend on whether the session is streaming.
 */
package app.assistant3

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import app.auth.email.messageFooterItem
import assistant.AssistantProduct
import assistant.AssistantRun
import assistant.AssistantSession
import assistant.Chat
import assistant.LinkIndex

internal class AssistantContentBuilder(private val chatState: Chat, private val notices: List<*>, private val session: AssistantSession, private val sessionId: String, private val uiState: AssistantUiState, private val listState: Density, private val onAction: (AssistantEvent) -> Unit, private val onSuggestion: MutableState<TextFieldValue>, private val isExpanded: MutableState<Boolean>, private val isLoading: MutableState<Dp>, private val scrollState: FocusRequester, private val bottomPadding: Dp, private val onOpenLink: LinkIndex, private val inputState: ClipboardManager, private val onReport: MutableState<String?>) : (LazyListScope) -> Unit {
    /**
     * Only adds items; each lambda composes later, when the lazy column needs that row.
     */
    override operator fun invoke(h: LazyListScope) {
        val d = session.status
        val messages = chatState.messages
        if (messages.isEmpty()) {
            h.item { ChatSuggestionItem(uiState, listState, onAction, onSuggestion, isExpanded, isLoading, scrollState) }
            // The expanded flag adds a second item under the suggestions only while the chat has
            // no messages.
            if (isExpanded.value) h.item { ChatMessagesItem(uiState, bottomPadding, onAction, onSuggestion) }
        }
        val grouped = messages.groupBy { it.runId }
        // Maps each runId to the id of its first assistant message, or null if the run has none.
        val map1 = grouped.mapValues { (_, v) -> v.firstOrNull { it.role == "assistant" }?.id }
        val list = messages.filter { g0 ->
            val d1 = g0.block
            // A message whose block kind is in ignoredTypes is kept only if it is its run's first
            // assistant message. For run r1 with user u1 and assistant a1 and a2 of an ignored
            // kind, u1 and a1 stay and a2 is dropped.
            !ignoredTypes.contains(d1?.kind) || map1[g0.runId] == g0.id
        }

        // Every row gets its own ArrayList copy of the filtered list plus the run map, and picks
        // its message by index.
        h.items(list.size) { ReviewBodyComposable(ArrayList(list), map1, chatState, session, onAction, onOpenLink).invoke(this, it) }

        val b1: AssistantRun? = session.run
        val c3 = session.streaming
        if (!notices.isEmpty()) {
            val o1 = notices
            h.item { RunProductsItem(o1)() }
        }
        var skipped = false
        if (d.isNotEmpty()) {
            // While streaming, the status line is hidden once the current run already has an
            // assistant message.
            if (c3 && messages.any { it.runId == b1?.runId && it.role == "assistant" }) skipped = true
            else if (messages.any { it.block?.kind in listOf("interruption", "error") && it.block?.text == d }) skipped = true
            if (!skipped) h.item { StatusLineItem(uiState, session)() }
        }
        // The footer needs a finished stream, and either no run or a run with no error, as well as
        // a non-blank session id.
        if (!c3 && b1?.error == null) {
            val d1 = sessionId
            if (!d1.isBlank()) h.item(content = messageFooterItem(session, inputState, d1, { onAction(AssistantEvent.TextCopied) }, onReport))
        }
        // Follow-ups appear only after streaming ends and when at least one message exists.
        if (!c3 && messages.isNotEmpty()) {
            h.item { ChatFollowUpsItem(chatState, onAction)() }
        }
    }
}

/**
 * The chat list's items, as the screen adds them to its lazy column: the builder above over the
 * screen's state holders.
 */
internal fun LazyListScope.assistantItems(
    conversation: Chat,
    runProducts: List<AssistantProduct>,
    chatState: AssistantSession,
    shareText: String,
    uiState: AssistantUiState,
    density: Density,
    onEvent: (AssistantEvent) -> Unit,
    inputValue: MutableState<TextFieldValue>,
    inputFocused: MutableState<Boolean>,
    reservedWidth: MutableState<Dp>,
    focusRequester: FocusRequester,
    chipSpacing: Dp,
    linkIndex: LinkIndex,
    clipboard: ClipboardManager,
    shareDialogText: MutableState<String?>,
) {
    // Arguments go in positionally, so their order must match the constructor. runProducts becomes
    // notices and shareText becomes sessionId.
    AssistantContentBuilder(
        conversation, runProducts, chatState, shareText, uiState, density, onEvent, inputValue,
        inputFocused, reservedWidth, focusRequester, chipSpacing, linkIndex, clipboard, shareDialogText,
    ).invoke(this)
}
