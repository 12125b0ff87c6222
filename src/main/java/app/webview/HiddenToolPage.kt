package app.webview

/**
 * Unless given, a page times out after 15000 ms.
 */
data class HiddenToolPage(
    val url: String,
    val script: String,
    val collector: Boolean = false,
    val marketplace: String? = null,
    val timeoutMs: Long = 15000L, val search: Boolean = false,
) {
    // The names the hidden-page watchdog (app.dispatch3.PageLoadWatchdog) reads: search pages
    // are watched for their results, other pages just time out.
    val watchProgress: Boolean get() = search
    val timeoutMillis: Long get() = timeoutMs
}

/** The name the marketplace search (app.dispatch2.search) and the watchdog give a hidden tool page. */
typealias ToolRequest = HiddenToolPage
