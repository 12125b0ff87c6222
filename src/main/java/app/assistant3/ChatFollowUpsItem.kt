package app.assistant3

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import assistant.Chat

/** The kind-9 branch of app/ui/ComposeContentLambda.kt (which stays out of the build: see README). */
internal class ChatFollowUpsItem(private val chat: Chat, private val onAction: (AssistantEvent) -> Unit) {
    @Composable
    operator fun invoke() {
        val blocks = chat.suggestions
        val modifier = Modifier.padding(horizontal = 16.dp)
        // The callback is kept while onAction stays the same; a tap sends the suggestion.
        val callback = remember(onAction) { { text: String -> onAction(AssistantEvent.SendMessage(text, "suggestion")) } }
        Box(modifier) { showChatBlocks(blocks, 0.dp, null, callback) }
    }
}
