package app.assistant3

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import components.showChatBlocks

@Composable
fun LazyItemScope.ChatMessagesItem(
    state: AssistantUiState,
    bottomBarHeight: Dp,
    onEvent: (AssistantEvent) -> Unit,
    inputText: MutableState<TextFieldValue>,
) {
    Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        val suggestions = state.welcomeSuggestions
        // Rebuilt when state changes so the typing check uses the current session.
        val onSuggestionClick = remember(onEvent, state, inputText) {
            { suggestion: String ->
                if (!state.session.isTyping) {
                    onEvent(AssistantEvent.SendMessage(suggestion, "suggestion"))
                    // Clears any draft text, since a suggestion replaces what was being typed.
                    inputText.value = TextFieldValue()
                }
            }
        }
        showChatBlocks(suggestions, bottomBarHeight, null, onSuggestionClick)
        // Thin full-width line along the bottom edge
        Spacer(Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(1.dp))
    }
}
