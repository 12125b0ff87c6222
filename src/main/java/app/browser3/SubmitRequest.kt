package app.browser3

/** How a URL reached the browser: typed or pasted text, a card tap, or a link the app was opened with. */
enum class SourceInput { TEXT, CARD, DEEP_LINK }

/** A URL queued for the browser to open, with where it came from. */
data class SubmitRequest(val url: String, val source: SourceInput)
