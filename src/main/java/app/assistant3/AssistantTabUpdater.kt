package app.assistant3

import androidx.lifecycle.viewModelScope
import app.assistant2.ChatViewModel
import app.browser3.BrowserPage
import app.browser3.PageMetadata
import app.browser3.Tabs
import assistant.Chat
import assistant.PageBannerInfo
import java.net.URI
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The kind-0 branch of app/assistant3/AssistantUiUpdater (which stays out of the build: see README):
 * the chat follows the active tab, and a page opened from is the screen's page with its banner.
 */
internal class AssistantTabUpdater(private val viewModel: AssistantChatViewModel) {
    operator fun invoke(tabs: Tabs) {
        val id = tabs.getActiveTab()?.id
        val sessionRepository = viewModel.sessionRepository.session
        // Another tab bumps the generation so jobs launched with the old seed can tell they are
        // stale, then clears the chat and brings back the chat stored for that tab.
        if (sessionRepository.pendingTitle != id) {
            sessionRepository.generation += 1L
            sessionRepository.pendingTitle = id
            sessionRepository.reportJob?.cancel()
            sessionRepository.titleJob?.cancel()
            sessionRepository.stop()
            sessionRepository.setChat(Chat())
            if (id != null) {
                val seed = sessionRepository.generation
                sessionRepository.reportJob = sessionRepository.scope.launch { restoreChat(sessionRepository, id, seed) }
            }
        }

        val activeTabAfter = tabs.getActiveTab()
        // Only http(s) tabs opened from a page are shown, so "about:" or file tabs yield no page.
        val targetPage = if (activeTabAfter != null && viewModel.fromPage && activeTabAfter.url.startsWith("http")) activeTabAfter else null
        val state = viewModel.uiStateMutable
        // The page is unchanged when both id and url match, so the running load is kept.
        if (state.value.activePage?.id == targetPage?.id && state.value.activePage?.url == targetPage?.url) {
            return
        }
        viewModel.loadJob?.cancel()
        // The banner is cleared and marked loading only when there is a page to load it for.
        state.update { it.copy(activePage = targetPage, bannerInfo = null, bannerLoading = targetPage != null) }
        if (targetPage != null) {
            viewModel.loadJob = viewModel.viewModelScope.launch { loadBanner(targetPage) }
        }
    }

    /** The chat the tab links to is shown again, unless a question or another tab came first. */
    private suspend fun restoreChat(session: ChatViewModel, tabId: String, seed: Long) {
        val chatId = session.tabChats.getChat(tabId) ?: return
        val chat = session.chats.chatFlow.first().firstOrNull { it.id == chatId } ?: return
        if (session.generation == seed) session.startChat(chat)
    }

    /**
     * The kind-13 branch of app/coroutines/SuspendWorker: the page's metadata, read by the tab's
     * script, becomes its banner while the same page is shown. The banner's product, whose key
     * exists nowhere, stays empty.
     */
    private suspend fun loadBanner(link: BrowserPage) {
        val url = link.url
        // Any failure gives no metadata, so the state still gets a banner without it.
        val map = runCatching { viewModel.pagesRepository.repository.loadPageBanner(link.id, url) as PageMetadata? }.getOrNull()?.fields
        val preview = map?.let {
            val siteName = runCatching { URI(url).host?.removePrefix("www.") }.getOrNull()
            // The page title is used only when the metadata carries no ogTitle.
            PageBannerInfo(url, map["ogTitle"] as? String ?: link.title, (map["ogDescription"] as? String)?.take(140),
                map["ogImage"] as? String, null, siteName)
        }
        viewModel.uiStateMutable.update {
            if (it.activePage?.id == link.id && it.activePage.url == url) it.copy(bannerInfo = preview, bannerLoading = false) else it
        }
    }
}
