package app.webcheck

/** What the WebView check screen reports to its ViewModel. */
sealed interface ViewEvent

/** The screen asks to be closed. */
object DismissEvent : ViewEvent

typealias CloseRequested = DismissEvent
