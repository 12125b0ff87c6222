package app.browser2

/** What the browser page reports to its ViewModel. */
sealed interface BrowserEvent

typealias UiEvent = BrowserEvent

typealias TooltipShown = TooltipShownEvent
