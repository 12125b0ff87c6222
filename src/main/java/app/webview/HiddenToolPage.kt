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
)
