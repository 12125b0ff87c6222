/*
 * Hosts the assistant chat in Compose. It collects the view model's state, copies the text of each
 * CopyText effect to the clipboard, and hands rendering to showScreen together with the view
 * model's event handler.
 */
package app.assistant3

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import effects.CollectEffects
import androidx.hilt.navigation.compose.hiltViewModel

@Composable
fun ChatScreen(
    viewModel: AssistantChatViewModel = hiltViewModel(),
) {
    DisposableEffect(viewModel) {
        // Clears the send timestamp that sendQuestion records whenever this composition leaves or
        // the view model instance changes.
        onDispose { viewModel.lastQuestionNanos = null }
    }
    val state by viewModel.uiState.collectAsState()
    val clipboardManager = LocalClipboardManager.current
    CollectEffects(viewModel.effects) { effect: AssistantEffect ->
        if (effect is AssistantEffect.CopyText) {
            clipboardManager.setText(AnnotatedString(effect.text))
        }
    }
    showScreen(state, viewModel::onEvent)
}
