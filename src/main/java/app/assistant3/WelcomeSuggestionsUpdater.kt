package app.assistant3

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The kind-2 branch of app/assistant3/AssistantUiUpdater (which stays out of the build: see README):
 * an empty chat gets the page's suggested questions. Without a page it gets none, since the default
 * list (DefaultSuggestions) exists nowhere.
 */
internal class WelcomeSuggestionsUpdater(private val viewModel: AssistantChatViewModel) {
    operator fun invoke(pair: Pair<*, *>) {
        // A false flag leaves everything as it was, including any running send job.
        if (pair.second as Boolean) {
            val state = viewModel.uiStateMutable
            viewModel.sendJob?.cancel()
            state.update { it.copy(welcomeSuggestions = emptyList()) }
            val current = state.value
            // A page with a blank url gets no request.
            val page = current.activePage?.takeIf { it.url.isNotBlank() } ?: return
            viewModel.sendJob = viewModel.viewModelScope.launch {
                // The kind-14 branch of app/coroutines/SuspendWorker: the list is applied only while
                // the same chat is still empty and the same page shown.
                val list = viewModel.tabsClient.fetchListWithTimeout(page.url, page.title).filterIsInstance<String>()
                state.update {
                    if (it.session.chat.id == current.session.chat.id && it.session.chat.messages.isEmpty() &&
                        it.activePage?.url == page.url) it.copy(welcomeSuggestions = list) else it
                }
            }
        }
    }
}
