package app.webview

/** What TabWebViewClient does with a URL the page asks to open. */
enum class UrlDecision {
    /** The WebView loads it itself. */
    ALLOW,
    /** Nothing is loaded. */
    BLOCK,
    /** The app resolves it (cashback short links) and opens the result. */
    RESOLVE,
    /** Handed to another app through ACTION_VIEW. */
    OPEN_APP,
    /** A bank app link without a gesture: the user is asked first. */
    ASK_BANK,
}
