package app.browser3

import app.browser.data.LegacyBookmark
import java.util.UUID

/** One browser tab as the tab store keeps it; a new tab gets a fresh id and no page yet. */
data class Tab(
    val id: String = UUID.randomUUID().toString(),
    val url: String = "",
    val title: String = "Новая вкладка",
) {
    companion object {
        /** The tab after it loaded [url] with [title]. */
        @JvmStatic
        fun withPage(tab: Tab, url: String, title: String): Tab = tab.copy(url = url, title = title)
    }
}

// The names other files give the tab and the bookmark.
typealias TabRecord = Tab
typealias TabItem = Tab
typealias Bookmark = LegacyBookmark
typealias TabInfo = LegacyBookmark
typealias BrowserTab = Tab
