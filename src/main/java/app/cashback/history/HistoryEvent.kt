package app.cashback.history

/** What the history screen reports to its dispatcher (AD id 19). */
interface HistoryEvent {
    data object Back : HistoryEvent
    data object DismissAuthBanner : HistoryEvent
    data object Refresh : HistoryEvent
    data object SignInClicked : HistoryEvent
    data object InfoClicked : HistoryEvent
    /** The list's "show more" button: the next history page. */
    data object LoadMore : HistoryEvent
}
