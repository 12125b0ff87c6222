package app.assistant3

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import assistant.isDeepLink
import components.CapabilityList

@Suppress("LongParameterList")
@Composable
fun LazyItemScope.ChatSuggestionItem(
    state: AssistantUiState,
    density: Density,
    onEvent: (AssistantEvent) -> Unit,
    inputText: MutableState<TextFieldValue>,
    isKeyboardVisibleState: MutableState<Boolean>,
    inputHeight: MutableState<Dp>,
    focusRequester: FocusRequester,
) {
    // The list is treated as loading whenever the keyboard is hidden.
    val isLoading = !isKeyboardVisibleState.value
    // A null active page counts as false.
    val canOpenLegalDetails = state.activePage?.let { isDeepLink(it.url) } == true
    val modifier = Modifier.padding(horizontal = 16.dp)
    // Keyed on density so the px-to-dp conversion follows display density changes.
    val onHeightChanged = remember(density) {
        { heightPx: Int -> inputHeight.value = with(density) { heightPx.toDp() } }
    }
    // Keyed on state so the typing check sees the current session rather than a stale one.
    val onSubmit = remember(onEvent, state, inputText) {
        { text: String ->
            if (!state.session.isTyping) {
                onEvent(AssistantEvent.SendMessage(text, "input"))
                inputText.value = TextFieldValue()
                // The field is cleared and focus released only after a successful send.
                focusRequester.freeFocus()
            }
        }
    }
    CapabilityList(
        isLoading,
        canOpenLegalDetails,
        modifier,
        onHeightChanged,
        onSubmit,
    )
}
