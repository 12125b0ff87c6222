package app.assistant3

import assistant.AssistantSession
import assistant.Chat
import assistant.LinkIndex
import assistant.Message as Message2
import assistant.MentionedProducts
import app.assistant.ui.ChatItemRow
import app.assistant4.ChatBlocksList
import app.assistant4.LinkPreview
import app.assistant4.RetryPanel
import app.assistant4.SuggestionList
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Lazy list item content: kind 0 renders a chat message, kind 1 renders a row of the chat list.
internal class ReviewBodyComposable private constructor(
    private val kind: Int,
    private val items: ArrayList<*>,
    private val onAction: (AssistantEvent) -> Unit,
    private val selectedIds: Any?,
    private val groups: Any?,
    private val config: Any?,
    private val context: Any?,
) {
    /**
     * Kind 0 renders messages: selectedIds maps a run id to the message id that shows that run's
     * block list, groups is the chat whose messages are filtered, and context parses links.
     */
    constructor(items: ArrayList<Message2>, selectedIds: LinkedHashMap<String, String>, groups: Chat, config: AssistantSession, onAction: (AssistantEvent) -> Unit, context: LinkIndex) :
        this(0, items, onAction, selectedIds, groups, config, context)
    /**
     * Kind 1 renders chat rows: the four states hold the row whose actions are open, the rename
     * target, rename dialog visibility, and the delete target.
     */
    constructor(items: ArrayList<Chat>, onAction: (AssistantEvent) -> Unit, selectedIds: MutableState<String?>, groups: MutableState<Chat?>, config: MutableState<Boolean>, context: MutableState<Chat?>) :
        this(1, items, onAction, selectedIds, groups, config, context)

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every cast below depends on kind matching the constructor that set it; any kind other
        // than 0 takes the chat-row branch.
        when (kind) {
            0 -> {
                val message = items[index] as Message2
                val linkIndex = context as LinkIndex
                val assistantRun = config as AssistantSession
                val activeRun = assistantRun.run
                val streaming = assistantRun.streaming
                val userContent = message.role == "user"
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = if (userContent) Alignment.End else Alignment.Start
                ) {
                    // Block lists are shown only for assistant messages, and only once per run: on
                    // the message whose id is the one recorded for its run id.
                    if (!userContent && (selectedIds as LinkedHashMap<*, *>)[message.runId] == message.id) {
                        val blocks = (groups as Chat).messages
                            .filter { it.runId == message.runId }
                        ChatBlocksList(
                            messages = blocks,
                            live = streaming && activeRun?.runId == message.runId,
                            status = assistantRun.status,
                            modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 8.dp)
                        )
                    }
                    val canonical = message.block
                    if (canonical != null) {
                        // This local kind shadows the class field, so later checks in this branch
                        // test the block kind rather than the item kind.
                        when (val kind = canonical.kind) {
                            "error" -> RetryPanel(
                                block = canonical,
                                enabled = !streaming,
                                modifier = Modifier.padding(horizontal = 16.dp),
                                onRetry = { onAction(RetryClicked(message.runId)) },
                                onCancel = { onAction(ChatCleared()) }
                            )
                            // An unmatched kind inside ignoredTypes renders nothing, since this
                            // when has no else branch.
                            !in ignoredTypes -> SuggestionList(
                                block = canonical,
                                sortOption = assistantRun.sortOption,
                                modifier = Modifier.padding(
                                    horizontal = if (kind == "products") 0.dp else 16.dp
                                ),
                                onProduct = { onAction(ProductClicked(it, "chat")) },
                                onSort = { onAction(SortChanged(it)) },
                                onPrompt = { onAction(PromptTapped(it, false)) },
                                onStop = { onAction(Send(it)) }
                            )
                        }
                    } else {
                        Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                            showMessage(message, userContent, linkIndex, onAction)
                        }
                        // Link previews wait until this message's run stops streaming, so partial
                        // text is not parsed.
                        if (!userContent && (!streaming || message.runId != activeRun?.runId)) {
                            // The parse is remembered per index and text, so it reruns only when
                            // the text or index changes.
                            val preview = remember(linkIndex, message.text) {
                                val allLinks = linkIndex.parse(message.text)
                                val products = allLinks.take(6)
                                // Shows at most six links and counts the rest; with 9 links the
                                // overflow is 3, and with 4 it is clamped to 0.
                                MentionedProducts((allLinks.size - 6).coerceAtLeast(0), products)
                            }
                            LinkPreview(
                                preview = preview,
                                modifier = Modifier.padding(horizontal = 16.dp),
                                onProduct = { onAction(LinkClicked(it)) }
                            )
                        }
                    }
                }
            }

            else -> {
                val chat = items[index] as Chat
                val activeState = selectedIds as MutableState<String?>
                val renameTarget = groups as MutableState<Chat?>
                val renameVisible = config as MutableState<Boolean>
                val deleteTarget = context as MutableState<Chat?>
                val activeId = activeState.value
                ChatItemRow(
                    chat = chat,
                    menuExpanded = activeId == chat.id,
                    onClick = { onAction(ChatSelected(chat)) },
                    onMenuExpandedChange = { activeState.value = if (it) chat.id else null },
                    onRename = {
                        activeState.value = null
                        renameTarget.value = chat
                        renameVisible.value = true
                    },
                    onDelete = {
                        activeState.value = null
                        deleteTarget.value = chat
                    }
                )
            }
        }
    }
}
