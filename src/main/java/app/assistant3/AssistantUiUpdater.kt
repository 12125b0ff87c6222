/*
 * Applies incoming updates to the assistant chat view model, picking a handler by the kind fixed
 * at construction and casting the value to that handler's type. Tab updates keep or reset the
 * per-tab session on the shared repository, then swap the active page and start a page load.
 * Session updates rebuild a deduplicated map of price estimates. Every UI state write uses a
 * compareAndSet retry loop, so a concurrent change is reread rather than overwritten.
 */
package app.assistant3

import androidx.lifecycle.viewModelScope
import app.browser3.Tabs
import assistant.AssistantProduct
import assistant.AssistantSession
import assistant.Chat
import assistant.DefaultSuggestions
import kotlinx.coroutines.launch

// Kind 0 reacts to tab changes, kind 1 to session changes, any other kind to a (value, flag) pair.
internal class AssistantUiUpdater(private val viewModel: AssistantChatViewModel, private val kind: Int) {
    /**
     * A value of the wrong type for the kind fails at the cast with a ClassCastException.
     */
    suspend operator fun invoke(value: Any?) {
        when (kind) {
            0 -> updateTab(value as Tabs)
            1 -> updateSession(value as AssistantSession)
            else -> updatePair(value as Pair<*, *>)
        }
    }

    private suspend fun updateTab(tabs: Tabs) {
        val activeTab = tabs.getActiveTab()
        val id = activeTab?.id
        val sessionRepository = viewModel.uploader.assistant
        val scope = sessionRepository.scope
        // If the id matches the pending one, including both being null, the chat is kept and only
        // the title request is restarted.
        if (sessionRepository.pendingTitle == id) {
            if (id != null) {
                sessionRepository.titleJob?.cancel()
                val seed = sessionRepository.generation
                sessionRepository.titleJob = scope.launch { requestTitle(sessionRepository, id, seed) }
            }
        } else {
            // On a tab switch the generation is bumped, so jobs launched from here get a new seed,
            // and the chat is cleared.
            sessionRepository.generation += 1L
            sessionRepository.pendingTitle = id
            sessionRepository.reportJob?.cancel()
            sessionRepository.titleJob?.cancel()
            sessionRepository.stop()
            sessionRepository.setChat(Chat())
            if (id != null) {
                val seed = sessionRepository.generation
                sessionRepository.reportJob = scope.launch { ReportWatcher(sessionRepository, id, seed, 5).invoke() }
            }
        }

        val activeTabAfter = tabs.getActiveTab()
        // A page is shown only when fromPage is set and the URL starts with http; otherwise the
        // active page becomes null.
        val targetPage = if (activeTabAfter != null && viewModel.fromPage && activeTabAfter.url.startsWith("http")) activeTabAfter else null
        val state = viewModel.uiState
        // If the id and URL are unchanged, there is nothing to reload, so the running load job is
        // left alone.
        if (state.value.activePage?.id == targetPage?.id && state.value.activePage?.url == targetPage?.url) {
            return
        }
        val old = viewModel.loadJob
        old?.cancel()
        while (true) {
            val cur = state.value
            if (state.compareAndSet(cur, cur.copy(activePage = targetPage, bannerInfo = null, bannerLoading = targetPage != null))) {
                break
            }
        }

        if (targetPage != null) {
            viewModel.loadJob = viewModel.viewModelScope.launch { SuspendWorker(viewModel, targetPage, null, 13).invoke() }
        }
    }

    private suspend fun updateSession(session: AssistantSession) {
        val state = viewModel.uiState
        // The estimates are rebuilt inside the loop, so a failed compareAndSet recomputes them.
        while (true) {
            val cur = state.value
            val list = ArrayList<AssistantProduct>()
            for (msg in session.chat.messages) {
                list.addAll(msg.block?.products ?: emptyList())
            }
            val seenIds = HashSet<String>()
            val uniqueProducts = ArrayList<AssistantProduct>()
            for (p in list) {
                // The first product with each id wins; ids a, b, a give [a, b].
                if (seenIds.add(p.id)) {
                    uniqueProducts.add(p)
                }
            }
            val estimates = uniqueProducts.mapNotNull { product ->
                val price = viewModel.resultsProvider.estimate(product.price, product.url)
                if (price != null) product.id to price else null
            }.toMap()

            if (state.compareAndSet(cur, cur.copy(session = session, estimates = estimates))) {
                break
            }
        }
    }

    private suspend fun updatePair(pair: Pair<*, *>) {
        // A false flag does nothing, and the first component is never read.
        if (pair.second as Boolean) {
            val state = viewModel.uiState
            viewModel.sendJob?.cancel()
            while (true) {
                val cur = state.value
                if (state.compareAndSet(cur, cur.copy(welcomeSuggestions = if (cur.activePage == null) DefaultSuggestions.items else emptyList()))) {
                    break
                }
            }
            val current = state.value
            // A missing page or a blank URL skips the send.
            val st = current.activePage?.takeIf { it.url.isNotBlank() } ?: return
            viewModel.sendJob = viewModel.viewModelScope.launch { SuspendWorker(viewModel, st, current, null, 14).invoke() }
        }
    }
}
