package app.browser2

/** What the browser page reports to its ViewModel. */
sealed interface BrowserEvent

typealias UiEvent = BrowserEvent

typealias TooltipShown = TooltipShownEvent

/** The congratulations' close, with the action that closed it. */
typealias PurchaseWindowClosed = PurchaseCongratsDismissed

/** An address typed into the page's address bar. */
data class UrlSubmitted(val url: String) : BrowserEvent

object TooltipCloseClicked : BrowserEvent
object AssistantPillClicked : BrowserEvent
object AssistantPillClosed : BrowserEvent
object StopClicked : BrowserEvent
object ReloadClicked : BrowserEvent
object RetryClicked : BrowserEvent
object BackClicked : BrowserEvent
object CloseClicked : BrowserEvent
object CashbackInfoClicked : BrowserEvent
object CashbackPillClicked : BrowserEvent
object AssistantClicked : BrowserEvent
object OfferClicked : BrowserEvent
object MenuClicked : BrowserEvent
object LoginClicked : BrowserEvent
object PromptConfirmed : BrowserEvent
object PromptDismissed : BrowserEvent
object MessageShown : BrowserEvent
object LinkFailureShown : BrowserEvent
object NoticeDismissed : BrowserEvent
object PurchaseWindowShown : BrowserEvent
